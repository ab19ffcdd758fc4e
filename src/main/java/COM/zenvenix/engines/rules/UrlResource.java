package COM.zenvenix.engines.rules;

import java.net.URL;

/**
 * Resources accessed by URL should implement this interface.
 * 
 */
public interface UrlResource extends NdResource {
	/**
	 * Returns URL associated with this resource.
	 */
	URL getBaseURL() throws NdResourceException;
}
