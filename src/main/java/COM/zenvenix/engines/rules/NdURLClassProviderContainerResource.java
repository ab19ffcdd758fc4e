package COM.zenvenix.engines.rules;

import java.net.URL;

/**
 * A class provider container resource that is read and written through URLs.
 */
public class
NdURLClassProviderContainerResource extends NdDefClassProviderContainerResource
	implements UrlResource
{
	/**
	 * Constructs a new URL class provider container resource.
	 */
	public
	NdURLClassProviderContainerResource()
	{
		// Reader and writer are set before any load, so the loading constructors call this()
		// first.
		setReader(new UrlResourceReader());
		setWriter(new UrlResourceWriter());
	}

	/**
	 * Constructs a URL class provider container from a given URL string.
	 * 
	 * @throws NdResourceException if there is an unrecoverable problem loading the container.
	 */
	public
	NdURLClassProviderContainerResource(String sourceLocation)
		throws NdResourceException
	{
		this();
		// Loads at once, so a bad location fails the constructor with NdResourceException.
		load(null, sourceLocation);
	}

	/**
	 * Constructs a URL class provider container from a given URL.
	 * 
	 * @throws NdResourceException if there is an unrecoverable problem loading the container.
	 */
	public
	NdURLClassProviderContainerResource(URL sourceUrl)
		throws NdResourceException
	{
		this();
		// A null URL throws NullPointerException before load.
		load(null, sourceUrl.toString());
	}

	/**
	 * Returns the root URL for all relative URI names associated with this resource.
	 */
	public URL
	getBaseURL()
		throws NdResourceException
	{
		// Derived from the current location, so it changes when the location changes.
		return UrlTextIO.extractBaseUrl(getLocation());
	}
}
