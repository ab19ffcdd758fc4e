/*
 * Supplies Java class specifications read from and written to a URL, with plain or zip-compressed
 * I/O. The compression type picks which URL reader and writer are installed. The constructors that
 * take a location or a URL load it at once.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdCompressibleResourceAttributes;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.UrlResourceWriter;
import COM.zenvenix.engines.rules.UrlResourceReader;
import COM.zenvenix.engines.rules.UrlTextIO;
import COM.zenvenix.engines.rules.UrlResource;
import COM.zenvenix.util.NdBaseObject;

import java.net.URL;

////////////////////////////////////////////////////////////////////////
///
/// NdURLJavaClassProviderResource.java
///  -- a resource providing Java class specifications read from
///     a URL, optionally zip compressed
///
////////////////////////////////////////////////////////////////////////
public class NdURLJavaClassProviderResource
   extends NdDefJavaClassProviderResource
   implements           UrlResource, NdCompressibleResourceAttributes
{
   // - Data
   private String compressionType = "None";

   // -- Constructors/Destructors
   public NdURLJavaClassProviderResource()
   {
      super();
      setReader(new UrlResourceReader());
      setWriter(new UrlResourceWriter());
   }

   public NdURLJavaClassProviderResource(
                String            location)  throws          NdResourceException
   {
      this();
      // Loads with the uncompressed reader set up by this(), because compression can only be set
      // after construction.
      load(null, location);
   }

   public NdURLJavaClassProviderResource(
                URL               url)  throws               NdResourceException
   {
      this();
      // The URL is loaded through its string form, following the same path as the string
      // constructor.
      load(null, url.toString());
   }

   // -- Operations
   public URL getBaseURL()  throws            NdResourceException
   {
      // The base URL is derived from the location given to load; a failure surfaces as an
      // NdResourceException.
      return UrlTextIO.extractBaseUrl(getLocation());
   }

   public void setCompressionType(String newCompressionType)
   {
      // An unchanged type leaves the installed reader and writer in place.
      if (!compressionType.equals(newCompressionType)) {
         compressionType = newCompressionType;
         if (compressionType.equals("None")) {
            setReader(new UrlResourceReader());
            setWriter(new UrlResourceWriter());
         } else {
            // Anything other than None must be Zip, which switches both the reader and the writer
            // to the variants built with argument 3.
            NdBaseObject.assert_(compressionType.equals("Zip"));
            setReader(new UrlResourceReader(3));
            setWriter(new UrlResourceWriter(3));
         }
      }
   }

   public String getCompressionType()
   {
      return compressionType;
   }
}
