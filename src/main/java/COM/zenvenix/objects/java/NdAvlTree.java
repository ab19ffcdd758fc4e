/*
 * Keeps nodes in a binary search tree, and after each change the heights of a node's two subtrees
 * differ by at most one. Parent links are maintained so that rebalancing can walk upward. insert
 * and remove find their place by compareTo, relink the nodes and adjust count, then call rebalance
 * from the lowest changed node up to the root. verify rechecks every invariant.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;

/**
 * A balanced (AVL) binary tree of {@link NdTreeNode}s, ordered by their compareTo. Each key is held
 * once; subclasses make the nodes in createNode.
 */
public abstract class NdAvlTree {

    private NdTreeNode root;
    /**
     * Raised on each insertion and lowered on each removal; verify compares it with an in-order
     * walk.
     */
    private int count;

    /**
     * Makes the node for a key that is not in the tree yet.
     */
    public abstract NdTreeNode createNode(Object key, Object value);

    public final int count() {
        return count;
    }

    /**
     * The lowest node, or null when the tree is empty.
     */
    public final NdTreeNode first() {
        NdTreeNode node = root;
        if (node != null)
            while (node.left != null)
                node = node.left;
        return node;
    }

    private NdTreeNode find(Object key) {
        NdTreeNode node = root;
        while (node != null) {
            // compareTo is asked of the node, so a positive result means the node's key is greater
            // and the search goes left.
            int c = node.compareTo(key);
            if (c == 0)
                return node;
            node = c > 0 ? node.left : node.right;
        }
        return null;
    }

    /**
     * Gives the node that holds an equal key, or else inserts the node that createNode makes
     * and gives it.
     */
    public final NdTreeNode insert(Object key, Object value) {
        NdTreeNode parent = null;
        NdTreeNode node = root;
        // The last comparison outlives the loop and tells on which side of parent the new node
        // hangs.
        int c = 0;
        while (node != null) {
            c = node.compareTo(key);
            if (c == 0)
                return node;
            parent = node;
            node = c > 0 ? node.left : node.right;
        }
        node = createNode(key, value);
        node.parent = parent;
        if (parent == null)
            root = node;
        else if (c > 0)
            parent.left = node;
        else
            parent.right = node;
        ++count;
        // Heights can change only on the path from the new node's parent to the root; in an empty
        // tree parent is null and nothing runs.
        rebalance(parent);
        return node;
    }

    /**
     * Removes the node that holds an equal key and gives it, or null when there is none.
     */
    public final NdTreeNode remove(Object key) {
        NdTreeNode node = find(key);
        if (node == null)
            return null;
        NdTreeNode start;
        // The in-order successor is the leftmost node of the right subtree, so it has no left
        // child and can be moved up.
        if (node.left != null && node.right != null) {
            // The successor takes the place of the node.
            NdTreeNode next = node.right;
            while (next.left != null)
                next = next.left;
            // A successor that is the node's own right child keeps its right subtree, and
            // rebalancing starts at it. Otherwise its right child takes its place under its old
            // parent, it adopts the node's right subtree, and rebalancing starts at that old
            // parent.
            if (next.parent == node)
                start = next;
            else {
                start = next.parent;
                start.left = next.right;
                if (next.right != null)
                    next.right.parent = start;
                next.right = node.right;
                node.right.parent = next;
            }
            next.left = node.left;
            node.left.parent = next;
            next.height = node.height;
            replace(node, next);
        } else {
            // With at most one child, that child, or null for a leaf, takes the node's place.
            NdTreeNode child = node.left != null ? node.left : node.right;
            replace(node, child);
            start = node.parent;
        }
        --count;
        node.reset();
        rebalance(start);
        return node;
    }

    /**
     * Only the link above the node and the parent link of by change; the node's own child links
     * are left to the caller.
     */
    private void replace(NdTreeNode node, NdTreeNode by) {
        NdTreeNode parent = node.parent;
        if (by != null)
            by.parent = parent;
        if (parent == null)
            root = by;
        else if (parent.left == node)
            parent.left = by;
        else
            parent.right = by;
    }

    private static int height(NdTreeNode node) {
        // An empty subtree counts as height 0, so a leaf has height 1.
        return node == null ? 0 : node.height;
    }

    private static void updateHeight(NdTreeNode node) {
        node.height = Math.max(height(node.left), height(node.right)) + 1;
    }

    private NdTreeNode rotateLeft(NdTreeNode node) {
        NdTreeNode top = node.right;
        node.right = top.left;
        if (top.left != null)
            top.left.parent = node;
        replace(node, top);
        top.left = node;
        node.parent = top;
        updateHeight(node);
        // The old node now sits below top, so its height must be updated first.
        updateHeight(top);
        return top;
    }

    private NdTreeNode rotateRight(NdTreeNode node) {
        NdTreeNode top = node.left;
        node.left = top.right;
        if (top.right != null)
            top.right.parent = node;
        replace(node, top);
        top.right = node;
        node.parent = top;
        updateHeight(node);
        updateHeight(top);
        return top;
    }

    /**
     * Restores heights and balance from the node up to the root.
     */
    private void rebalance(NdTreeNode node) {
        while (node != null) {
            updateHeight(node);
            // Example: inserting 1, 2 and 3 in that order leaves node 1 with a right height of 2
            // and a left height of 0, so its balance is 2. Node 2 does not lean left, so one left
            // rotation makes 2 the parent of 1 and 3.
            int balance = height(node.right) - height(node.left);
            if (balance > 1) {
                // A right child that leans left, as after inserting 1, 3 and 2, is rotated right
                // first, so that the single left rotation then balances the node.
                if (height(node.right.left) > height(node.right.right))
                    rotateRight(node.right);
                node = rotateLeft(node);
            } else if (balance < -1) {
                if (height(node.left.right) > height(node.left.left))
                    rotateLeft(node.left);
                node = rotateRight(node);
            }
            // After a rotation node is the new top of the subtree, so the walk goes on above it,
            // up to the root.
            node = node.parent;
        }
    }

    /**
     * Checks the links, heights, balance, order and count of the tree, and throws when one is
     * wrong.
     */
    public final void verify() {
        if (root != null && root.parent != null)
            throw NdBaseObject.internalError(NdStrings.formatWithArg("AvlTreeBadLink", root.key()));
        verify(root);
        int n = 0;
        NdTreeNode previous = null;
        for (NdTreeNode node = first(); node != null; node = node.nextNode()) {
            // Keys must strictly increase, which also rules out duplicates.
            if (previous != null && previous.compareTo(node.key()) >= 0)
                throw NdBaseObject.internalError(NdStrings.formatWithTwoArgs("AvlTreeOutOfOrder", previous.key(), node.key()));
            previous = node;
            ++n;
        }
        if (n != count)
            throw NdBaseObject.internalError(NdStrings.formatWithTwoArgs("AvlTreeBadCount", new Integer(n), new Integer(count)));
    }

    /**
     * Returns the subtree's height after checking each child's parent link, that the two child
     * heights differ by at most one, and that the stored height matches.
     */
    private int verify(NdTreeNode node) {
        if (node == null)
            return 0;
        if (node.left != null && node.left.parent != node || node.right != null && node.right.parent != node)
            throw NdBaseObject.internalError(NdStrings.formatWithArg("AvlTreeBadLink", node.key()));
        int left = verify(node.left);
        int right = verify(node.right);
        if (left - right > 1 || right - left > 1 || node.height != Math.max(left, right) + 1)
            throw NdBaseObject.internalError(NdStrings.formatWithArg("AvlTreeUnbalanced", node.key()));
        return node.height;
    }
}
