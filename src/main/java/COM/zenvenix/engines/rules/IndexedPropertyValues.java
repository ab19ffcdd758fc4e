package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 ** This is an object that manages the values of a single indexed property
 ** for all possible index values that have been queried from those values.
 **
 ** @see NdProperty
 ** @see NdObject
 */
public abstract class IndexedPropertyValues extends NdBaseObject
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The object this index property values belongs to.
     */
    private NdObject owner;

    /**
     ** The property this index property values belongs to.
     */
    private NdProperty property;

    /**
     ** A Hashtable of all computed indexed property values, indexed by
     ** NdIndexedPropertyIndex.
     */
    private Hashtable cache;

    /**
     ** A sentinel stored into the cache in place of a null value.
     */
    private static final Object nullSentinel = new Object();

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Construct a new IndexedPropertyValues object that supplies indexed values for
     ** values of an indexed property on a particular object.
     **
     ** @param owner The object the re-computable property belongs to.
     **
     ** @param property The property this index property values belongs to.
     */
    IndexedPropertyValues(NdObject owner, NdProperty property)
    {
	this.cache = new Hashtable();
	this.owner = owner;
	this.property = property;
    }

    /**
     ** Create a copy of an indexed property values object.
     **
     ** @param source The source IndexedPropertyValues to copy from.
     */
    IndexedPropertyValues(IndexedPropertyValues source)
    {
	this.cache = (Hashtable)source.cache.clone();
	this.owner = source.owner;
	this.property = source.property;
    }

    // Computation ////////////////////////////////////////////////////////////

    /**
     ** Compute the proper value for a particular index of values.
     */
    abstract Object computeValue(Object[] indices);

    // Query //////////////////////////////////////////////////////////////////

    /**
     ** Query for a particular indexed property value, recomputing it if it has not
     ** been computed previously.
     **
     ** @param indices The list of indices to query the indexed property with.
     */
    public Object getValue(Object[] indices)
    {
	Object value;
	NdIndexedPropertyIndex key;

	key = new NdIndexedPropertyIndex(indices);
	value = cache.get(key);
	if (value == null)
	    {
		value = computeValue(indices);
		storeValue(key, value);
	    }
	if (value == nullSentinel)
	    value = null;
	return(value);
    }

    /**
     ** Query for a particular indexed property value, recomputing it if it has not
     ** been computed previously, throwing an exception for an exception value.
     **
     ** @param indices The list of indices to query the indexed property with.
     */
    public Object getValueOrThrow(Object[] indices)
	throws NdValueException
    {
	Object v;

	v = getValue(indices);
	if (v instanceof NdValueException)
	    throw((NdValueException)v);
	else
	    return(v);
    }

    // Modification ///////////////////////////////////////////////////////////

    /**
     ** Set the value of this cache for a particular index of indices.
     **
     ** @param indices The list of indices to store the value as.
     **
     ** @param value The value to store the for the index.
     */
    void putValue(Object[] indices, Object value)
    {
	storeValue(new NdIndexedPropertyIndex(indices), value);
    }

    /**
     ** Store a particular value for a given index in the property value cache.
     **
     ** @param key The index key to store the value for.
     **
     ** @param value The value to store.
     */
    void storeValue(NdIndexedPropertyIndex key, Object value)
    {
	Object stored;

	stored = value == null ? nullSentinel : value;
	if ((value = cache.put(key, stored)) == nullSentinel)
	    value = null;
	owner.notifyPropertyChange(property, value, stored == nullSentinel ? null : stored);
    }

    /**
     ** Remove the entry with the given key.
     */
    private void removeValue(NdIndexedPropertyIndex key)
    {
	Object v;

	v = cache.get(key); cache.remove(key);
	if (v == nullSentinel)
	    v = null;
	owner.notifyPropertyChange(property, v, null);
    }

    // Enumeration ////////////////////////////////////////////////////////////

    /**
     ** Enumerate all keys of the indexed cache.
     */
    Enumeration enumerateKeys()
    {
	return(cache.keys());
    }

    /**
     ** Enumerate all values of the indexed cache.
     */
    Enumeration enumerateValues()
    {
	return(cache.elements());
    }

    // Invalidation ///////////////////////////////////////////////////////////

    /**
     ** Recompute the indexed values for all given keys.
     */
    void recomputeAll(Enumeration keys)
    {
	NdIndexedPropertyIndex key;

	while (keys.hasMoreElements())
	    {
		key = (NdIndexedPropertyIndex)keys.nextElement();
		storeValue(key, computeValue(key.getValues()));
	    }
    }

    /**
     ** Recompute the indexed values for all given keys, removing any whose
     ** computation fails.
     */
    void recomputeOrRemove(Enumeration keys)
    {
	NdIndexedPropertyIndex key;

	while (keys.hasMoreElements())
	    {
		key = (NdIndexedPropertyIndex)keys.nextElement();
		try
		    {storeValue(key, computeValue(key.getValues()));}
		catch (Exception e)
		    {removeValue(key);}
	    }
    }

    /**
     ** Clear out all previously stored values for all keys.
     */
    void clearAll()
    {
	Enumeration keys;

	keys = cache.keys();
	while (keys.hasMoreElements())
	    removeValue((NdIndexedPropertyIndex)keys.nextElement());
    }

    // Query //////////////////////////////////////////////////////////////////

    /**
     ** Query whether or not a value has yet been stored for a given index.
     */
    boolean containsIndex(NdIndexedPropertyIndex index)
    {
	return(cache.get(index) == null ? false : true);
    }

    // Property Description Access ////////////////////////////////////////////

    /**
     ** Get the owner.
     */
    NdObject getOwner()
    {
	return(owner);
    }

    /**
     ** Get the property.
     */
    NdProperty getProperty()
    {
	return(property);
    }
}
