/*
 * Adapts a java.util.Hashtable to the keyed-collection interface. Every key and value passed in
 * goes through convertIn before reaching the table, and get passes the stored value back through
 * convertOut.
 */
package COM.zenvenix.objects.java;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * NdNativeKeyedCollectionBase objects are collections of other values,
 * which can be accessed through another value.
 * <ul>
 * <li> supports java.util.Hashtable only. </ul>
 * <p>
 */
public class NdNativeKeyedCollectionBase extends NdNativeCollectionBase
    implements NdNativeKeyedCollection {

    private Hashtable table;

    NdNativeKeyedCollectionBase() {
        this(new Hashtable());
    }

    public NdNativeKeyedCollectionBase (Hashtable table) {
        this.table = table;
    }

    public int size() {
        return table.size();
    }

    public Enumeration getElementsEnumeration() {
        return table.elements();
    }

    public Enumeration getKeysEnumeration() {
        return table.keys();
    }

    public Enumeration keys() {
        // Keys handed out are wrapped in a NullConvertingEnumeration built with this collection,
        // while getKeysEnumeration gives the table's raw keys.
        return new NullConvertingEnumeration(this, getKeysEnumeration());
    }

    public boolean contains (Object value) {
        return table.contains (convertIn(value));
    }

    public void clear() {
        table.clear();
    }

    public void put(Object key, Object value) {
        table.put(convertIn(key), convertIn(value));
    }

    public Object get(Object key) {
        return convertOut (table.get(convertIn(key)));
    }

    public void remove(Object key) {
        table.remove(convertIn(key));
    }

    /**
     * Returns the backing table itself, so entries put directly into it skip convertIn.
     */
    public Hashtable getJavaHashtable() {
        return table;
    }
}
