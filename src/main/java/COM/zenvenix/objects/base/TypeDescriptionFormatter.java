package COM.zenvenix.objects.base;

/**
 * A simple helper class which produces human readable output for external class
 * type descriptions.
 *
 */
public class TypeDescriptionFormatter
{

  /**
   * Returns the name of the class provider of the type.
   */
  static public String getProviderName (NdExternalTypeDescriptor descriptor)
  {
    return descriptor.getClassProviderName ();
  }
  
  /**
   * Get just the type name, not including the provider...
   */
  static public String getTypeName (NdExternalTypeDescriptor descriptor)
  {
    return descriptor.getTypeName ();
  }
  
  /**
   * The format is "provider:type". A collection adds the contained type, and then the key type if
   * there is one, each described recursively in parentheses, giving "p:T <CollectionOf> (p:E)
   * <KeyedBy> (p:K)".
   */
  static public String describeType (NdExternalTypeDescriptor descriptor)
  {
    StringBuffer buf = new StringBuffer (getProviderName(descriptor));
    
    buf.append (":");
    
    buf.append (getTypeName(descriptor));
    
    if (descriptor instanceof NdExternalCollectionTypeDescriptor)
      {
	NdExternalCollectionTypeDescriptor cd =
	  (NdExternalCollectionTypeDescriptor)descriptor;
	
	NdExternalTypeDescriptor m = cd.getContainedTypeDescriptor();
	
	buf.append (" ");
	buf.append (NdStrings.getString ("CollectionOf"));
	buf.append (" (");
	buf.append (describeType(m));
	buf.append (")");
	
	m = cd.getKeyTypeDescriptor();
	
	// A collection without a key type returns null here and gets no key part.
	if (m != null)
	  {
	    buf.append (" ");
	    buf.append (NdStrings.getString ("KeyedBy"));
	    buf.append (" (");
	    buf.append (describeType(m));
	    buf.append (")");
	  }
      }
    
    return buf.toString();
  }
  
  /**
   * Joins the source and destination descriptions as "source -> destination".
   */
  static public String describeConversion (NdExternalTypeConversionDescriptor conversion)
  {
    StringBuffer buf = new StringBuffer (describeType(conversion.getSourceType()));
    
    buf.append (" -> ");
    
    buf.append (describeType(conversion.getDestinationType()));
    
    return buf.toString();
  }
};
