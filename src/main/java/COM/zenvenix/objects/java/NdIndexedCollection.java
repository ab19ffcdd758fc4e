/*
 * Presents a native indexed collection under a caller-chosen lower bound by shifting every index
 * by one fixed offset: lower bound minus the native collection's own lower bound. Reads, writes
 * and searches translate indices through getNativeIndex and getCollectionIndex, and setElement
 * reports each change with the collection index. The constructors all chain into the first one,
 * wrapping an array or a new sized store in NdNativeIndexedCollectionBase; the private ones and
 * the newIndexedCollection factories pass no type descriptor. convertNativeTypeTo copies the
 * elements into a freshly created array of another Java class and wraps it with the same type and
 * lower bound.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.engines.rules.java.NdAdvisorJavaTypes;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;

import java.lang.reflect.Array;
import java.util.Enumeration;

/**
  * Base class for indexable collections. It performs index
  * translation based on the lower bound setting given when constructed.
  */

public class NdIndexedCollection extends NdCollection implements NdTemplateJavaClass {

    static final String LOWER_BOUND_KEY = "lowerBound";

    /**
     * The same object is passed to the superclass; this typed reference is kept for indexed
     * operations.
     */
    protected NdNativeIndexedCollection nativeIndexed;
    /**
     * Example: native lower bound 0 and requested lower bound 1 give an offset of 1, so collection
     * index 1 reaches native index 0.
     */
    private int indexOffset;

    public NdIndexedCollection(NdExternalTypeDescriptor type, NdNativeIndexedCollection nativeCollection, int lowerBound) {
        super(type, nativeCollection);
        this.nativeIndexed = nativeCollection;
        indexOffset = lowerBound - nativeCollection.getLowerBound();
    }

    public NdIndexedCollection(NdExternalTypeDescriptor type, NdNativeIndexedCollection nativeCollection) {
        this(type, nativeCollection, nativeCollection.getLowerBound());
    }

    public NdIndexedCollection(NdExternalTypeDescriptor type, Object array, int lowerBound) {
        this(type, new NdNativeIndexedCollectionBase(array), lowerBound);
    }

    public NdIndexedCollection(NdExternalTypeDescriptor type, Object array) {
        this(type, array, 0);
    }

    public NdIndexedCollection(NdExternalTypeDescriptor type, int size, int lowerBound) {
        this(type, new NdNativeIndexedCollectionBase(size), lowerBound);
    }

    public NdIndexedCollection(NdExternalTypeDescriptor type, int size) {
        this(type, size, 0);
    }

    private NdIndexedCollection(int size, int lowerBound, Class elementClass) {
        this(null, new NdNativeIndexedCollectionBase(elementClass, size), lowerBound);
    }

    private NdIndexedCollection(int size, int lowerBound) {
        this(null, new NdNativeIndexedCollectionBase(size), lowerBound);
    }

    private NdIndexedCollection(int size) {
        this(null, size,0);
    }

    public static NdIndexedCollection newIndexedCollection(int size, int lowerBound, Class elementClass) {
        return new NdIndexedCollection(size, lowerBound, elementClass);
    }

    public static NdIndexedCollection newIndexedCollection(int size, Class elementClass) {
        return new NdIndexedCollection(size, 0, elementClass);
    }

    public static NdIndexedCollection newIndexedCollection(int size, int lowerBound) {
        return new NdIndexedCollection(size, lowerBound);
    }

    public static NdIndexedCollection newIndexedCollection(int size) {
        return new NdIndexedCollection(size);
    }

    public int getCount() {
        return nativeIndexed.size();
    }

    public Enumeration buildEnumeration() {
        return nativeIndexed.elements();
    }

    public boolean contains(Object o) {
        return nativeIndexed.contains(o);
    }

    public Object getElement(int index) {
        return nativeIndexed.elementAt(getNativeIndex(index));
    }

    public void setElement(int index, Object o) {
        // The old value is read first so the modification event can report both the old and new
        // values.
        Object old = getElement(index);
        nativeIndexed.setElementAt(o, getNativeIndex(index));
        fireItemModified(new Integer(index), old, o);
    }

    public int getLowerBound() {
        // Shifting the native lower bound gives back the lower bound passed at construction.
        return getCollectionIndex(nativeIndexed.getLowerBound());
    }

