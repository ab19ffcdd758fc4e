/*
 * Adapts a java.util.Vector to the modifiable indexed-collection interface, passing values through
 * convertIn on the way in and convertOut on the way out. Reads and overwrites by index report a
 * bad index as an NdWrappedValueException around an NdUnavailableValueException. Insert and remove
 * let the Vector's own exceptions through.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.engines.rules.NdWrappedValueException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * NdNativeModifiableIndexedCollectionBase objects are collections of other
 * values, indexed by integers.
 * <ul>
 * <li> supports java.util.Vector only. </ul>
 * <p>
 */
public class NdNativeModifiableIndexedCollectionBase extends NdNativeCollectionBase
    implements NdNativeModifiableIndexedCollection, NdJavaIndexedCollection{

    private Vector vector;

    NdNativeModifiableIndexedCollectionBase() {
        this(new Vector());
    }

    public NdNativeModifiableIndexedCollectionBase(Vector vector) {
        this.vector = vector;
    }

    NdNativeModifiableIndexedCollectionBase(int size) {
        this(new Vector());
        // setSize pads with null entries, so a size of 3 gives three nulls.
        vector.setSize(size);
    }

    public int size() {
        return vector.size();
    }

    public Enumeration getElementsEnumeration() {
        return vector.elements();
    }

    public boolean contains(Object value) {
        return vector.contains (convertIn(value));
    }

    public int indexOf(Object value) {
        return vector.indexOf (convertIn(value));
    }

    public int lastIndexOf(Object value) {
        return vector.lastIndexOf (convertIn(value));
    }

    public Object elementAt (int index) {
        try {
            return convertOut (vector.elementAt (index));
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new NdWrappedValueException(new NdUnavailableValueException(
                "Invalid index " + e));
        }
    }

    public void setElementAt (Object value, int index) {
        // Writing at index == size() appends instead of failing; for example, setElementAt(v, 3)
        // on a 3-element collection grows it to 4. Any other out-of-range index is wrapped as an
        // unavailable value.
        if (index == size()) {
            insertElementAt(value, index);
        } else {
            try {
                vector.setElementAt (convertIn (value), index);
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new NdWrappedValueException(new NdUnavailableValueException
                    ("Invalid index " + e));
            }
        }
    }

    public void removeElementAt (int index) {
        vector.removeElementAt (index);
    }

    public void insertElementAt (Object value, int index) {
        vector.insertElementAt (convertIn (value), index);
    }

    public void removeAllElements() {
        vector.removeAllElements();
    }

    public Object getJavaArray(Class c) {
        // Copies into a fresh array of component type c through elementAt, so each element passes
        // convertOut; Array.set rejects an element that does not fit c with
        // IllegalArgumentException.
        Object array = Array.newInstance(c, size());
        for (int i = 0; i < size(); i++)
            Array.set(array, i, elementAt(i));
        return array;
    }

    public Vector getJavaVector(Class c) {
        // returns the backing vector itself, not a copy
        return vector;
    }

    public int getLowerBound() {
        return 0;
    }
}
