package COM.zenvenix.objects.base;

import java.util.Enumeration;

/**
 * Adds listing and counting of the provider's classes to lookup by name.
 */
public interface NdDesignExternalClassProvider extends NdExternalClassProvider
{
	public Enumeration getExternalClasses();
	public int getNumExternalClasses();
	public boolean isSupportClass(NdExternalClass externalClass);
}
