package COM.zenvenix.objects.java;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * @see	NdTemplateJavaClass
 */
public class NdModifiableIndexedCollection extends NdCollection
		implements NdTemplateJavaClass {
	/**
	 * Declared as the non-modifiable native type, although every constructor passes a modifiable
	 * one. clear, insert and remove cast it back, so a subclass storing another kind fails there
	 * with ClassCastException.
	 */
	protected NdNativeIndexedCollection nativeIndexed;

	/**
	 * Difference between collection indices and native indices.
	 */
	private int indexOffset;

	/* Constructors */
	
	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
			NdNativeModifiableIndexedCollection nativeIndexed, int newLowerBound) {
		super(elementType, nativeIndexed);
		this.nativeIndexed = nativeIndexed;
		// Fixed at construction. Example: newLowerBound 1 over a native lower bound of 0 gives
		// offset 1, so collection index 1 maps to native 0 and getLowerBound reports 1.
		indexOffset = newLowerBound - nativeIndexed.getLowerBound();
	}	// end full-parameter constructor

	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
			NdNativeModifiableIndexedCollection nativeIndexed) {
		this(elementType, nativeIndexed, nativeIndexed.getLowerBound());
	}	// end constructor

	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
			Vector initialData, int newLowerBound) {
		this(elementType, new NdNativeModifiableIndexedCollectionBase(initialData),
			newLowerBound);
	}	// end constructor

	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
			Vector initialData) {
		this(elementType, initialData, 0);
	}	// end constructor

	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
			int initialCapacity, int newLowerBound) {
		this(elementType,
			new NdNativeModifiableIndexedCollectionBase(initialCapacity),
			newLowerBound);
	}	// end Java cntor

	/**
	 * lower bound will be zero.
	 */
	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType,
			int initialCapacity) {
		this(elementType, initialCapacity, 0);
	}	// end simple constructor

	public NdModifiableIndexedCollection(NdExternalTypeDescriptor elementType) {
		this(elementType, new NdNativeModifiableIndexedCollectionBase(), 0);
	}	// end Java cntor

	/**
	 * default element type, default bounds
	 */
	public NdModifiableIndexedCollection() {
		// Keeps the native lower bound (offset 0), whereas the elementType-only constructor forces
		// 0.
		this(null, new NdNativeModifiableIndexedCollectionBase());
	}	// end default constructor

	/**
	 * no type
	 */
	private NdModifiableIndexedCollection(int initialCapacity, int newLowerBound) {
		this(null, new NdNativeModifiableIndexedCollectionBase(initialCapacity),
			newLowerBound);
	}	// default element type

	/**
	 * lower bound will be zero.
	 * no type
	 */
	private NdModifiableIndexedCollection(int initialCapacity) {
		this(null, new NdNativeModifiableIndexedCollectionBase(initialCapacity), 0);
	}	// end constructor

	/* static factory methods */
	public static NdModifiableIndexedCollection newModifiableIndexedCollection() {
		return new NdModifiableIndexedCollection();
	}	// end parameterless newModifiableIndexedCollection()

	public static NdModifiableIndexedCollection newModifiableIndexedCollection(
			int initialCapacity, int newLowerBound) {
		return new NdModifiableIndexedCollection(initialCapacity, newLowerBound);
	}	// end two-parameter newModifiableIndexedCollection()

	public static NdModifiableIndexedCollection newModifiableIndexedCollection(
			int initialCapacity) {
		return new NdModifiableIndexedCollection(initialCapacity);
	}	// end single-parameter newModifiableIndexedCollection()

	/** 
	 * Fires a count change for a count that has changed by delta.
	 */
	private void notifyCountChanged(int delta) {
		// Must run after the native change, because getCount is already the new count. Delta 1 at
		// count 5 reports 4 to 5.
		int ct = getCount();
		fireItemCountModified(ct - delta, ct);
	}	// end notifyCountChanged()

	/**
	 * Converts a collection index to a native index.
	 */
	protected final int getNativeIndex(int index) {
		return index - indexOffset;
	}	// end getNativeIndex()

	/**
	 * Converts a native index to a collection index.
	 */
	protected final int getCollectionIndex(int nativeIndex) {
		return nativeIndex + indexOffset;
	}	// end getCollectionIndex

	public int getCount() {	return nativeIndexed.size();	}

	public Enumeration buildEnumeration() {	return nativeIndexed.elements();	}

	public boolean contains(Object value) {	return nativeIndexed.contains(value);	}

	public Object getElement(int index) {
		return nativeIndexed.elementAt(getNativeIndex(index));
	}	// end getElement()

	public void setElement(int index, Object value) {
		// The replace path fires only itemModified with the old value. The add path fires
		// itemAdded with the count after the set, but no count event.
		if (getNativeIndex(index) < getCount()) {	// then it is a modify()
			Object oldVal = getElement(index);
			nativeIndexed.setElementAt(value, getNativeIndex(index));
			fireItemModified(new Integer(index), oldVal, value);
		}	else {	// an addition
			nativeIndexed.setElementAt(value, getNativeIndex(index));
			fireItemAdded(getCount(), new Integer(index), value);
		}	// add
	}	// setElement()

	public int getLowerBound() {
        return getCollectionIndex(nativeIndexed.getLowerBound());
	}	// end getLowerBound()

	public int getFirstElementIndex(Object value) {
		// The native result is shifted unconditionally, a not-found result included.
		return getCollectionIndex(nativeIndexed.indexOf(value));
	}	// end getFirstElementIndex

	public int getLastElementIndex(Object value) {
		return getCollectionIndex(nativeIndexed.lastIndexOf(value));
	}	// end getLastElementIndex()

	public void clear() {
		((NdNativeModifiableIndexedCollection)nativeIndexed).removeAllElements();
		// Fires no count or per-item events, only one general event with null arguments.
		firePropertyModified(null, null, null);
	}	// end clear()

	public void insert(int index, Object obj) {
		((NdNativeModifiableIndexedCollection)nativeIndexed).insertElementAt(obj,
			getNativeIndex(index));
		// The count event comes before itemAdded, which carries the new count and the collection
		// index.
		notifyCountChanged(1);
		fireItemAdded(getCount(), new Integer(index), obj);
	}	// end insert()

	public void append(Object obj) {
		// Goes through insert, so append fires the same events.
		insert(getCollectionIndex(getCount()), obj);
	}	// end append

	public void remove(int index) {
		// Read before removal so itemRemoved can carry the value.
		Object removedVal = getElement(index);
		((NdNativeModifiableIndexedCollection)nativeIndexed).removeElementAt(getNativeIndex(index));
		notifyCountChanged(-1);
		fireItemRemoved(getCount(), new Integer(index), removedVal);
	}	// end remove()

}	// end class NdModifiableIndexedCollection
