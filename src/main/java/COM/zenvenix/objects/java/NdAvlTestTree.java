package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;

import java.util.Random;
import java.util.Vector;

/**
 * Test harness for the {@link NdAvlTree} structure.
 * <P>
 * Inserts random two-letter keys, verifies the tree and then removes the
 * keys again in random order.
 */
final class NdAvlTestTree extends NdAvlTree {

    //---- Node creation -----------------------------------------------------
    /**
     * Creates a node for this tree.
     */
    public final NdTreeNode createNode(Object key, Object value) {
        // The value is dropped, and a non-String key fails the cast with a ClassCastException.
        return new NdTestNode((String) key);
    }

    //---- Test method -------------------------------------------------------
    private static char randomLetter(Random rand) {
        return (char) ('a' + Math.abs(rand.nextInt()) % 26);
    }

    /**
     * One tree is reused for all seeds, so each round depends on the previous round removing every
     * key.
     */
    public static void main(String[] args) {
        // Create a tree.
        NdAvlTree t = new NdAvlTestTree();
        // Run 100 random tests.
        for (int i = 0; i < 100; ++i) {
            NdBaseObject.trace("********************** SEED " + i
                    + " *******************************");
            // Seeding with the round number makes each round reproducible, and the seed is traced
            // before the round runs.
            Random rand = new Random(i);
            // Keep the keys inserted into the tree.
            Vector vec = new Vector();
            for (int j = 0; j < 50; ++j) {
                // Keys are drawn from only 26 × 26 = 676 pairs, so 50 draws often repeat a key;
                // the vector keeps the repeats, so remove is called once per insert.
                String key = "" + randomLetter(rand) + randomLetter(rand);
                vec.addElement(key);
                t.insert(key, null);
            }
            //------ Verify the tree.
            t.verify();
            //------ Now remove all members of the tree at random.
            while (vec.size() > 0) {
                // Removal order is random and independent of insertion order.
                int index = Math.abs(rand.nextInt()) % vec.size();
                t.remove((String) vec.elementAt(index));
                // The vector is kept in step with the tree, so the loop ends after exactly one
                // removal per insert.
                vec.removeElementAt(index);
            }
        }
    }
}
