package COM.zenvenix.engines.rules;

/**
 * A StringArrayResourceReader provides an NdResourceReader interface to a
 * buffer containing an array of strings or a single string.
 */
public class StringArrayResourceReader extends NdDefResourceReader
{
    private String[] values;

    private String text;

    /**
     * Constructs an empty NdResourceReader.
     */
    public StringArrayResourceReader()
    {
	// Both values start as null. The string constructor leaves values null, and the array
	// constructor leaves text null.
	values = null;
	text = null;
    }

    /**
     * Constructs an NdResourceReader containing a copy of the String[] object.
     */
    public StringArrayResourceReader(String[] array)
    {
	this();
	values = new String[array.length];
	// Copied so later changes to the caller's array do not show.
	System.arraycopy(array, 0, values, 0, array.length);
    }

    /**
     * Constructs an NdResourceReader containing a String.
     */
    public StringArrayResourceReader(String string)
    {
	text = string;
    }

    /**
     * Returns the contents of the resource as a sequence of text lines.
     * 
     * @param resource
     *            A resource container.
     * @param path
     *            A relative, absolute or a key.
     * @return A sequence of text lines.
     * @exception NdResourceException
     *                When the resource cannot be read.
     */
    public String[] readLines(NdResource resource, String path)
	    throws NdResourceException
    {
	// The whole text becomes one line and is not split on line breaks. The result is cached,
	// resource and path are ignored, and an empty reader returns null.
	if (values == null && text != null)
	{
	    values = new String[]
	    { text };
	}
	return values;
    }

    /**
     * Returns the contents of the resource as a String.
     * 
     * @param resource
     *            A resource container.
     * @param path
     *            A relative, absolute or a key.
     * @return The resource contents as a String.
     * @exception NdResourceException
     *                When the resource cannot be read.
     */
    public String readText(NdResource resource, String path)
	    throws NdResourceException
    {
	if (text == null && values != null)
	{
	    StringBuffer buffer = new StringBuffer();
	    int length = values.length;
	    for (int i = 0; i < length; ++i)
	    {
		buffer.append(values[i]);
		// Each line is followed by '\r', so {"a","b"} gives "a\rb\r". The joined text is cached
		// for later calls.
		buffer.append('\r');
	    }
	    text = buffer.toString();
	}
	return text;
    }
}
