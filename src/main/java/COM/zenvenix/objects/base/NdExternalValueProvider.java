/*
 * Returns an external value looked up by its canonical name.
 */
package COM.zenvenix.objects.base;

public interface NdExternalValueProvider 
{
	public Object getExternalValue(String canonicalName);
}
