package COM.zenvenix.objects.java;

import java.util.Enumeration;

/**
 * NdNativeKeyedCollection objects are collections of other values, which
 * can be accessed through another Java value.<p>
 *
 * The interface can be mapped to java.util.Hashtable.<p>
 */
public interface NdNativeKeyedCollection {
    /**
     * how many items are stored in this collection?
     */
    public int size();
    /**
     * return all the values stored in this collection.
     */
    public Enumeration elements();
    /**
     * return all the keys in this collection.
     */
    public Enumeration keys();
    /**
     * determine whether a given value is in the collection.
     */
    public boolean contains (Object value);
    /**
     * remove all values stored in this collection.
     */
    public void clear();
    /**
     * put a new value in the collection, under a given key.
     */
    public void put (Object key, Object value);
    /**
     * retrieve the value stored under a given key.
     */
    public Object get (Object key);
    /**
     * remove the value stored under a given key.
     */
    public void remove (Object key);
}
