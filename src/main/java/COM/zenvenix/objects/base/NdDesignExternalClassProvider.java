/*
 * Extends class lookup with design-time operations: listing and counting the provider's external
 * classes, finding subclasses, clearing them all, and registering listeners for changes to the
 * provider.
 */
package COM.zenvenix.objects.base;

import COM.zenvenix.engines.rules.java.ExternalClassProviderListener;

import java.util.Enumeration;

public interface NdDesignExternalClassProvider extends NdExternalClassProvider
{
	public Enumeration getExternalClasses();
	public int getNumExternalClasses();
	public boolean isSupportClass(NdExternalClass externalClass);
	public NdExternalClass getExternalClass(String className);
	public NdExternalClass[] getSubclasses(NdExternalClass externalClass);
	public void removeAll();
	public void addNdExternalClassProviderChangedListener(ExternalClassProviderListener listener);
	public void removeNdExternalClassProviderChangedListener(ExternalClassProviderListener listener);
}
