package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalClassProvider;

/**
 * A resource whose value is a class provider.
 */
public interface NdClassProviderResource extends NdResource {

  /**
   * Return the class provider of this resource.
   *
   * @return a class provider
   */
  NdExternalClassProvider getClassProvider();
}
