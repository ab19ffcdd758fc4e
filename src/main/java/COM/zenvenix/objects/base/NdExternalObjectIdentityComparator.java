/*
 * Custom identity test and identity hash, each reporting extra output through an array argument.
 */
package COM.zenvenix.objects.base;

public interface NdExternalObjectIdentityComparator
{
	public boolean checkIdentity(Object obj1, Object obj2, boolean[] priority);
	public boolean computeIdentityHashCode(Object obj, int[] affinity);
	
}
