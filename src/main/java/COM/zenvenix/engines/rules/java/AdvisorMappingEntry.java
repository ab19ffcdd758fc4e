/*
 * Records how one Java member maps into the advisor: a Java name, a current advisor name and
 * mapped flag, and the default name and flag they are compared against. Both flags start true, and
 * the default name is set separately through setDefaultAdvisorName or setDefaultState.
 * loadFromReader and saveToWriter move the current name and flag to and from a resource section
 * named after the Java name. isCustomized reports whether the current values differ from the
 * defaults.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdDefResourceReader;
import COM.zenvenix.engines.rules.NdResourceException;
import COM.zenvenix.engines.rules.ResourceWriterBase;
import COM.zenvenix.objects.base.ClassMemberMappingHolder;

public abstract class                  AdvisorMappingEntry
  extends                              ClassMemberMappingHolder 
  implements                           Cloneable
{
	private								  static final String ADVISOR_NAME_KEY = "advisorName";
	private								  static final String IS_MAPPED_KEY = "isMapped";
   /**
    * the name matching the source member
    */
   private                   String javaName;
	private                   String defaultAdvisorName;
	private                   String advisorName;
	private                   boolean defaultMapped;
	private                   boolean mapped;
	
	/**
	 * Construct Defaults.
	 */
	private void			  initDefaults()
	{
		// Both constructors run this, so a new entry starts as mapped with a mapped default.
		mapped = defaultMapped = true;
	}
	
	/**
	 * Constructor
	 */
	AdvisorMappingEntry()
	{
		initDefaults();
	}
	
	AdvisorMappingEntry(
		String javaName_,
		String disambiguationType_)
	{
		initDefaults();
		javaName = javaName_;
		// The second argument becomes the current advisor name, while the default name stays null
		// until setDefaultAdvisorName or setDefaultState runs; until then isCustomized returns
		// true, because equals(null) is false.
		advisorName = disambiguationType_;
	}
	
	/**
	 * @param defaultAdvisorName_
	 */
	synchronized void setDefaultAdvisorName(String defaultAdvisorName_)
	{
		defaultAdvisorName = defaultAdvisorName_;
	}
	
	/**
	 *
	 * @param  name
	 * @param  is_mapped
	 */
	synchronized void setDefaultState(String name, boolean is_mapped)
	{
		defaultAdvisorName = name;
		defaultMapped = is_mapped;
	}
	
	/**
	 * @param name
	 */
	void setJavaName(String name) {
		javaName = name;
	}
	
	/**
	 *
	 * @param reader
	 */
	synchronized void loadFromReader(NdDefResourceReader reader)
		throws                    NdResourceException
	{
		String java_name = getJavaName();
		// Both values are read from the section named by the Java name, so javaName must be set
		// before loading.
		advisorName = reader.getRequiredValue(java_name, "advisorName");
		mapped = reader.getBoolean(java_name, "isMapped");
	}
	
	/**
	 *
	 * @param writer
	 */
	void saveToWriter(ResourceWriterBase writer)
		throws                    NdResourceException
	{
		String java_name = getJavaName();
		// The section is added before its keys are written. Only the current values are saved, so
		// defaults are not restored by loadFromReader.
		writer.addSection(java_name);
		writer.addKeyValue(java_name, "advisorName", advisorName);
		writer.addBoolean(java_name, "isMapped", mapped);
	}

	public                    Object clone() {                      
	Object result = null;
	try {
		result = super.clone();
	}
	catch(CloneNotSupportedException ex)
	{
		// The class implements Cloneable, so the checked exception is turned into an InternalError
		// instead of being declared.
		throw new InternalError(ex.toString());
	}
	return result;           
	}
	
	public                    String getJavaName() {
		return javaName;
	}
	
	public                    boolean isCustomized() {
   boolean result = false;
		// advisorName must be non-null here. Example: a current name of "count" and a default of
		// "size" returns true without looking at the flags; equal names fall through to comparing
		// mapped with applyMapping(defaultMapped).
		if (!advisorName.equals(defaultAdvisorName)) {
		   result = true;
		} else if (mapped != applyMapping(defaultMapped)) {
         result = true;
         }
   return result;
  }
	
  public String getAdvisorName() {
	 return advisorName; 
 }

	public                   void setAdvisorName(String name)
	{
	   advisorName = name;
	}
	
	public                    boolean isMapped() {
		return mapped;
		}
	
	/**
	 *
	 * @param mapped_
	 */
	public                    void setMapped(boolean mapped_) {
		mapped = mapped_;
		}

}
