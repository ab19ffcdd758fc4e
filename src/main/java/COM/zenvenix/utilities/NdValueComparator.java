package COM.zenvenix.utilities;

/**
 * The NdValueComparator interface defines how to compare values and
 * how to calculate value hash-codes.
 * 
 * @see COM.zenvenix.utilities.NdIdentityComparator
 * @see COM.zenvenix.utilities.NdObjectComparator
 */

public interface NdValueComparator
{
    /**
     * Compares two objects for equality by value.
     * 
     * @param object1 the first object
     * @param object2 the second object
     * @return the two value are equal
     */
    boolean areValuesEqual (Object object1, Object object2);

    /**
     * Returns the value hash-code for the specified object.
     * 
     * @param object the object being queried
     * @return the hash-code
     */
    int valueHashCode (Object object);
}
