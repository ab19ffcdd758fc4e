package COM.zenvenix.engines.rules;

/**
 * StringArrayResourceWriter provides a text container as an NdResourceWriter.
 * 
 */
public class StringArrayResourceWriter extends ResourceWriterBase
{
    private String[] lines;

    private String text;

    /**
     * Writes a sequence of text lines to the named resource.
     * @param resource A resource container.
     * @param path A relative, absolute or a key.
     * @param lines A sequence of text lines.
     * @exception NdResourceException When the resource cannot be written.
     */
    public void writeLines(NdResource resource, String path, String[] lines)
	    throws NdResourceException
    {
	// resource and path are ignored. A copy is kept so later changes to the caller's array do not
	// show, and each call replaces the earlier lines.
	this.lines = new String[lines.length];
	System
		.arraycopy(lines, 0, this.lines, 0,
			lines.length);
    }

    /**
     * Writes a single string to the named resource.
     * @param resource A resource container.
     * @param path A relative, absolute or a key.
     * @param text A single string.
     * @exception NdResourceException When the resource cannot be written.
     */
    public void writeValue(NdResource resource, String path, String text)
	    throws NdResourceException
    {
	// Stored as given and kept apart from the lines. Neither value is derived from the other.
	this.text = text;
    }

    /**
     * @return The remembered text lines
     */
    public String[] getValues()
    {
	// Returns the held array itself, which is null until writeLines is called.
	return lines;
    }

    /**
     * @return The remembered text string.
     */
    public String getText()
    {
	return text;
    }

}
