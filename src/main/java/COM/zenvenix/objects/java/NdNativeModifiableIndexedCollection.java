package COM.zenvenix.objects.java;

/**
 * NdNativeModifiableIndexedCollection objects are collections of other values,
 * indexed by integers.
 * <p>
 * The interface can be mapped to java.util.Vector.<p>
 */
public interface NdNativeModifiableIndexedCollection
    extends NdNativeIndexedCollection {
    /**
     * remove the value at a particular location.
     */
    public void removeElementAt (int index);
    /**
     * insert the value at a particular location.
     */
    public void insertElementAt (Object value, int index);
    /**
     * remove all values from the collection.
     */
    public void removeAllElements();
}
