package COM.zenvenix.utilities;

/**
 * 
 * The NdObjectComparator interface combines the NdValueComparator interface
 * and the NdIdentityComparator interface.
 * 
 * @see COM.zenvenix.utilities.NdValueComparator
 * @see COM.zenvenix.utilities.NdIdentityComparator
 */

public interface NdObjectComparator extends NdIdentityComparator, NdValueComparator
{
}
