package COM.zenvenix.util;

import java.util.Vector;

/**
 * A growable array that can be kept in the order that compare gives.
 * Subclasses override compare; by default NdComparable values compare
 * with their compareTo and others by their strings.
 */
public class NdArray extends Vector {

    public int compare(Object o1, Object o2) {
        if(o1 instanceof NdComparable && o2 instanceof NdComparable) {
            return ((NdComparable) o1).compareTo((NdComparable) o2);
        }
        return o1.toString().compareTo(o2.toString());
    }

    /**
     * The finer order that lookupSortedStrict uses: by default the same as
     * compare.
     */
    public int compareStrict(Object o1, Object o2) {
        return compare(o1, o2);
    }

    public final int count() {
        return size();
    }

    public final void insert(int index, Object element) {
        insertElementAt(element, index);
    }

    public final void del(int index) {
        removeElementAt(index);
    }

    /**
     * Gives the position of an element that compares equal to key, or
     * -(insertion point + 1) when there is none.
     */
    public int lookupSorted(Object key) {
        return lookup(key, false);
    }

    /**
     * As lookupSorted, in the order of compareStrict.
     */
    public int lookupSortedStrict(Object key) {
        return lookup(key, true);
    }

    private int lookup(Object key, boolean strict) {
        int low = 0;
        int high = size() - 1;
        while(low <= high) {
            int middle = (low + high) >>> 1;
            int c = strict ? compareStrict(elementAt(middle), key) :
                compare(elementAt(middle), key);
            if(c < 0) {
                low = middle + 1;
            } else if(c > 0) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        return -(low + 1);
    }

    /**
     * Inserts element after any that compare equal to it, and gives its
     * position.
     */
    public int addSorted(Object element) {
        int low = 0;
        int high = size();
        while(low < high) {
            int middle = (low + high) >>> 1;
            if(compare(elementAt(middle), element) <= 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        insertElementAt(element, low);
        return low;
    }

    public void sortQuick() {
        sortQuick(0, size() - 1);
    }

    private void sortQuick(int low, int high) {
        while(low < high) {
            Object pivot = elementAt((low + high) >>> 1);
            int i = low;
            int j = high;
            while(i <= j) {
                while(compare(elementAt(i), pivot) < 0) i++;
                while(compare(elementAt(j), pivot) > 0) j--;
                if(i <= j) {
                    Object swap = elementAt(i);
                    setElementAt(elementAt(j), i++);
                    setElementAt(swap, j--);
                }
            }
            if(j - low < high - i) {
                sortQuick(low, j);
                low = i;
            } else {
                sortQuick(i, high);
                high = j;
            }
        }
    }

} // NdArray
