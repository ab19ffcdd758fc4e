package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.ResourceWriterBase;
import COM.zenvenix.engines.rules.NdDefResource;
import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdHiddenSystemClassProviderResource;
import COM.zenvenix.engines.rules.NdResource;
import COM.zenvenix.engines.rules.NdResourceException;

/**
 * Resource that provides system-manifested Java class and resource
 * objects.
 */
public class NdDefJavaSystemClassProviderResource
	extends NdDefJavaClassProviderResource
	implements NdHiddenSystemClassProviderResource
{
	/**
	 * A placeholder resource object that is returned as the parent of the
	 * Java system class provider.
	 */
	private class SystemPlaceholderResource extends NdDefResource {

		/**
		 * Constructor.
		 */
		SystemPlaceholderResource() {}
	
		/**
		 * Does nothing.
		 *
		 * @param reader The resource reader to use.
		 * @throws NdResourceException If an I/O error occurs or if the resource
		 * being loaded is corrupt.
		 */
		protected void load(NdDefResourceReader reader)
			throws NdResourceException {
	
			// ignore.
		}
	
		/**
		 * Does nothing.
		 *
		 * @param sink The line sink to use.
		 * @throws NdResourceException If an I/O error occurs.
		 */
		protected void save(ResourceWriterBase sink)
			throws NdResourceException {
	
			// ignore.
		}
		
	}
	
	/** Constructor. */
	public NdDefJavaSystemClassProviderResource()
		throws NdResourceException {
		
		// Field initializers run before this body, so the placeholder already exists when system
		// support loads.
		loadSystemSupport();
	}
		
	private NdDefResource placeholderResource = new SystemPlaceholderResource();

	/**
	 * Does nothing.
	 */
	protected synchronized void load(NdDefResourceReader reader)
		throws NdResourceException {		
	}
	
	/**
	 * Does nothing.
	 */
	protected void save(ResourceWriterBase sink)
		throws NdResourceException {
	}
	
	/**
	 * Returns a location of this NdResource.
	 *
	 * @return A location of this NdResource.
	 */
	public String getLocation() {
		// A fixed location; this resource is not read from or written to a file.
		return "$system";
	}
	
	/**
	 * Gets "modified" flag value so caller can determine,
	 * for example if it needs to call <code>save()</code>.
	 *
	 * @return boolean value indicating whether this
	 * <code>NdResource</code> was modified.
	 * @see #save
	 */
	public boolean isModified() {
		// Never reports a change, so callers never need to save it.
		return false;
	}
	
	/**
	 * Gets the parent resource for this itemProvider.  This method always
	 * returns a <b>SystemPlaceholderResource</b> object.
	 */
	public NdResource getParent() {
		// Returns the same placeholder instance on every call; setParent cannot replace it.
		return placeholderResource;
	}

	/**
	 * Does nothing; the parent resource can't be changed.
	 *
	 * @param parent -- parent resource for this resource.
	 */
	public void setParent(NdResource parent) {
	}

	
}
