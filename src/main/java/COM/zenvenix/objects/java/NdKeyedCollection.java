/*
 * Keeps Object-keyed elements in a native keyed store, passing reads to it and firing change
 * events on writes. setElement and remove read the entry count before and after the native call. A
 * change in count marks an addition or a real removal; no change marks a replacement or a no-op.
 * They then fire item and count events to match, while clear fires one generic property event.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * keys and values are Objects, not just Strings.
 */
public class NdKeyedCollection extends NdCollection
		implements NdTemplateJavaClass {
	
	private NdExternalTypeDescriptor keyType;
	private NdNativeKeyedCollection nativeKeyed;

	/* constructors */
	public NdKeyedCollection(NdExternalTypeDescriptor elementType,
			NdExternalTypeDescriptor keyType,
			NdNativeKeyedCollection nativeKeyed) {
		super(elementType, nativeKeyed);
		this.keyType = keyType;
		// This is the same object given to the superclass, kept under its keyed type so key-based
		// calls need no cast.
		this.nativeKeyed = nativeKeyed;
	}	// end constructor
	public NdKeyedCollection(NdExternalTypeDescriptor elementType,
			NdExternalTypeDescriptor keyType,
			Hashtable initialData) {
		this(elementType, keyType, new NdNativeKeyedCollectionBase(initialData));
	}	// end cntor
	public NdKeyedCollection(NdExternalTypeDescriptor elementType,
			NdExternalTypeDescriptor keyType) {
		this(elementType, keyType, new NdNativeKeyedCollectionBase());
	}	// end constructor
	public NdKeyedCollection() {
		this(null, null, new NdNativeKeyedCollectionBase());
	}	// end cntor

	/* accessors/mutator */

	public NdExternalTypeDescriptor getKeyType() {	return keyType;	}

	public void setKeyType(NdExternalTypeDescriptor type) {
		keyType = type;
	}	// end setKeyType()

	public static NdKeyedCollection newKeyedCollection() {
		return new NdKeyedCollection();
	}	// end newKeyedCollection()

	public int getCount() {	return nativeKeyed.size();	}

	public Enumeration buildEnumeration() {	return nativeKeyed.elements();	}

	public Enumeration buildEnumerationOfKeys() {	return nativeKeyed.keys();	}

	public boolean contains(Object value) {	return nativeKeyed.contains(value);	}

	public void clear() {
		nativeKeyed.clear();
		firePropertyModified(null, null, null);
	}	// end clear()

	public Object getElement(Object key) {	return nativeKeyed.get(key);	}

	public void setElement(Object key, Object value) {
		// The old value and count are read before put overwrites them. For example, with one
		// entry, putting a new key moves the count from 1 to 2 and fires fireItemAdded(2, key,
		// value) then fireItemCountModified(1, 2). Reusing an existing key keeps the count at 1
		// and fires fireItemModified instead.
		Object oldVal = getElement(key);
		int oldCount = getCount();
		nativeKeyed.put(key, value);
		int newCount = getCount();
		if (newCount != oldCount) {
			fireItemAdded(getCount(), key, value);
			fireItemCountModified(oldCount, newCount);
		} else	// not a whole new entry
			fireItemModified(key, oldVal, value);
	}	// end setElement()

	public void remove(Object key) {
		Object removedValue = getElement(key);
		int oldCount = getCount();
		nativeKeyed.remove(key);
		int newCount = getCount();
		// An unchanged count means nothing was removed, so no events fire. Otherwise, removing
		// from three entries leaves newCount at 2 and fires a count change (3, 2), then
		// fireItemRemoved(2, key, removedValue).
		if (newCount == oldCount)	// key was not present
			return;
		fireItemCountModified(newCount + 1, newCount);
		fireItemRemoved(newCount, key, removedValue);
	}	// end remove()
	
}	// end class NdKeyedCollection
