/*
 * Wraps a Java array, primitive or object, and reads and writes it through
 * java.lang.reflect.Array, so one class serves int[], Object[] or any other component type.
 * Lookups, the enumeration and the Vector copy all go through size() and elementAt, which read the
 * array afresh each time. setElementAt is the one writer, and it first narrows Long or Double
 * values to the component type where needed. The array is set only in the constructor and never
 * replaced, so its length stays the collection size.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * NdNativeIndexedCollectionBase objects are collections of other values,
 * indexed by integers.
 * <ul>
 * <li> backed by a Java array; can be copied into a java.util.Vector. </ul>
 * <p>
 */
public class NdNativeIndexedCollectionBase implements NdNativeIndexedCollection, NdJavaIndexedCollection, JavaArrayHolder {

    private Object array;

     public NdNativeIndexedCollectionBase (Object array) {
         this.array = array;
     }

    NdNativeIndexedCollectionBase (Class c, int size) {
        // Array.newInstance with a primitive class builds a primitive array; for example,
        // int.class and 3 give an int[3] holding zeros.
        this (Array.newInstance(c, size));
    }

    NdNativeIndexedCollectionBase (int size) {
        // Object[] slots start as null.
        this (new Object[size]);
    }

    NdNativeIndexedCollectionBase (Class c) {
        this (c, 0);
    }

    public int size() {
        return Array.getLength(array);
    }

    /**
     * The cursor starts at 0 and checks size() on every step.
     */
    private class ElementEnumeration implements Enumeration {
        int index;
        public boolean hasMoreElements() {
            if (index < size()) 
                return true;
            else
                return false;
        }
        public Object nextElement() {
            if (hasMoreElements()) {
                Object obj = elementAt(index);
                index += 1;
                return obj;
            }
            else
                throw new NoSuchElementException();
        }
    }

    public Enumeration elements () {
        return new ElementEnumeration();
    }

    public boolean contains (Object target) {
        boolean found = false;
        int length = size();
        for (int index = 0; index < length; index++) {
            if (NdBaseObject.areEqual(elementAt(index), target)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public int indexOf (Object target) {
        int found = -1;
        int length = size();
        for (int index = 0; index < length; index++) {
            if (NdBaseObject.areEqual(elementAt(index), target)) {
                found = index;
                break;
            }
        }
        return found;
    }

    public int lastIndexOf (Object target) {
        int found = -1;
        for (int index = size() - 1; index >= 0; index--) {
            if (NdBaseObject.areEqual(elementAt(index), target)) {
                found = index;
                break;
            }
        }
        return found;
    }

    /**
     * Array.get wraps primitive elements, so an int[] slot comes back as an Integer; an index
     * outside 0..size()-1 throws ArrayIndexOutOfBoundsException.
     */
    public Object elementAt (int index) {
        return Array.get(array, index);
    }

    public void setElementAt (Object value, int index) {
        // Array.set unwraps and widens but will not narrow, so a Long cannot go into an int[]
        // directly. These branches narrow a Long or Double to Short, Integer, Byte or Float first,
        // truncating as the Java casts do; for example, a Long of 300 stored in a byte array
        // becomes 44. Values for any other component type pass unchanged.
        if (array.getClass().getComponentType().equals(Short.class) ||
            array.getClass().getComponentType().equals(Short.TYPE)) {
            if (value instanceof Long)
                value = new Short(((Long)value).shortValue());
            else if (value instanceof Double)
                value = new Short(((Double)value).shortValue());
        }
        else if (array.getClass().getComponentType().equals(Integer.class) ||
                 array.getClass().getComponentType().equals(Integer.TYPE)) {
            if (value instanceof Long)
                value = new Integer(((Long)value).intValue());
            else if (value instanceof Double)
                value = new Integer(((Double)value).intValue());
        }
        else if (array.getClass().getComponentType().equals(Byte.class) ||
                 array.getClass().getComponentType().equals(Byte.TYPE)) {
            if (value instanceof Long)
                value = new Byte(((Long)value).byteValue());
            else if (value instanceof Double)
                value = new Byte(((Double)value).byteValue());
        }
        else if (array.getClass().getComponentType().equals(Float.class) ||
                 array.getClass().getComponentType().equals(Float.TYPE)) {
            if (value instanceof Long)
                value = new Float(((Long)value).floatValue());
            else if (value instanceof Double)
                value = new Float(((Double)value).floatValue());
        }
        Array.set(array, index, value);
    }

    /**
     * The class argument is ignored, and the caller gets the live backing array, not a copy, so
     * writes to it show through this collection.
     */
    public Object getJavaArray(Class c) {
        return array;
    }

    /**
     * Return the Java array that backs the indexed collection.
     */
    public Object getJavaArray() {
        return array;
    }

    public Vector getJavaVector(Class c) {
        int size = size();
        // Unlike getJavaArray, this builds a fresh Vector, so later changes to either side do not
        // reach the other.
        Vector vector = new Vector(size);
        for (int i = 0; i < size; i++)
            vector.addElement(elementAt(i));
        return vector;
    }

    public int getLowerBound() {
        return 0;
    }
}
