/*
 * Describes an advisor type by its name. The rule agent class is the provider, the type name is
 * the native descriptor, and NdObject is the Java class for every such type. The static getters
 * return a new descriptor only when the agent knows the class; otherwise they return null.
 * Descriptors are equal when their type names match.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdExternalJavaType;

/** 
 *  Describes an advisor class to the advisor.
 */
public class NdAdvisorInternalTypeDescriptor 
  extends NdExternalTypeDescriptor implements NdExternalJavaType {

  static Class ruleAgentClass;
  static Class ndObjectClass;
  
  /**
   * The rule agent class is loaded once and kept in the static field.
   */
  private  NdAdvisorInternalTypeDescriptor (NdType c) {
    super
      (ruleAgentClass != null ? ruleAgentClass :
        (ruleAgentClass =
          loadClass ("COM.zenvenix.engines.rules.NdRuleAgent")),
    c.getName());
  }

  protected String getClassProviderName() {
    return "";
  }

  public String getTypeName() {
    return getNdTypeName();
  }
  
  /**
   * gets the type name of this class.
   *
   * @return  type name
   */
  public String getNdTypeName() {
    return (String)getNativeTypeDescriptor();
  }
  
  public static NdAdvisorInternalTypeDescriptor 
    getAdvisorInternalTypeDescriptor(NdRuleAgent agent, String advisorClass) {
    NdAdvisorInternalTypeDescriptor ndAic = null;
    // A new descriptor is built on each call; none is cached.
    NdClass advClass = agent.lookupClass(advisorClass);
    if (advClass != null) {
      ndAic = new NdAdvisorInternalTypeDescriptor(advClass);
    }
    return ndAic;
  }
  
  public static NdAdvisorInternalTypeDescriptor 
                      getAdvisorInternalTypeDescriptor(NdRuleAgent  agent, 
                                                       NdType c) {
    return getAdvisorInternalTypeDescriptor(agent, c.getName());
  }
  public boolean equals (Object object) {
    boolean result = false;
    // Only the type name is compared, so descriptors built by separate calls for the same class
    // are equal.
    if (object != null && object instanceof NdAdvisorInternalTypeDescriptor) {
      NdAdvisorInternalTypeDescriptor otherNaic = 
        (NdAdvisorInternalTypeDescriptor)object;
      result = (getNdTypeName().equals(otherNaic.getNdTypeName()));
    }
    return result;
  }
  
  public Class getJavaClass() {
    // Every advisor type maps to NdObject, which is loaded on first use.
    if (ndObjectClass != null) {
      return ndObjectClass;
    } else {
      ndObjectClass = loadClass("COM.zenvenix.engines.rules.NdObject");
      return ndObjectClass;
    }
    
  }
  
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      // A missing class is raised as NoClassDefFoundError, so callers need not handle a checked
      // exception.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
