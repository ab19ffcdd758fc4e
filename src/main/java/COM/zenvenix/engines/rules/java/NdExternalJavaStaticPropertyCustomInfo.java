package COM.zenvenix.engines.rules.java;

/**
 * Keeps property mapping information for static properties of Java based
 * external objects.
 */
public class NdExternalJavaStaticPropertyCustomInfo extends CustomPropertyEntry {

	/** Constructor. */
	NdExternalJavaStaticPropertyCustomInfo() {
	}
	
	/**
	 * Constructor. Creates a new object based on the mapping information for
	 * the specified Java static property.
	 *
	 * @param prop the StaticFieldProperty for which to create the object.
	 */
	public NdExternalJavaStaticPropertyCustomInfo(StaticFieldProperty prop) {
		// Has no bound flag, so only the base mapping fields apply.
		super(propertyKey(prop), prop.getName());
		applyProperty(prop);
	}

}
