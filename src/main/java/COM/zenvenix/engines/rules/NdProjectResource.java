package COM.zenvenix.engines.rules;

/**
 * The root resource for a project.
 */
public interface NdProjectResource extends NdResource
{

  /**
   * Returns the name of the rule agent class.
   */
  String getRuleAgentClassName();

  /**
   * Returns the resources of the project.
   */
  NdResource[] getResources();

  /**
   * Sets the name of the rule agent class for this project.
   */
  void setRuleAgentClassName(String name);

  /**
   * Adds a new resource to the project.
   */
  void addResource(NdResource resource);

  /**
   * Removes a resource from the project.
   */
  void removeResource(NdResource resource);

  /**
   * Returns the name of the project language.
   */
  String getLanguageName();

  /**
   * Sets the name of the project language.
   */
  void setLanguageName(String name);

  /**
   * Returns the name of the project country.
   */
  String getCountryName();

  /**
   * Sets the name of the project country.
   */
  void setCountryName(String name);

  /**
   * Returns the locale variant name of the project.
   */
  String getLocaleVariantName();

  /**
   * Sets the locale variant name of the project.
   */
  void setLocaleVariantName(String name);

  /**
   * Returns the name of the project time zone.
   */
  String getTimeZoneName();

  /**
   * Sets the name of the project time zone.
   */
  void setTimeZoneName(String name);

  /**
   * Returns the name of the mapping currency.
   */
  String getMappingCurrencyName();

  /**
   * Sets the name of the mapping currency.
   */
  void setMappingCurrencyName(String name);

  /**
   * Returns whether this project uses localized numbers.
   */
  boolean getUsesLocalizedNumbers();

  /**
   * Sets whether this project uses localized numbers.
   */
  void setUsesLocalizedNumbers(boolean enable);

  /**
   * Returns the garbage collection level for the project.
   */
  int getGarbageCollectionLevel();

  /**
   * Sets the garbage collection level for the project.
   */
  void setGarbageCollectionLevel(int level);

  /**
   * Returns the engine optimizations of the project.
   */
  long getEngineOptimizations();

  /**
   * Sets the engine optimizations of the project.
   */
  void setEngineOptimizations(long options);

  /**
   * Gets the warning options of the project.
   */
  long getWarningOptions();

  /**
   * Sets the warning options of the project.
   */
  void setWarningOptions(long options);

  /**
   * Returns the flow options of the project.
   */
  long getFlowOptions();

  /**
   * Sets the flow options of the project.
   */
  void setFlowOptions(long options);

  /**
   * Returns whether resource compression is enabled.
   */
  boolean isResourceCompressionEnabled();

  /**
   * Sets whether resource compression is enabled.
   */
  void setResourceCompressionEnabled(boolean value);

}
