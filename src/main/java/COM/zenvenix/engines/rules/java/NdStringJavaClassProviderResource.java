/*
 * Supplies Java class specifications read from an in-memory array of strings, loaded once in the
 * constructor. The reader and writer are installed before load is called, because loading goes
 * through the reader; writes use a file writer.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.FileResourceWriter;
import COM.zenvenix.engines.rules.StringArrayResourceReader;

////////////////////////////////////////////////////////////////////////
///
/// NdStringJavaClassProviderResource.java
///  -- a resource providing Java class specifications read from
///     an array of strings
///
////////////////////////////////////////////////////////////////////////
public class                  NdStringJavaClassProviderResource
   extends                    NdDefJavaClassProviderResource
{
   // -- Constructors/Destructors
   public NdStringJavaClassProviderResource(
                String[]            source)     throws             NdResourceException
   {
      setReader(new StringArrayResourceReader(source));
      setWriter(new FileResourceWriter());
      load(null, null);
   }

}
