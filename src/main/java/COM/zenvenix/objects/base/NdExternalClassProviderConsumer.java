/*
 * Receives, through a setter, the object that supplies the available class providers.
 */
package COM.zenvenix.objects.base;

public interface NdExternalClassProviderConsumer 
{
	public void setClassProviderProvider(NdExternalClassProviderProvider classProviderProvider);
}
