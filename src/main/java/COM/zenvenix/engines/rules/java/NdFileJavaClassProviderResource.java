/*
 * Supplies Java class specifications read from and written to a file location, with plain or
 * zip-compressed I/O. The compression type decides which file reader and writer are installed, and
 * the constructors that take a location load it right away.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdCompressibleResourceAttributes;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.FileResourceReader;
import COM.zenvenix.engines.rules.FileResourceWriter;
import COM.zenvenix.engines.rules.FileBacked;
import COM.zenvenix.engines.rules.FileResources;
import COM.zenvenix.util.NdBaseObject;

import java.io.File;

////////////////////////////////////////////////////////////////////////
///
/// NdFileJavaClassProviderResource.java
///  -- a resource providing Java class specifications read from
///     a file path, optionally zip compressed
///
////////////////////////////////////////////////////////////////////////
public class NdFileJavaClassProviderResource
   extends NdDefJavaClassProviderResource
   implements           FileBacked, NdCompressibleResourceAttributes
{
   // - Data
   private String compressionType = "None";

   // -- Constructors/Destructors
   public NdFileJavaClassProviderResource()
   {
      super();
      setReader(new FileResourceReader());
      setWriter(new FileResourceWriter());
   }

   public NdFileJavaClassProviderResource(
                String            location)  throws          NdResourceException
   {
      this();
      // Loading happens here with the uncompressed reader installed by this(), because the
      // compression type can only be changed after construction.
      load(null, location);
   }

   public NdFileJavaClassProviderResource(
         File            pathFile)  throws          NdResourceException
   {
      this();
      load(null, pathFile.getPath());
   }

   // -- Operations
   public String getPath()
   {
      // Returns the parent path of the loaded location.
      return FileResources.parentPath(getLocation());
   }

   public void setCompressionType(String newCompressionType)
   {
      // Setting the current type again does nothing, so the installed reader and writer are kept.
      if (!compressionType.equals(newCompressionType)) {
         compressionType = newCompressionType;
         if (compressionType.equals("None")) {
            setReader(new FileResourceReader());
            setWriter(new FileResourceWriter());
         } else {
            // Any value other than None must be Zip; the field is already updated when this
            // assertion runs.
            NdBaseObject.assert_(compressionType.equals("Zip"));
            // Zip replaces the plain reader and writer with the file reader and writer built with
            // argument 3.
            setReader(new FileResourceReader(3));
            setWriter(new FileResourceWriter(3));
         }
      }
   }

   public String getCompressionType()
   {
      return compressionType;
   }
}
