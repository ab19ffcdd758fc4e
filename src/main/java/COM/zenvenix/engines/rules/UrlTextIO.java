/*
 * Reads and writes whole text resources addressed by URL, with an optional zip layer chosen by the
 * flags field: bit 1 unzips on read and bit 2 zips on write. readText and readLines go through
 * openReader, while writeText and writeLines go through openWriter. Each of the four wraps
 * failures from its try block in NdResourceException and closes its stream in finally. When a
 * connection rejects output with UnknownServiceException and the URL is a file with no host,
 * writing falls back to FileResources with the same flags. extractBaseUrl derives a directory URL
 * ending in a slash.
 */
package COM.zenvenix.engines.rules;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

//======================================================================
// URL Text IO - reads and writes text, optionally zipped
//======================================================================

public class UrlTextIO
{
  //--------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------

  private int flags;

  //--------------------------------------------------------------------
  // URL error message
  //--------------------------------------------------------------------

  static String urlErrorMessage(
    URL     baseUrl,
    String  relativeName)
  {
    // Joins base and relative name with a slash, so a base whose text already ends in a slash
    // shows a doubled slash in the message.
    return NdStrings.getFormatted(
      "ExceptionCreatingURLFor",
      baseUrl + "/" + relativeName);
  }
  
  //--------------------------------------------------------------------
  // Open reader for URL (flag 1: unzip)
  //--------------------------------------------------------------------

  BufferedReader openReader(URL url)
    throws
      FileNotFoundException,
      IOException
  {
    // Only bit 1 matters here, so flags 3 unzips on read and also zips on write.
    if ((flags & 1) == 1)
    {
      ZipInputStream inStream =
      new ZipInputStream(url.openStream());
  
      // Positions the stream at the first entry and discards the returned entry, so only that
      // entry's contents are read and later entries are ignored.
      inStream.getNextEntry();
  
      return
        new BufferedReader(
          new FileResources.
            ChunkedStringInputReader(inStream));
    }

    // No charset is given, so InputStreamReader decodes with the platform default.
    return
      new BufferedReader(
        new InputStreamReader(url.openStream()));
  }
  
  //--------------------------------------------------------------------
  // Open writer for URL (flag 2: zip)
  //--------------------------------------------------------------------

  BufferedWriter openWriter(URL url)
    throws
      IOException
  {
    URLConnection connection = url.openConnection();
    // Output must be enabled before getOutputStream is called; protocols whose connection has no
    // output support, such as file URLs, throw UnknownServiceException from getOutputStream, which
    // the write methods catch.
    connection.setDoOutput(true);

    if ((flags & 2) == 2)
    {
      ZipOutputStream outStream =
        new ZipOutputStream(
          connection
            .getOutputStream());

      // The single entry is named after the URL's file part, which includes the whole path and any
      // query string.
      outStream.putNextEntry(new ZipEntry(url.getFile()));

      // OutputStreamWriter is given no charset, so text is encoded with the platform default on
      // both branches.
      return new BufferedWriter(new OutputStreamWriter(outStream));
    }

    return
      new BufferedWriter(
        new OutputStreamWriter(
          connection
            .getOutputStream()));
  }

  //--------------------------------------------------------------------
  // Extract base
  //--------------------------------------------------------------------

  public static URL extractBaseUrl(String url)
    throws
      NdResourceException
  {
    try
    {
      // A malformed string fails here and is reported through the catch below as
      // NdResourceException.
      URL actualFile = new URL(url);

      String protocol = actualFile.getProtocol();
      String host     = actualFile.getHost();
      // getPort returns -1 when the URL names no port, which selects the form without a port
      // further down.
      int    port     = actualFile.getPort();
      String path     = actualFile.getFile();

      // The leading slash is removed before parentPath, and the result has backslashes turned into
      // forward slashes.
      if (path.startsWith("/"))
        path = path.substring(1, path.length());

      path =
      FileResources.parentPath(path)
        .replace('\\', '/');

      // Only protocol, host, port and path are reassembled, so user info and fragment never reach
      // the result, which always ends in a slash and is just the root when the path is empty.
      if (port >= 0)
        return new URL(
          protocol + "://" + host + ":" + port +
          ((path != null && path.length() > 0) ?
            "/" + path + "/"
            :
            "/"));
      return
        new URL(
          protocol + "://" + host +
          ((path != null && path.length() > 0) ?
            "/" + path + "/"
            :
            "/"));
    }
    catch (Exception e)
    {
      // Any failure, whether in parsing, parentPath or rebuilding, is wrapped with the original
      // string in the message and the cause kept.
      throw
        new NdResourceException(
          NdStrings.getFormatted(
            "CouldNotExtractBaseURLFrom",
            url),
          e);
    }
  }
  
  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------

  public UrlTextIO()
  {
    // Flags 0 means plain text in both directions.
    this(0);
  }
  
  //--------------------------------------------------------------------
  // Constructor with flags
  //--------------------------------------------------------------------

  public UrlTextIO(int flags)
  {
    // The flags are also passed on to FileResources when a write falls back to the local file
    // path.
    this.flags = flags;
  }

  //--------------------------------------------------------------------
  // Read text
  //--------------------------------------------------------------------

