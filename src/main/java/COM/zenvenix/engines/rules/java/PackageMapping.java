package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.ResourceWriterBase;

/**
  Mapping settings of one package, stored in a resource section
  named after the package.
  */
public class PackageMapping implements Cloneable
{
  /**
   * Every internal package name starts with this, and getDisplayPackageName strips it by length.
   */
  private static final String PREFIX = "NdCustomPackage.";
  private static final String DEFAULT_MAPPING_CONVENTION_KEY =
    "defaultMappingConvention";
  /**
   * Used in place of the empty name of the unnamed package, so its section name is more than the
   * bare prefix.
   */
  static final String UNNAMED_PACKAGE = "<UnnamedPackage>";

  private String packageName;
  private int mappingConvention;

  private void resetMappingConvention()
  {
    // 0 means "no convention set", as tested by hasMappingConvention.
    mappingConvention = 0;
  }

  static String toInternalName(String packageNameIn)
  {
    StringBuffer buf = new StringBuffer(PREFIX);
    String name;
    
    // "java.util" gives "NdCustomPackage.java.util" and "" gives
    // "NdCustomPackage.<UnnamedPackage>". A null name throws NullPointerException.
    if (packageNameIn.equals(""))
    {
      name = UNNAMED_PACKAGE;
    }  
    else
    {
      name = packageNameIn;
    }  
    buf.append(name);    
    return buf.toString();
  }
  
// ----------------------constructors------------------------------------------------

  PackageMapping(String packageNameIn)
  {
    resetMappingConvention();
    packageName = packageNameIn;
  }

  void setPackageName(String packageNameIn)
  {
    packageName = packageNameIn;
  }

  /**
    Method used when the resource is constructed.
    @param ndrr <tt>NdDefResourceReader</tt> object.
    @exception NdResourceException Exception when dealing with external resources.
    */
  synchronized void loadMappingConvention(NdDefResourceReader ndrr)
    throws NdResourceException
  {
    // Section is the full internal name. The key must match the one written by save.
    String signature = getPackageName();

    mappingConvention = 
      NdAdvisorExternalJavaClassProvider.getDefaultMappingConventionValue(
      ndrr.getRequiredValue(signature, DEFAULT_MAPPING_CONVENTION_KEY));
  }

  /**
    Save the contents of the object to the resource section
    named by the packageName.  This must match the code which
    loads the package from the resource.
    @param w <tt>ResourceWriterBase</tt> object.
    @exception NdResourceException Exception when dealing with external resources.
    */
  void save(ResourceWriterBase w)  throws NdResourceException
  {
    String fullPackageName = getPackageName();

    // Section and key must match what loadMappingConvention reads.
    w.addSection(fullPackageName);
    w.addKeyValue(fullPackageName, DEFAULT_MAPPING_CONVENTION_KEY,
      NdAdvisorExternalJavaClassProvider.getDefaultMappingConventionName(
        mappingConvention));
  }

  public Object clone()
  {
    try
    {
      // Shallow copy is enough, since the fields are an immutable String and an int.
      return (PackageMapping) super.clone();
    }
    catch (CloneNotSupportedException ex)
    {
      // Unreachable while the class implements Cloneable.
      throw new InternalError(ex.toString());
    }
  }

  public String getPackageName()
  {
    return packageName;
  }

  /**
    Display name for package mappings, which is just the same thing
    except without the prefix.
    @return <tt>String</tt> value.
    */  
  public String getDisplayPackageName()
  {
    // Requires packageName to start with PREFIX. A shorter name throws
    // StringIndexOutOfBoundsException.
    String ret = packageName.substring(PREFIX.length());

    if (ret.equals(UNNAMED_PACKAGE))
    {
      ret = "";
    }  
    return ret;
  }
  
  /**
    Returns true if a mapping convention is set.
    @return <tt>boolean</tt> value.
    */
  public boolean hasMappingConvention()
  {
    boolean ret = false;
    
    if (mappingConvention != 0)
    {
      ret = true;
    }  
    return ret;
  }

  /**
    Get default naming convention for all methods in a package.
    @return <tt>int</tt> value.
    */  
  public int getMappingConvention()
  {
    return mappingConvention;
  }
  
  public synchronized void setMappingConvention(int mappingConventionIn)
  {
    mappingConvention = mappingConventionIn;
  }  
}
