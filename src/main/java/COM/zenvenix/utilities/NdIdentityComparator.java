package COM.zenvenix.utilities;

/**
 * The NdIdentityComparator interface defines how to compare values
 * for identity and how to calculate identity hash-codes.
 * 
 * @see COM.zenvenix.utilities.NdObjectComparator
 * @see COM.zenvenix.utilities.NdValueComparator
 */

public interface NdIdentityComparator
{
    /**
     * Compares two objects for identity.
     * 
     * @param object1 the first object
     * @param object2 the second object
     * @return true if the two objects are identical
     */
    boolean areIdentical (Object object1, Object object2);

    /**
     * Returns the identity hash-code for an object
     * 
     * @param object the object to return the hash-code for
     * @return the hash-code
     */
    int identityHashCode (Object object);
}
