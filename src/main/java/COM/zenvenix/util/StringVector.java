package COM.zenvenix.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A vector of strings. <em>This class is thread-safe.</em>
 */
public class
StringVector extends Vector
{
    public static final String REVISION = "$Revision: 1.6 $";

    private
    StringVector(Vector v)
    {
    }

    //----
    // Constructs an empty vector.
    //----
    public
    StringVector()
    {
    }

    //----
    // Constructs an empty vector with the specified initial capacity.
    //----
    public
    StringVector(int initial_size)
    {
        super(initial_size);
    }

    //----
    // Constructs an empty vector with the specified initial capacity and
    // capacity increment.
    //----
    public
    StringVector(int initial_size, int capacity_increment)
    {
        super(initial_size, capacity_increment);
    }


    //----
    // Copies the vector's items to the supplied string array.
    //----
    public synchronized void
    copyToArray(String[] a)
    {
        copyInto(a);
    }

    //----
    // Returns a string enumerator.
    //----
    public synchronized StringEnumeration
    enumerate()
    {
        return new StringEnumeration(elements());
    }

    //----
    // Returns true if the item exists.
    //----
    public synchronized boolean
    containsItem(String elem)
    {
        return contains(elem);
    }

    //----
    // Find the first occurrence of item.
    //----
    public synchronized int
    findIndex(String elem)
    {
        return indexOf(elem);
    }

    //----
    // Returns the index at which the item is found, searching from index.
    //----
    public synchronized int
    findIndexFrom(String elem, int index)
    {
        return indexOf(elem, index);
    }

    //----
    // Locates and returns the last index at which the given item
    // is found.
    //----
    public synchronized int
    findLastIndex(String elem)
    {
        return lastIndexOf(elem);
    }

    //----
    // Locates and returns the last index at which the given
    // object is found.
    //----
    public synchronized int
    findLastIndexFrom(String elem, int index)
    {
        return lastIndexOf(elem, index);
    }

    //----
    // Returns the vector's string at index.
    //----
    public synchronized String
    getItem(int index) throws ArrayIndexOutOfBoundsException
    {
        return (String)elementAt(index);
    }

    //----
    // Returns the first item.
    //----
    public synchronized String
    firstItem() throws NoSuchElementException
    {
        return (String)firstElement();
    }

    //----
    // Returns the last item.
    //----
    public synchronized String
    lastItem() throws NoSuchElementException
    {
        return (String)lastElement();
    }

    //----
    // Sets the string at index.
    //----
    public synchronized void
    setItem(String elem, int index) throws ArrayIndexOutOfBoundsException
    {
        setElementAt(elem, index);
    }

    //----
    // Removes the string at index.
    //----
    public synchronized void
    removeItemAt(int index) throws ArrayIndexOutOfBoundsException
    {
        removeElementAt(index);
    }

    //----
    // Inserts the string at index.
    //----
    public synchronized void
    insertItemAt(String elem, int index) throws ArrayIndexOutOfBoundsException
    {
        insertElementAt(elem, index);
    }

    //----
    // Appends item to end of vector.
    //----
    public synchronized void
    addItem(String elem)
    {
        addElement(elem);
    }

    //----
    // Removes the first occurrence of item.
    // returns false if the item does not exist.
    //----
    public synchronized boolean
    removeItem(String elem)
    {
        return removeElement(elem);
    }

} // StringVector
