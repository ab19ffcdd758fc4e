package COM.zenvenix.objects.com;

import COM.zenvenix.objects.base.NdExternalClassProvider;

/**
 * <p>
 * Interface is for classes representing a provider of class descriptors that
 * are based upon COM classes.
 *
 </p>
 */
public interface NdExternalComClassProvider extends NdExternalClassProvider
  {
/**
 * Name of the COM class provider.
 */
public static final String COM_CLASS_PROVIDER_NAME = "COM";
  }
