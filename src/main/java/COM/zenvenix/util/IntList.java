/*
 * Keeps ints in a growable array, where values holds the elements, size counts the ones in use and
 * capacity tracks values.length. Each method that can add an element calls ensureCapacity first,
 * so writes stay inside the array, and clone gives the copy an array of its own.
 */
package COM.zenvenix.util;

/**
 * A list of ints.
 */
public class IntList implements Cloneable {

    /**
     * Also the growth step: capacity only ever rises in multiples of this.
     */
    private static final int INITIAL_CAPACITY = 16;
    private int values[];
    private int capacity;
    private int size;

    public IntList() {
        values = new int[INITIAL_CAPACITY];
        capacity = INITIAL_CAPACITY;
    }

    public int get(int i) {
        return values[i];
    }

    public int size() {
        return size;
    }

    /**
     * Adds 16 until newCapEst fits, so capacity 16 with a request of 40 becomes 48; only the first
     * size entries are copied and the rest start at zero.
     */
    private void ensureCapacity(int newCapEst) {
        if(newCapEst <= capacity) return;
        while(newCapEst > capacity) {
            capacity += INITIAL_CAPACITY;
        }
        int[] newIntArray = new int[capacity];
        System.arraycopy(values, 0, newIntArray, 0, size);
        values = newIntArray;
    }

    public void add(int v) {
        ensureCapacity(size + 1);
        values[size] = v;
        size++;
    }

    public void insert(int v, int index) {
        ensureCapacity(size + 1);
        // Shifts from the end downward so no element is overwritten before it moves; index is
        // expected within 0..size.
        for(int i = size; i > index; i--) {
            values[i] = values[i - 1];
        }
        values[index] = v;
        size++;
    }

    public void set(int v, int index) {
        // Setting past the end grows size to index + 1, and slots between the old size and index
        // keep whatever the array holds there.
        if(index >= size) {
            ensureCapacity(index + 1);
            size = index + 1;
        }
        ensureCapacity(index);
        values[index] = v;
    }

    public int indexOf(int v) {
        for(int i = 0; i < size; i++) {
            if(v == values[i]) return i;
        }
        return -1;
    }

    public int removeAt(int index) {
        if(index >= size) {
            throw new ArrayIndexOutOfBoundsException("Index=" + index +
                ", size=" + size);
        }
        int removed = values[index];
        for(int i = index; i < size - 1; i++) {
            values[i] = values[i + 1];
        }
        size--;
        return removed;
    }

    public Object clone() {
        try {
            IntList copy = (IntList) super.clone();
            // super.clone copies size and capacity but shares the array, so a separate one is made
            // here.
            copy.values = new int[capacity];
            System.arraycopy(values, 0, copy.values, 0, size);
            return copy;
        } catch(CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

}
