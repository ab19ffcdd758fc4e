/*
 * Abstract base for resources that supply an external class provider. It holds a provider source
 * that is injected through the consumer setter and read by subclasses, and each subclass decides
 * how getClassProvider obtains the provider.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClassProvider;
import COM.zenvenix.objects.base.NdExternalClassProviderConsumer;
import COM.zenvenix.objects.base.NdExternalClassProviderProvider;

public abstract class NdDefClassProviderResource extends NdDefResource 
                                                 implements NdClassProviderResource,
                                                            NdExternalClassProviderConsumer {
  /**
   * Null until setClassProviderProvider is called.
   */
  private NdExternalClassProviderProvider classProviderProvider;
  
  protected NdDefClassProviderResource() {
  }

  protected NdDefClassProviderResource(String name) {
    super(name);
  }

  protected NdExternalClassProviderProvider getClassProviderProvider() {
    return classProviderProvider;
  }
  
  public void setClassProviderProvider(NdExternalClassProviderProvider provider) {
    classProviderProvider = provider;
  }

  public abstract NdExternalClassProvider getClassProvider();
  
}
