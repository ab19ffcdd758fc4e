package COM.zenvenix.engines.rules.java;

/// Mapping entry for a method; its default advisor name comes
/// from the accessor name of the method wrapper.
public abstract class                  MethodMappingEntry
   extends                             AdvisorMappingEntry
{

	MethodMappingEntry() {}
	
   MethodMappingEntry(
      String javaName_,
      String disambiguationType_)
   {
      super(javaName_, disambiguationType_);
   }

	
	/**
	 * @param method
	 */
	synchronized void applyMethodName(AdvisorJavaMethodBase method)
	{
		// The default advisor name follows the wrapper's accessor name. For a constructor wrapper
		// that name is "newInstance".
		setDefaultAdvisorName(method.getAccessorName());
	}
	

}
