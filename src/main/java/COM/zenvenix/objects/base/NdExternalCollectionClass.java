/*
 * Describes a collection class's methods: the membership test, enumeration and its element class,
 * and the contents-modifying methods, plus whether item changes are notified.
 */
package COM.zenvenix.objects.base;

public interface NdExternalCollectionClass 
{
	public NdExternalMethod getContainsMethod();
	public NdExternalEnumerationClass getEnumerationClass();
	public NdExternalMethod getEnumerationMethod();
	public boolean notifiesOnItemChanges();
	public NdExternalMethod[] getContentsModificationMethods();
}
