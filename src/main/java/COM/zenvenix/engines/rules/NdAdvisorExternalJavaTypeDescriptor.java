package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdExternalJavaType;

import java.util.Hashtable;

/** 
 * Describes a Java class that is mapped to an advisor type. Instances are
 * created through a cache that holds onto them permanently.
 */
public class NdAdvisorExternalJavaTypeDescriptor 
  extends NdExternalTypeDescriptor 
  implements NdExternalJavaType {

    /**
    Map java classes to descriptors in order to avoid re-creating descriptors
    for the same java class.
    */
    private final static Hashtable descriptorCache = new Hashtable();

    /**
     * These fields have no initializers, so the values set while the DESC_ constants below are
     * built are kept. Giving them initializers would reset them after those constants.
     * descriptorCache must stay declared above the constants because createInstance reads it.
     */
    static Class objectClass;       // java.lang.Object
    static Class dateClass;         // java.util.Date
    static Class bigDecimalClass;   // java.math.BigDecimal

  // The class that creates instances implementing NdExternalJavaType
  static Class javaClassProviderClass;

    /**
     *  Static descriptor for java.lang.Object.
     */
    public static final NdAdvisorExternalJavaTypeDescriptor DESC_OBJECT = 
      (NdAdvisorExternalJavaTypeDescriptor)createInstance 
        (objectClass != null ? objectClass : 
                      (objectClass = loadClass("java.lang.Object")));
    
    /**
     *  Static descriptor for java.util.Date.
     */
    public static final NdAdvisorExternalJavaTypeDescriptor DESC_JAVA_DATE = 
      (NdAdvisorExternalJavaTypeDescriptor)createInstance 
        (dateClass != null ? dateClass : 
        (dateClass = loadClass("java.util.Date")));
    
    /**
     *  Static descriptor for java.math.BigDecimal.
     */
    public static final NdAdvisorExternalJavaTypeDescriptor 
      DESC_JAVA_BIG_DECIMAL = (NdAdvisorExternalJavaTypeDescriptor)createInstance 
        (bigDecimalClass != null ? bigDecimalClass : 
        (bigDecimalClass = loadClass("java.math.BigDecimal")));

  /**
   * Only createInstance constructs descriptors. The provider class is loaded on first construction
   * and reused afterwards.
   */
  private  NdAdvisorExternalJavaTypeDescriptor (Class javaclass) {
    super
      (javaClassProviderClass != null ? javaClassProviderClass :
        (javaClassProviderClass =
          loadClass ("COM.zenvenix.objects.java.NdExternalJavaClassProvider")),
      javaclass);
  }

  /**
  Factory method for NdExternalJavaTypeDescriptors. Returns instances from an internal 
  instance cache, instanciates new ones if need be.
  */
  public synchronized static NdExternalTypeDescriptor
                                createInstance (Class javaclass) {
    // The cache is checked first. A primitive descriptor is used only if it reports exactly the
    // requested class; otherwise a plain descriptor is built. Being synchronized keeps the get/put
    // pair atomic. A null class throws NullPointerException from Hashtable.
    NdExternalTypeDescriptor instance = null;
    if ((instance = 
                      (NdExternalTypeDescriptor)descriptorCache.get 
                                                            (javaclass)) != null) {
      // Return the cached value
      return instance;
    } else 
    if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType 
                                              (javaclass)) {
      // Use the primitive type descriptor instead...
      NdExternalJavaType delegate =
              NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor 
                                                              (javaclass);
      // Return the delegate if it describes the java class correctly
      if (delegate.getJavaClass().equals (javaclass)) {
       instance = (NdExternalTypeDescriptor)delegate;
      }
    }
    if (instance == null) {
      instance = new NdAdvisorExternalJavaTypeDescriptor (javaclass);
    }
    // Whichever descriptor was chosen is cached, so later calls for the same class return the same
    // instance. Entries are never removed here.
    descriptorCache.put (javaclass, instance);
    return instance;
  }

  public String getClassProviderName() {
    return "Java";
  }

  /**
   * Gets the name of the type described by the given wrapper.
   * @return The name of the type represented by this type descriptor.
   */
  public String getTypeName() {
    return getJavaClass().getName();
  }
  
  /**
   * Gets the Java class that this descripor describes
   * @return The Java class described by this type descriptor.
   */
  public Class getJavaClass() {
    // The native descriptor is the Class given to the constructor.
    return (Class)getNativeTypeDescriptor();
  }

  /**
   * Turns the checked exception into an Error so this can be called from field initializers and
   * super(...) arguments.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

}
