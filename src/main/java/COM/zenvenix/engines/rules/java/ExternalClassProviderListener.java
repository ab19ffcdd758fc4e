/*
 * Receives notice when an external class is added to or removed from a provider, or when all are
 * removed.
 */
package COM.zenvenix.engines.rules.java;

import java.util.EventListener;

public interface ExternalClassProviderListener extends EventListener
{
	public static final String PROVIDER_CHANGED_NAME = "NdExternalClassProviderChangedL";

	void externalClassAdded(ExternalClassEvent e);
	void externalClassRemoved(ExternalClassEvent e);
	void externalClassesRemoveAll(ExternalClassEvent e);
}
