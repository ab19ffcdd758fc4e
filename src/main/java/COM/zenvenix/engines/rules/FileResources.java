/*
 * FileResources reads and writes whole text files as a single string or as an array of lines,
 * optionally through a one-entry zip archive. The options bits given at construction choose zipped
 * or plain streams in openReader and openWriter. Each public read or write resolves its path
 * against an optional parent, opens a stream, closes it in a finally block, and wraps any failure
 * in an NdResourceException. The message for that exception comes from ResourceStore and names the
 * relative path. Zipped input is decoded through ChunkedStringInputReader.
 */
package COM.zenvenix.engines.rules;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileResources
{
    private static final String LINE_SEPARATOR = System
	.getProperty("line.separator");

    /**
     * Bit set built from ZIPPED_INPUT and ZIPPED_OUTPUT; for example, 3 zips both reading and
     * writing, and NONE leaves both plain.
     */
    private int options;

    /**
     * Reads characters by decoding fixed-size chunks of bytes from the
     * underlying stream.
     */
    static class ChunkedStringInputReader extends InputStreamReader
    {
	private InputStream source;

	/**
	 * Holds bytes carried over from the previous chunk at its front, followed by freshly read
	 * bytes.
	 */
	private byte[] buffer;

	/**
	 * Decoded characters of the latest chunk that have not yet been handed out by read.
	 */
	private StringReader pending;

	private CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
		.onMalformedInput(CodingErrorAction.REPLACE)
		.onUnmappableCharacter(CodingErrorAction.REPLACE);

	/**
	 * Count of undecoded trailing bytes, such as a multi-byte character cut at a chunk boundary,
	 * kept at the front of buffer.
	 */
	private int carried;

	public ChunkedStringInputReader(InputStream sourceIn)
	{
	    super(sourceIn);
	    source = sourceIn;
	    // Bytes are pulled from the source in chunks of this size, and bytes of a character split
	    // between chunks are carried over to the next chunk.
	    buffer = new byte[16384];
	}

	/**
	 * Drains pending first, then decodes another chunk whenever room is left, looping until len
	 * characters are copied or the source ends. It returns -1 only when nothing was copied. For
	 * example, with len 10 and 4 chars pending, it copies 4, decodes a new chunk into pending, and
	 * copies up to 6 more.
	 */
	public int read(char[] cAr, int off, int len) throws IOException
	{
	    int nRead = -1;
	    int toRead = len;
	    int nextOff = off;
	    while (nRead < len)
	    {
		int subRead = 0;
		if (pending != null)
		{
		    subRead = pending.read(cAr, nextOff, toRead);
		}
		if (subRead > 0)
		{
		    nextOff += subRead;
		    toRead -= subRead;
		    if (nRead == -1)
		    {
			nRead = 0;
		    }
		    nRead += subRead;
		}
		if (toRead > 0)
		{
		    // Reads after the carried bytes, so a split character is completed by the new bytes.
		    int charsRead = source.read(buffer, carried, buffer.length - carried);
		    if (charsRead <= 0)
		    {
			break;
		    }
		    ByteBuffer bytes = ByteBuffer.wrap(buffer, 0, carried + charsRead);
		    // Capacity is the byte count times the decoder's maximum chars per byte, rounded up,
		    // plus one; for 16384 bytes at 1.0 this gives 16385.
		    CharBuffer chars = CharBuffer.allocate((int) Math.ceil((carried + charsRead)
			    * (double) decoder.maxCharsPerByte()) + 1);
		    // Passing false for end of input leaves an incomplete trailing sequence undecoded, and
		    // the next two lines move it to the front of buffer.
		    decoder.decode(bytes, chars, false);
		    carried = bytes.remaining();
		    System.arraycopy(buffer, bytes.position(), buffer, 0, carried);
		    chars.flip();
		    String s = chars.toString();
		    pending = new StringReader(s);
		}
	    }
	    return nRead;
	}

	public void close() throws IOException
	{
	    if (pending != null)
	    {
		pending.close();
	    }
	    pending = null;
	    super.close();
	}
    }

    BufferedReader openReader(String path) throws FileNotFoundException,
	    IOException
    {
	BufferedReader in;

	if ((options & ZIPPED_INPUT) == ZIPPED_INPUT)
	{
	    ZipInputStream zipInputStream = new ZipInputStream(
		    new BufferedInputStream(new FileInputStream(new File(
			    path))));
	    // Only the first entry of the archive is read.
	    zipInputStream.getNextEntry();
	    in = new BufferedReader(new ChunkedStringInputReader(
		    zipInputStream));
	}
	else
	{
	    in = new BufferedReader(new FileReader(new File(path)));
	}
	return in;
    }

    BufferedWriter openWriter(String path) throws IOException
    {
	BufferedWriter out;

	if ((options & ZIPPED_OUTPUT) == ZIPPED_OUTPUT)
	{
	    File file = new File(path);
	    ZipOutputStream zipOutputStream = new ZipOutputStream(
		    new FileOutputStream(file));
	    // The archive holds one entry named after the last component of the path.
	    zipOutputStream.putNextEntry(new ZipEntry(file.getName()));
	    out = new BufferedWriter(new OutputStreamWriter(zipOutputStream));
	}
	else
	{
	    out = new BufferedWriter(new FileWriter(new File(path)));
	}
	return out;
    }

    /**
     * Both slash kinds are first mapped to the platform separator. For example, "a/b/c.txt" gives
     * "a" plus separator plus "b", "c.txt" gives ".", and "/x" gives an empty string.
     */
    public static String parentPath(String path)
    {
	String modified = path.replace('\\', File.separatorChar).replace(
		'/', File.separatorChar);
	int lastIndex = modified.lastIndexOf(File.separatorChar);
	String parent;
	if (lastIndex < 0)
	{
	    parent = ".";
	}
	else
	{
	    parent = modified.substring(0, lastIndex);
	}
	return parent;
    }

    /**
     * Returns child unchanged when parent is null or child is absolute, and otherwise joins them;
     * for example, on Unix "dir" and "x.txt" give "dir/x.txt".
     */
    private static String resolvePath(String parent, String child)
    {
	String result;

	if (parent != null)
	{
	    // Skip resolution if child is absolute
	    File childFile = new File(child);

	    if (childFile.isAbsolute())
	    {
		result = child;
	    }
	    else
	    {
		result = (new StringBuffer()).append(parent).append(
			File.separatorChar).append(child).toString();
	    }
	}
	else
	{
	    result = child;
	}
	return result;
    }

    public FileResources()
    {
	this(NONE);
    }

    public FileResources(int optionsIn)
    {
	options = optionsIn;
    }

    /**
     * Each line read gets a '\n' appended, so non-empty results end with '\n'. Reading stops once
     * the reader is no longer ready or reaches end of input.
     */
    public String readText(String parent, String relativePath)
	    throws NdResourceException
    {
	BufferedReader in = null;

	try
	{
	    in = openReader(resolvePath(parent, relativePath));
	    StringBuffer buffer = new StringBuffer();
	    String line = null;
	    while (in.ready() && ((line = in.readLine()) != null))
	    {
		buffer.append(line);
		buffer.append('\n');
	    }
	    return buffer.toString();
	}
	catch (Exception e)
	{
	    throw new NdResourceException(
		    ResourceStore.readingFromMessage(relativePath), e);
	}
	finally
	{
	    if (in != null)
	    {
		try
		{
		    in.close();
		}
		catch (Exception e)
		{
		    throw new NdResourceException(
			    ResourceStore
				    .closingDuringReadingMessage(relativePath),
			    e);
		}
	    }
	}
    }

    public String readText(String path) throws NdResourceException
    {
	return readText(null, path);
    }

    /**
     * The test is on the platform separator, not on newline: on a "\n" platform the text is
     * returned as is. Otherwise each '\n' becomes newline, so "a\nb" with "\r\n" gives "a\r\nb".
     */
    static String convertNewlines(String text, String newline)
    {
	if (LINE_SEPARATOR.equals("\n"))
	{
	    return text;
	}
	else
	{
	    StringBuffer buffer = new StringBuffer();
	    for (int i = 0; i < text.length(); ++i)
	    {
		char c = text.charAt(i);
		if (c == '\n')
		{
		    buffer.append(newline);
		}
		else
		{
		    buffer.append(c);
		}
	    }
	    return buffer.toString();
	}
    }

    public void writeText(String parent, String relativePath, String source)
	    throws NdResourceException
    {
	BufferedWriter out = null;
	try
	{
	    String path = resolvePath(parent, relativePath);
	    // Text is written with the platform line separator in place of '\n'.
	    String text = convertNewlines(source, LINE_SEPARATOR);
	    out = openWriter(path);
	    out.write(text);
	}
	catch (Exception e)
	{
	    throw new NdResourceException(ResourceStore
		    .writingToMessage(relativePath), e);
	}
	finally
	{
	    if (out != null)
	    {
		try
		{
		    out.close();
		}
		catch (Exception e)
		{
		    throw new NdResourceException(ResourceStore
			    .closingDuringWritingMessage(relativePath), e);
		}
	    }
	}
    }

    public void writeText(String path, String source)
	    throws NdResourceException
    {
	writeText(null, path, source);
    }

    /**
     * Lines are returned in file order, without terminators, under the same ready check as
     * readText.
     */
    public String[] readLines(String parent, String relativePath)
	    throws NdResourceException
    {
	BufferedReader in = null;
	Vector collector = new Vector();
	String[] result;
	try
	{
	    in = openReader(resolvePath(parent, relativePath));
	    String line = null;
	    while (in.ready() && ((line = in.readLine()) != null))
	    {
		collector.addElement(line);
	    }
	    result = new String[collector.size()];
	    collector.copyInto(result);
	}
	catch (Exception e)
	{
	    throw new NdResourceException(ResourceStore
		    .readingFromMessage(relativePath), e);
	}
	finally
	{
	    if (in != null)
	    {
		try
		{
		    in.close();
		}
		catch (Exception e)
		{
		    throw new NdResourceException(ResourceStore
			    .closingDuringReadingMessage(relativePath), e);
		}
	    }
	}
	return result;
    }

    public String[] readLines(String path) throws NdResourceException
    {
	return readLines(null, path);
    }

    public void writeLines(String parent, String relativePath, String[] lines)
	    throws NdResourceException
    {
	BufferedWriter out = null;
	try
	{
	    out = openWriter(resolvePath(parent, relativePath));
	    // newLine writes the platform line separator after every line, including the last.
	    for (int i = 0; i < lines.length; ++i)
	    {
		out.write(lines[i], 0, lines[i].length());
		out.newLine();
	    }
	}
	catch (Exception e)
	{
	    throw new NdResourceException(ResourceStore
		    .writingToMessage(relativePath), e);
	}
	finally
	{
	    if (out != null)
	    {
		try
		{
		    out.close();
		}
		catch (Exception e)
		{
		    throw new NdResourceException(ResourceStore
			    .closingDuringWritingMessage(relativePath), e);
		}
	    }
	}
    }

    public void writeLines(String path, String[] lines)
	    throws NdResourceException
    {
	writeLines(null, path, lines);
    }

    /**
     * Option bits for the constructor, combinable with bitwise or.
     */
    public static final int NONE = 0;

    public static final int ZIPPED_INPUT = 1;

    public static final int ZIPPED_OUTPUT = 2;
}
