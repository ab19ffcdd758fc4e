package COM.zenvenix.utilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The NdHashtable class represents a <code>Hashtable</code> with a 
 * customized comparator object used to compare keys and calculate 
 * hash values
 */

public class NdHashtable extends Dictionary implements Cloneable, Serializable
{
    /**
     * Decides key equality and the hash for every lookup. The constructors reject null, so it is
     * never null.
     */
    private NdIdentityComparator comparator;
    /**
     * Transient: readObject rebuilds the buckets from the key/value pairs written by writeObject.
     */
    private transient HashtableEntry buckets[];
    private transient int count;
    /**
     * The entry count at which the next new key first grows the table. With 101 buckets and a load
     * factor of 0.75 it is (int) 75.75 = 75.
     */
    private int threshold;
    private float loadFactor;

    /**
     * One link in a bucket's singly linked chain. The key's hash is cached so lookups and rehash
     * need not call the comparator again.
     */
    private static class HashtableEntry
    {
        int hash;
        Object key;
        Object value;
        HashtableEntry next;

        protected Object clone()
        {
            HashtableEntry clonedEntry = new HashtableEntry();

            clonedEntry.hash = hash;
            clonedEntry.key = key;
            clonedEntry.value = value;
            // Copies the rest of the chain recursively, so recursion depth equals chain length.
            // Keys and values are shared with the copy, not copied.
            clonedEntry.next = (next != null) ? (HashtableEntry)next.clone() : null;

            return clonedEntry;
        }
    }

    /**
     * Walks the bucket array it was given at creation, from the last bucket to the first,
     * following each chain.
     */
    private static class HashtableEnumerator implements Enumeration
    {
        boolean keyMode;
        int index;
        HashtableEntry current;
        HashtableEntry table[];

        HashtableEnumerator(HashtableEntry newTable[], boolean keys)
        {
            table = newTable;
            keyMode = keys;
            // Starts one past the end; both methods decrement before indexing.
            index = table.length;
        }

        public boolean hasMoreElements()
        {
            if (current != null)
                return true;

            while (index-- > 0)
                if ((current = table[index]) != null)
                    return true;

            return false;
        }

        public Object nextElement()
        {
            // Lets nextElement work without a prior hasMoreElements call.
            if (current == null) {
                while ((index-- > 0) && ((current = table[index]) == null))
                {
                    ;
                }
            }

            if (current != null) {
                HashtableEntry entry = current;

                current = current.next;

                return keyMode ? entry.key : entry.value;
            } else
                throw new NoSuchElementException("HashtableEnumerator");
        }
    }

    /**
     * Creates an <code>NdHashtable</code>
     * 
     * @param someComparator
     * @param someCapacity
     * @param someLoadFactor
     */
    public NdHashtable (NdIdentityComparator someComparator, int someCapacity, float someLoadFactor) {
        super();

        if (someComparator == null)
            throw new NullPointerException(NdStrings.getString("ComparatorCannotBeNull"));
        
        comparator = someComparator;
        
        // A zero capacity would make the modulo bucket index divide by zero.
        if((someCapacity <= 0) || (someLoadFactor <= 0.0))
            throw new IllegalArgumentException();
        
        loadFactor = someLoadFactor;
        buckets = new HashtableEntry[someCapacity];
        // Truncated toward zero, for example 101 * 0.75 gives 75.
        threshold = (int)(someCapacity * someLoadFactor);
    }

    /**
     * Creates an <code>NdHashtable</code>
     * 
     * @param someComparator
     * @param someCapacity
     */
    public NdHashtable (NdIdentityComparator someComparator, int someCapacity) {
        this(someComparator, someCapacity, 0.75f);
    }

    /**
     * Creates an <code>NdHashtable</code>
     * 
     * @param someComparator
     */
    public NdHashtable (NdIdentityComparator someComparator) {
        this(someComparator, 101, 0.75f);
    }

    /**
     * Determines the number elements in the table
     * 
     * @return number of elements in the table
     */
    public int size () {
        // Unsynchronized read of count, as in isEmpty.
        return count;
    }

