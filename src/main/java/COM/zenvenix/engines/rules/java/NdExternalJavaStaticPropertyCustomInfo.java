package COM.zenvenix.engines.rules.java;

/**
 * Keeps property mapping information for static properties of Java based
 * external objects.
 */
public class NdExternalJavaStaticPropertyCustomInfo extends PropertyMappingEntry {

	/** Constructor. */
	NdExternalJavaStaticPropertyCustomInfo() {
	}
	
	/**
	 * Constructor. Creates a new object based on the mapping information for
	 * the specified Java static property.
	 *
	 * @param prop the JavaStaticProperty for which to create the object.
	 */
	public NdExternalJavaStaticPropertyCustomInfo(JavaStaticProperty prop) {
		// Has no bound flag, so only the base mapping fields apply.
		super(propertyKey(prop), prop.getName());
		initFromProperty(prop);
	}

}
