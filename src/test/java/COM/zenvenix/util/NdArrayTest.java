/*
 * Checks NdArray's sorted insertion, its binary lookups and quicksort, first with a length-only
 * comparison and a strict one that breaks ties by string order, then with the default order.
 */
package COM.zenvenix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NdArrayTest {

    /**
     * Orders strings by their length only, so that "ab" and "cd" compare
     * equal and only the strict order tells them apart.
     */
    private static class ByLength extends NdArray {
        public int compare(Object o1, Object o2) {
            return ((String) o1).length() - ((String) o2).length();
        }

        public int compareStrict(Object o1, Object o2) {
            int c = compare(o1, o2);
            return c != 0 ? c : ((String) o1).compareTo((String) o2);
        }
    }

    @Test
    public void sortedLookupsGiveThePositionOrTheInsertionPoint() {
        NdArray array = new ByLength();
        // addSorted uses only compare, so ab, added after cd, lands after it among the equal
        // lengths.
        array.addSorted("abc");
        array.addSorted("a");
        array.addSorted("cd");
        array.addSorted("ab");

        assertEquals("[a, cd, ab, abc]", array.toString());
        // Any one-letter key matches a at 0; a missing key gives -(insertion point) - 1, so wxyz
        // after all four gives -5, and the empty string before all gives -1.
        assertEquals(0, array.lookupSorted("x"));
        assertEquals(-5, array.lookupSorted("wxyz"));
        assertEquals(-1, array.lookupSorted(""));

        // The quicksort uses the strict order, which puts ab before cd.
        array.sortQuick();
        assertEquals("[a, ab, cd, abc]", array.toString());
        assertEquals(2, array.lookupSortedStrict("cd"));
        // bb falls between ab and cd, at insertion point 2, giving -3.
        assertEquals(-3, array.lookupSortedStrict("bb"));
    }

    @Test
    public void theDefaultOrderUsesCompareToThenStrings() {
        NdArray array = new NdArray();
        array.add("pear");
        array.add("apple");
        array.add("fig");
        array.sortQuick();
        assertEquals("[apple, fig, pear]", array.toString());
    }
}
