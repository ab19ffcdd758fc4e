package COM.zenvenix.engines.rules;

/**
 * An interface for Advisor external primitive type descriptors.
 */
public interface NdAdvisorExternalPrimitiveType {

  /**
   * Name under which the primitive type is known to the advisor.
   */
  public String getTypeName();
  
}