    public int getFirstElementIndex(Object element) {
        return getCollectionIndex(nativeIndexed.indexOf(element));
    }

    public Object convertNativeTypeTo(Class newJavaClass) {
        NdExternalTypeDescriptor type = getContainedType();
        // Conversion needs the contained type's Java class, so other descriptors are refused.
        if (!(type instanceof NdExternalJavaType)) {
            throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("CannotConvertFixedArrayOfTypeToType", TypeDescriptionFormatter.describeType(type), newJavaClass.getName()));
        }
        Class oldJavaClass = ((NdExternalJavaType)type).getJavaClass();
        int firstIndex;
        int count;
        // Allowed conversions: Long contents to long, int, short or byte (primitive or boxed),
        // Double contents to double or float, and String contents to String or char; every other
        // pair falls through to the exception at the end.
        if (oldJavaClass.equals(Long.class)) {
            if (newJavaClass.equals(Long.TYPE) || newJavaClass.equals(Long.class) || newJavaClass.equals(Integer.TYPE) || newJavaClass.equals(Integer.class) || newJavaClass.equals(Short.TYPE) || newJavaClass.equals(Short.class) || newJavaClass.equals(Byte.TYPE) || newJavaClass.equals(Byte.class)) {
                count = getCount();
                Object array = Array.newInstance(newJavaClass, count);
                firstIndex = getLowerBound();
                // Walks collection indices from the lower bound and stores at i - firstIndex;
                // example: lower bound 1 and 3 elements fill array slots 0 to 2. With no elements
                // the loop does not run and an empty array is wrapped.
                for(int i = firstIndex, to = i + count - 1; i <= to; i++) {
                    Number number = (Number)getElement(i);
                    // Each element is rebuilt as a Long from its numeric value before the
                    // per-element conversion to the target class.
                    Array.set(array, i - firstIndex, NdAdvisorJavaTypes.advisorValueToJavaValue(new Long(number.longValue()), newJavaClass));
                }
                // The new collection keeps the same type descriptor and lower bound, backed by the
                // converted array.
                return new NdIndexedCollection(type, array, firstIndex);
            }
        } else if (oldJavaClass.equals(Double.class)) {
            if (newJavaClass.equals(Double.TYPE) || newJavaClass.equals(Double.class) || newJavaClass.equals(Float.TYPE) || newJavaClass.equals(Float.class)) {
                count = getCount();
                Object array = Array.newInstance(newJavaClass, count);
                firstIndex = getLowerBound();
                for(int i = firstIndex, to = i + count - 1; i <= to; i++) {
                    Number number = (Number)getElement(i);
                    Array.set(array, i - firstIndex, NdAdvisorJavaTypes.advisorValueToJavaValue(new Double(number.doubleValue()), newJavaClass));
                }
                return new NdIndexedCollection(type, array, firstIndex);
            }
        } else if (oldJavaClass.equals(String.class)) {
            if (newJavaClass.equals(String.class) || newJavaClass.equals(Character.TYPE) || newJavaClass.equals(Character.class)) {
                count = getCount();
                Object array = Array.newInstance(newJavaClass, count);
                firstIndex = getLowerBound();
                for(int i = firstIndex, to = i + count - 1; i <= to; i++) {
                    Object object = getElement(i);
                    if (object instanceof Character) {
                        // Character elements are turned into Strings so the conversion always
                        // starts from a String.
                        object = new String(((Character)object).toString());
                    }
                    Array.set(array, i - firstIndex, NdAdvisorJavaTypes.advisorValueToJavaValue(object, newJavaClass));
                }
                return new NdIndexedCollection(type, array, firstIndex);
            }
        }

        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("CannotConvertFixedArrayOfTypeToType", TypeDescriptionFormatter.describeType(type), newJavaClass.getName()));
    }



    public int getLastElementIndex(Object element) {
        return getCollectionIndex(nativeIndexed.lastIndexOf(element));
    }

    protected final int getNativeIndex(int index) {
        // Inverse of getCollectionIndex; the offset is fixed at construction.
        return index - indexOffset;
    }

    protected final int getCollectionIndex(int nativeIndex) {
        return nativeIndex + indexOffset;
    }

    NdNativeIndexedCollection getNativeIndexed() {
        return nativeIndexed;
    }

}