    /**
     * Determines if a table is empty
     * 
     * @return true if the table is empty
     */
    public boolean isEmpty () {
        if (count == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the keys of the table
     * 
     * @return the table keys
     */
    public synchronized Enumeration keys () {
        return new HashtableEnumerator(buckets, true);
    }

    /**
     * Returns the table values
     * 
     * @return the table values
     */
    public synchronized Enumeration elements () {
        return new HashtableEnumerator(buckets, false);
    }

    /**
     * Tests if some key maps into the specified value in this table.
     * 
     * This operation is more expensive than the <code>containsKey</code>
     * 
     * @param value a value to search for
     * @return true if some key maps to the <code>value</code> argument  
     * @exception NullPointerException if the value is <code>null</code>
     */
    public synchronized boolean contains (Object value) {
        // Values are never null (put refuses them), so a null search could never match.
        if (value == null)
            throw new NullPointerException();

        HashtableEntry tab[] = buckets;
        // Scans every bucket, so the cost grows with capacity as well as entry count.
        for (int i = tab.length; i-- > 0;) {
            for (HashtableEntry e = tab[i]; e != null; e = e.next)
                if (comparator.areIdentical(e.value, value))
                    return true;
        }
        return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     * 
     * @param key possible key
     * @return true if the specified object is a key in this hashtable
     */
    public synchronized boolean containsKey (Object key) {
        HashtableEntry tab[] = buckets;
        // The key goes to the comparator unchecked. Whether a null key works depends on the
        // comparator.
        int hash = comparator.identityHashCode(key);
        // Masking the sign bit keeps the index non-negative. A hash of -1 becomes 2147483647,
        // which is bucket 33 of 101.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashtableEntry e = tab[index]; e != null; e = e.next) {
            // The cached hash is compared first so areIdentical runs only on likely matches.
            if (e.hash == hash && comparator.areIdentical(e.key, key))
                return true;
        }
        return false;
    }

    /**
     * Returns the value to which the key is mapped in this hashtable.
     * 
     * @param key a key in the hashtable.
     * @return the value to which the key is mapped, otherwise <code>null</code>
     */
    public synchronized Object get (Object key) {
        HashtableEntry tab[] = buckets;
        int hash = comparator.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashtableEntry e = tab[index]; e != null; e = e.next) {
            if (e.hash == hash && comparator.areIdentical(e.key, key))
                return e.value;
        }
        return null;
    }

    /**
     * Re-mixes the table
     */
    protected void rehash () {
        int oldCapacity = buckets.length;
        HashtableEntry oldMap[] = buckets;
        // Keeps the capacity odd: 101 becomes 203, with threshold (int)(203 * 0.75) = 152.
        int newCapacity = (oldCapacity * 2) + 1;
        HashtableEntry newMap[] = new HashtableEntry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        buckets = newMap;

        // Existing entries are relinked, not copied. Their order within a chain is reversed.
        for (int i = oldCapacity; i-- > 0;) {
            for (HashtableEntry old = oldMap[i]; old != null;) {
                HashtableEntry e = old;

                old = old.next;
                int index = (e.hash & 0x7FFFFFFF) % newCapacity;

                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable.
     * 
     * @param key the hashtable key
     * @param value the value
     * @return the previous value of the <code>key</code>, or null if the key did not already exist
     * @exception NullPointerException if the value is <code>null</code>
     */
    public synchronized Object put (Object key, Object value) {
        // A null value is refused because get returns null to mean the key is absent.
        if (value == null)
            throw new NullPointerException();

        HashtableEntry tab[] = buckets;
        int hash = comparator.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (HashtableEntry e = tab[index]; e != null; e = e.next) {
            // An existing key only has its value replaced. Count is unchanged and no rehash
            // happens.
            if ((e.hash == hash) && comparator.areIdentical(e.key, key)) {
                Object old = e.value;

                e.value = value;

                return old;
            }
        }
        // Growth is checked only before adding a new key. The retry is needed because tab and
        // index refer to the old bucket array.
        if (count >= threshold) {
            rehash();

            return put(key, value);
        }

        HashtableEntry e = new HashtableEntry();

        e.hash = hash;
        e.key = key;
        e.value = value;
        // New entries go at the head of their chain.
        e.next = tab[index];
        tab[index] = e;
        ++count;

        return null;
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable.
     * 
     * @param key the key that needs to be removed
     * @return the value to which the key had been mapped in this hashtable, or <code>null</code> if the key did not have a mapping
     */
    public synchronized Object remove (Object key) {
        HashtableEntry tab[] = buckets;
        int hash = comparator.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % tab.length;
        HashtableEntry entry = tab[index];
        for (HashtableEntry previous = null; entry != null; previous = entry, entry = entry.next) {
            if (entry.hash == hash && comparator.areIdentical(entry.key, key)) {
                if (previous != null) {
                    previous.next = entry.next;
                } else {
                    tab[index] = entry.next;
                }
                // The bucket array never shrinks on removal.
                count--;
                return entry.value;
            }
        }
        return null;
    }

    /**
     * Clears this hashtable so that in contains no keys.
     */
    public synchronized void clear () {
        HashtableEntry tab[] = buckets;

        // Capacity and threshold are kept; only the entries are dropped.
        for (int index = tab.length; --index >= 0;)
            tab[index] = null;
        count = 0;
    }

    /**
     * Creates a shallow copy of this hashtable
     * 
     * @return the clone
     */
    public synchronized Object clone () {
        try {
            // The shallow copy shares comparator, count, threshold and loadFactor. Fresh buckets
            // give the clone its own chains, while keys and values stay shared.
            NdHashtable newTable = (NdHashtable)super.clone();

            newTable.buckets = new HashtableEntry[buckets.length];

            for (int i = buckets.length; i-- > 0;) {
                newTable.buckets[i] = buckets[i] != null ? 
                                      (HashtableEntry)buckets[i].clone() : null;
            }
            return newTable;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Returns a string representation of this <tt>Hashtable</tt> object 
     * in the form of a set of entries, enclosed in braces and separated 
     * by the ASCII characters "<tt>,&nbsp;</tt>" (comma and space). Each 
     * entry is rendered as the key, an equals sign <tt>=</tt>, and the 
     * associated element, where the <tt>toString</tt> method is used to 
     * convert the key and element to strings.
     * 
     * @return a string representation of this hashtable
     */
    public synchronized String toString () {
        // keys() and elements() walk the same bucket order, so the i-th key pairs with the i-th
        // value. An empty table gives "{}".
        int max = size() - 1;

        StringBuffer buffer = new StringBuffer();

        Enumeration keys = keys();
        Enumeration values = elements();

        buffer.append("{");

        for (int i = 0; i <= max; ++i) {
            String key = keys.nextElement().toString();
            String value = values.nextElement().toString();

            buffer.append(key + "=" + value);

            if (i < max)
                buffer.append(", ");
        }
        buffer.append("}");

        return buffer.toString();
    }

    /**
     * Writes the current state to an object stream
     * 
     * @param stream the stream
     * @exception IOException if an IO error occurs
     */
    private synchronized void writeObject (ObjectOutputStream stream) throws IOException {
        // Write out he ligtweight info
        stream.defaultWriteObject();

        // Write out the length
        stream.writeInt(buckets.length);

        // Write out the element count
        stream.writeInt(count);

        // Write out the element pairs
        for (int i = buckets.length - 1; i >= 0; i--) {
            // Pairs are written chain by chain. readObject reads exactly count pairs back in this
            // order after defaultReadObject, the length and the count.
            HashtableEntry entry = buckets[i];

            while (entry != null) {
                stream.writeObject(entry.key);
                stream.writeObject(entry.value);

                entry = entry.next;
            }
        }
    }

    /**
     * Reconstitutes the <code>Hastable</code> from a stream
     * 
     * @param stream the stream
     * @exception ClassNotFoundException if the class of a stored object cannot be found
     * @exception IOException upon general IO error
     */
    private synchronized void readObject (ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // read in the lightweight info
        stream.defaultReadObject();

        // read in the length
        int length = stream.readInt();

        // read in the element count
        int elemCount = stream.readInt();

        // compute new size using defined load factor
        int rawPower = (int)(elemCount * loadFactor) + (elemCount / 20) + 3;
        // Bucket count for reloading. For 100 entries at 0.75 it is 75 + 5 + 3 = 83, which is
        // already odd.
        int roundedPower = rawPower;

        // An even size above the entry count is made odd. With load factor 1.0 and 100 entries,
        // 108 becomes 107.
        if ((rawPower > elemCount) && ((rawPower & 1) == 0))
            roundedPower = rawPower - 1;

        // size should not be larger than original length
        if ((length > 0) && (roundedPower > length))
            roundedPower = length;

        // create new table based on computed size
        buckets = new HashtableEntry[roundedPower];
        // put increments count once per pair read. Threshold keeps the value read from the stream,
        // so growth during reload follows it, not this size.
        count = 0;
        
        // read in pairs and put into table
        while (elemCount > 0) {
            Object key = stream.readObject();
            Object value = stream.readObject();

            // Each key is rehashed with this table's comparator. Keys it treats as identical
            // collapse into one entry.
            put(key, value);
            --elemCount;
        }
    }
}
