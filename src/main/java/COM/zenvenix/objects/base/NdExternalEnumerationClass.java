/*
 * Names the next and has-next methods used to step through an enumeration's items.
 */
package COM.zenvenix.objects.base;

public interface NdExternalEnumerationClass 
{
	public NdExternalMethod getNextMethod();
	public NdExternalMethod getHasNextMethod();
}
