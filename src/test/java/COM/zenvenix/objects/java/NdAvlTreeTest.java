/*
 * Runs the self-test in NdAvlTestTree, then damages a valid three-node tree one field at a time.
 * Each time it checks that verify names the broken rule in its message.
 */
package COM.zenvenix.objects.java;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NdAvlTreeTest {

    @Test
    public void theSelfTestRunsItsSeededRounds() {
        NdAvlTestTree.main(new String[0]);
    }

    private static void assertVerifyFails(NdAvlTree tree, String message) {
        try {
            tree.verify();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void verifyCatchesABrokenBalanceOrderOrCount() {
        NdAvlTree tree = new NdAvlTestTree();
        tree.insert("b", null);
        tree.insert("a", null);
        tree.insert("c", null);
        tree.verify();
        // first gives the smallest key and nextNode walks in key order; after inserting b, a and
        // c, b is the root with a and c as its leaves.
        NdTreeNode a = tree.first();
        NdTreeNode b = a.nextNode();
        NdTreeNode c = b.nextNode();

        a.height = 3;
        assertVerifyFails(tree, "out of balance at a");
        a.height = 1;

        b.left = c;
        b.right = a;
        assertVerifyFails(tree, "key c comes before b");
        b.left = a;
        b.right = c;

        // With c reset and cut off from b, only two nodes are reachable while the tree still
        // counts three.
        c.reset();
        b.right = null;
        assertVerifyFails(tree, "holds 2 nodes but counts 3");
    }
}
