/*
 * Lists class providers and picks one by the Java support class given.
 */
package COM.zenvenix.objects.base;

public interface NdExternalClassProviderProvider 
{
	public NdExternalClassProvider[] getClassProviders();
	public NdExternalClassProvider lookupClassProvider(Class supportClass);
}
