package COM.zenvenix.objects.java;

import java.util.Enumeration;

public abstract class NdNativeCollectionBase
{
    /**
     * Null is stored as a shared private marker so stores that reject null can hold it. No caller
     * element can equal the marker.
     */
    protected Object convertIn(Object element)
    {
        if (element == null)
        {
            return NdNativeCollectionBase.NULL_MARKER;
        }
        return element;
    }

    protected Object convertOut(Object element)
    {
        if (element == NdNativeCollectionBase.NULL_MARKER)
        {
            return null;
        }
        return element;
    }

    abstract Enumeration getElementsEnumeration();

    /**
     * Enumerates the elements of this collection.
     */
    public Enumeration elements()
    {
        return new NullConvertingEnumeration(this, getElementsEnumeration());
    }

    /**
     * A marker to indicate a null value in collections that do
     * not themselves support null.
     * A single instance is shared by all collections.
     */
    private static Object NULL_MARKER = new Object();
}
