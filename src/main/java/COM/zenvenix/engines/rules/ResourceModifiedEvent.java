package COM.zenvenix.engines.rules;

import java.util.EventObject;

/**
 * Indicates that a resource has been modified.
 */
public final class ResourceModifiedEvent extends EventObject {
	ResourceModifiedEvent(NdResource resource) {
		// The event source is the modified resource.
		super(resource);
	}
}
