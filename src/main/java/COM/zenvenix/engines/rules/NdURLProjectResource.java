package COM.zenvenix.engines.rules;

import java.net.URL;

/**
 * A project resource that is read and written through URLs.
 */
public class NdURLProjectResource extends NdDefProjectResource
	implements UrlResource
{
	/**
	 * URL reader and writer only; nothing is loaded.
	 */
	public
	NdURLProjectResource()
	{
		setReader(new UrlResourceReader());
		setWriter(new UrlResourceWriter());
	}

	public
	NdURLProjectResource(String sourceLocation)
		throws NdResourceException
	{
		this();
		load(null, sourceLocation);
	}

	public
	NdURLProjectResource(String sourceLocation, String password)
		throws NdResourceException
	{
		this();
		// The password is set before load so it is in place when the resource is read.
		setPassword(password);
		load(null, sourceLocation);
	}

	public
	NdURLProjectResource(URL sourceUrl)
		throws NdResourceException
	{
		this();
		// A null URL throws NullPointerException before load.
		load(null, sourceUrl.toString());
	}

	public
	NdURLProjectResource(URL sourceUrl, String password)
		throws NdResourceException
	{
		this();
		setPassword(password);
		load(null, sourceUrl.toString());
	}

	/**
	 * Returns the root URL for all relative URI names associated with this resource.
	 */
	public URL
	getBaseURL()
		throws NdResourceException
	{
		return UrlTextIO.extractBaseUrl(getLocation());
	}
}
