package COM.zenvenix.engines.rules;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads through UrlTextIO, with relative paths resolved against the parent resource's base URL.
 */
public class UrlResourceReader extends NdDefResourceReader
{
	private UrlTextIO urlHelper;
	
	public
	UrlResourceReader()
	{
		this(0);
	}
	
	public
	UrlResourceReader(int flags)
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
	 * Reads lines from the specified path.
	 *
	 * @param resource the specified resource.
	 * @param itemPath the URL or file path.
	 * @see #resolveUrl
	 */
	public String[]
	readLines(NdResource resource, String itemPath)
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
		
		return urlHelper.readLines(resolveUrl(escapingScope, itemPath));
	}

	/**
	 * Reads a value from the specified path.
	 *
	 * @param resource the specified resource.
	 * @param itemPath the URL or file path.
	 * @see #resolveUrl
	 */
	public String
	readText(NdResource resource, String itemPath)
		throws NdResourceException
	{
		NdResource parent = resource.getParent();
		
		URL escapingScope = null;
		
		if (parent != null
				&& resource instanceof UrlResource
				&& parent instanceof UrlResource)
			escapingScope = ((UrlResource) parent).getBaseURL();
		
		// Reads the whole target as one value; resolved the same way as readLines.
		return urlHelper.readText(resolveUrl(escapingScope, itemPath));
	}
	
}
