package COM.zenvenix.objects.java;

/**
 * A node of an {@link NdAvlTree}. Subclasses hold the key and give the order of the tree.
 */
public abstract class NdTreeNode {

    NdTreeNode left, right, parent;
    int height = 1;

    /**
     * The key that this node was inserted under.
     */
    public abstract Object key();

    /**
     * Negative, zero or positive as this node sorts before, with or after the key.
     */
    public abstract int compareTo(Object key);

    /**
     * Unlinks this node, so that it can be inserted again.
     */
    public final void reset() {
        left = right = parent = null;
        height = 1;
    }

    /**
     * The node that follows this one in the order of the tree, or null after the last.
     */
    public final NdTreeNode nextNode() {
        NdTreeNode node = right;
        if (node != null) {
            while (node.left != null)
                node = node.left;
            return node;
        }
        node = this;
        while (node.parent != null && node.parent.right == node)
            node = node.parent;
        return node.parent;
    }
}
