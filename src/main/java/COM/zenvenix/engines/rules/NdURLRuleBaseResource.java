package COM.zenvenix.engines.rules;

import java.net.URL;

/**
 * A rule base resource that is read and written through URLs.
 */
public class NdURLRuleBaseResource extends NdDefRuleBaseResource
	implements UrlResource
{
	public
	NdURLRuleBaseResource()
	{
		// Set before any load; the loading constructors rely on this() running first.
		setReader(new UrlResourceReader());
		setWriter(new UrlResourceWriter());
	}
	
	public
	NdURLRuleBaseResource(String sourceLocation)
		throws NdResourceException
	{
		this();
		load(null, sourceLocation);
	}
	
	public
	NdURLRuleBaseResource(URL sourceUrl)
		throws NdResourceException
	{
		this();
		// A null URL throws NullPointerException.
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