  public String
    readText(
      URL url)
    throws
      NdResourceException
  {
    String result = null;
    BufferedReader reader = null;
    try
    {
      reader = openReader(url);

      // Read the lines
      String line;
      StringBuffer buffer =
        new StringBuffer();

      // readLine drops each line terminator, so CRLF input comes back with plain newlines.
      while ((line=reader.readLine()) != null)
      {
        buffer.append(line);
        // Every line, the last included, gets exactly one newline; an empty resource yields an
        // empty string.
        buffer.append('\n');
      }

      result = buffer.toString();
    }
    catch (Exception e)
    {
      // Any read failure, including one raised inside openReader, is wrapped with the URL and
      // cause, so the method never returns null.
      throw
        new NdResourceException(
          NdStrings.getFormatted(
            "ExceptionReadingFrom",
            url),
          e);
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (Exception e)
        {
          // An exception thrown while closing replaces any exception already propagating from the
          // try or catch block.
          throw
            new NdResourceException(
              ResourceStore.closingDuringReadingMessage(url.toString()),
              e);
        }
      }
    }

    return result;
  }

  //--------------------------------------------------------------------
  // Write file
  //--------------------------------------------------------------------

  public void
    writeText(
      URL    url,
      String text)
    throws
      NdResourceException
  {
    BufferedWriter writer = null;
    try
    {
      // Line endings are turned into CRLF before writing through the connection; the fallback
      // below hands FileResources the original text instead.
      String fixedText = FileResources.convertNewlines(text, "\r\n");

      writer = openWriter(url);

      writer.write(
        fixedText,
        0,
        fixedText.length());
    }
    catch (UnknownServiceException e)
    {
      // Only a file URL with an empty host falls back, using url.getFile() as the path; any other
      // protocol that cannot take output is reported as a write failure.
      if (url.getProtocol().equals("file") &&
          url.getHost().length() == 0)
        new FileResources(flags)
          .writeText(url.getFile(), text);
      else
        throw
          new NdResourceException(
            ResourceStore.writingToMessage(url.toString()),
            e);
    }
    catch (Exception e)
    {
      throw
        new NdResourceException(
          ResourceStore.writingToMessage(url.toString()),
          e);
    }
    finally
    {
      // Closing flushes the buffered text and, in zip mode, finishes the archive, so the output is
      // only complete once this succeeds.
      if (     writer != null)
      {
        try { writer.close();}
        catch (Exception e)
        {
          throw new NdResourceException(ResourceStore.closingDuringWritingMessage(url.toString()), e);
        }
      }
    }
  }

  //--------------------------------------------------------------------
  // Read lines
  //--------------------------------------------------------------------

  public String[]
    readLines(
      URL url)
    throws
      NdResourceException
  {
    String line;
    Vector       vector = new Vector();
    BufferedReader reader = null;
    try
    {
      reader = openReader(url);

      // Each line is trimmed, so leading and trailing whitespace such as indentation is lost,
      // while blank lines remain as empty strings.
      while ((line=reader.readLine()) != null)
        vector.addElement(line.trim());

      String[] lines = new String[vector.size()];

      // The vector's elements are copied into an array sized to match, so the result has one
      // element per line read.
      vector.copyInto(lines);

      // The array is returned only after the finally block has closed the reader.
      return lines;
    }
    catch (Exception e)
    {
      throw
        new NdResourceException(
          ResourceStore.readingFromMessage(url.toString()),
          e);
    }
    finally
    {
      if (reader != null)
      {
        try{reader.close();}
        catch (Exception e)
        {
          throw new NdResourceException(ResourceStore.closingDuringReadingMessage(url.toString()), e);
        }
      }
    }
  }
  
  //--------------------------------------------------------------------
  // Write file by lines, inserting a "\r\n" after each line
  //--------------------------------------------------------------------

  public void
    writeLines(
      URL      url,
      String[] lines)
    throws
      NdResourceException
  {
    BufferedWriter writer = null;
    try
    {
      writer = openWriter(url);

      // Each line, the last included, is followed by CRLF; for example, lines a and b produce a,
      // CRLF, b, CRLF. Line endings inside the strings are written unchanged.
      for (int i=0; i<lines.length; i++)
      {
        writer.write(lines[i], 0, lines[i].length());
        writer.write("\r\n", 0, 2);
      }
    }
    catch (UnknownServiceException e)
    {
      // Same fallback as writeText, passing the lines as given to FileResources.
      if (url.getProtocol().equals("file") &&
          url.getHost().length() == 0)
        new FileResources(flags)
          .writeLines(url.getFile(), lines);
      else
        throw
          new NdResourceException(
            ResourceStore.writingToMessage(url.toString()),
            e);
    }
    catch (Exception e)
    {
      throw
        new NdResourceException(
          ResourceStore.writingToMessage(url.toString()),
          e);
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          // Closing flushes the buffer and ends the zip entry, so a failure here means the lines
          // may not all have been written.
          writer.close();
        }
        catch (Exception e)
        {
          throw
            new NdResourceException(
              ResourceStore.closingDuringWritingMessage(url.toString()),
              e);
        }
      }
    }
  }
}
