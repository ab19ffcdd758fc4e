package COM.zenvenix.engines.rules.java;

import java.beans.PropertyDescriptor;

/**
 * Specialization of a JavaValueProperty customInfo object.
 */
public class NdExternalJavaValuePropertyCustomInfo
	extends NdExternalJavaPropertyCustomInfo {

	/** Identifier prefix for strings identifying Java value properties. */
	private static final String valuePrefix = "NdCustomValueProperty.";

	/** Constructor. */
	NdExternalJavaValuePropertyCustomInfo() {
	}
	
	/**
	 * For a given class and property descriptor, returns a string that
	 * identifies a value property of this type that may be entered into a
	 * string keyed collection.
	 *
	 * @param type The type that owns the property.
	 * @param descriptor The property descriptor for which to return a key.
	 * @return A string that identifies the specified property.
	 */
	static String identifierFor(Class type, PropertyDescriptor descriptor) {
		// For class p.Foo this gives "NdCustomValueProperty.p.Foo." followed by the descriptor
		// identifier.
		StringBuffer sb = new StringBuffer(valuePrefix);
		sb.append(type.getName());
		sb.append(".");
		sb.append(JavaPropertyBase.getDescriptorIdentifier(descriptor));

		return sb.toString();
	}	
	
	/**
	 * For a given Java property, returns a string that identifies the
	 * property, built from its declaring class and its type descriptor.
	 */
	static String identifierForProperty(JavaPropertyBase prop) {
		// Built from the property's type descriptor rather than a PropertyDescriptor; this is the
		// key the constructor passes up.
		StringBuffer sb = new StringBuffer();
		sb.append(valuePrefix);
		sb.append(((NdAdvisorExternalJavaClass)prop.getDeclaringClass()).
			getMappedJavaClass().getName());
		sb.append(".");
		sb.append(prop.getTypeDescriptor());
		return sb.toString();
	}
	
	/**
	 * Constructor. Creates a new object based on the mapping information for
	 * the specified Java property.
	 *
	 * @param prop the JavaPropertyBase for which to create the object.
	 */
	public NdExternalJavaValuePropertyCustomInfo(JavaPropertyBase prop) {
		// Uses the value-property key instead of propertyKey.
		super(prop, identifierForProperty(prop));
	}
}
