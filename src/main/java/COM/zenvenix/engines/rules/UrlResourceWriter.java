package COM.zenvenix.engines.rules;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Writes through UrlTextIO, with relative paths resolved against the parent resource's base URL.
 */
public class UrlResourceWriter extends ResourceWriterBase
{
	private UrlTextIO urlHelper;
	
	public
	UrlResourceWriter()
	{
		// Same as passing 0 flags.
		this(0);
	}
	
	public
	UrlResourceWriter(int flags)
	{
		urlHelper = new UrlTextIO(flags);
	}

    /**
     * Resolves the given path against the given base URL, which may be null.
     */
	protected URL
	resolveUrl(URL escapingScopeURL, String fullPath)
		throws NdResourceException
	{
		URL url = null;
		
        try
        {
        	// An absolute path ignores the base. With a null base the path must be absolute, or
        	// MalformedURLException is thrown.
        	url = new URL(escapingScopeURL, fullPath);
        }
        catch (MalformedURLException mue)
        {
            throw new NdResourceException(UrlTextIO.urlErrorMessage(escapingScopeURL, fullPath), mue);
        }		
		
		return url;
	}
	
	/**
	 * Writes given lines to the specified path.
	 *
	 * @param resource the specified resource.
	 * @param itemPath the URL or file path.
	 * @param lines the given simple-text lines.
	 * @see #resolveUrl
	 */
	public void
	writeLines(NdResource resource, String itemPath, String[] lines)
		throws NdResourceException
	{
		NdResource parent = resource.getParent();
		
		URL escapingScope = null;
		
		// A base is used only when both this resource and its parent are URL resources; otherwise
		// the path stands alone.
		if (parent != null
				&& resource instanceof UrlResource
				&& parent instanceof UrlResource)
			escapingScope = ((UrlResource) parent).getBaseURL();
		
		urlHelper.writeLines(resolveUrl(escapingScope, itemPath), lines);
	}
	
	/**
	 * Writes a given value to the specified path.
	 *
	 * @param resource the specified resource.
	 * @param itemPath the URL or file path.
	 * @param value the given value.
	 * @see #resolveUrl
	 */
	public void
	writeValue(NdResource resource, String itemPath, String value)
		throws NdResourceException
	{
		NdResource parent = resource.getParent();
		
		URL escapingScope = null;
		
		if (parent != null
				&& resource instanceof UrlResource
				&& parent instanceof UrlResource)
			escapingScope = ((UrlResource) parent).getBaseURL();
		
		// Writes a single value, not lines; resolved the same way as writeLines.
		urlHelper.writeText(resolveUrl(escapingScope, itemPath), value);
	}
	
}
