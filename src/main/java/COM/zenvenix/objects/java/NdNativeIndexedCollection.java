/*
 * Declares an indexed collection's size, enumeration, searching, positional get and set, and its
 * lower bound.
 */
package COM.zenvenix.objects.java;

import java.util.Enumeration;

public interface NdNativeIndexedCollection
{
    public int size();
    public Enumeration elements();

    public boolean contains(Object object);
    public int indexOf(Object object);
    public int lastIndexOf(Object object);
    public Object elementAt(int index);
    public void setElementAt(Object object, int index);
    public int getLowerBound();
}
