package COM.zenvenix.objects.java;

import java.util.Enumeration;

/**
 * Enumerates the stored elements of a native collection, giving null back for its null markers.
 */
final class NullConvertingEnumeration implements Enumeration
{
    private NdNativeCollectionBase collection;
    private Enumeration elements;

    NullConvertingEnumeration(NdNativeCollectionBase collection, Enumeration elements)
    {
        this.collection = collection;
        this.elements = elements;
    }

    public boolean hasMoreElements()
    {
        return elements.hasMoreElements();
    }

    public Object nextElement()
    {
        return collection.convertOut(elements.nextElement());
    }
}
