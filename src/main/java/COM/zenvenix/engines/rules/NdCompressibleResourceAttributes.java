/*
 * Declares a property name and two value strings for a resource's compression type, plus its
 * setter and getter.
 */
package COM.zenvenix.engines.rules;

public interface NdCompressibleResourceAttributes {
  static final String COMPRESSION_TYPE_PROPERTY_NAME = "compressionType";
  static final String COMPRESSION_TYPE_NONE = "None";
  static final String COMPRESSION_TYPE_ZIP = "Zip";
  
  public void setCompressionType(String compressionType);
  public String getCompressionType();
    
}
