package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.java.NdBeanInfo;

import java.lang.reflect.Constructor;

/**
 * Keeps mapping information for a Java constructor of Java based external
 * objects.
 */
public class NdExternalJavaConstructorCustomInfo extends MethodMappingEntry {

	/** Identifier prefix for strings identifying Java constructor properties. */
	private static final String constructorPrefix = "NdCustomConstructor.";

	/** Constructor. */
	NdExternalJavaConstructorCustomInfo() {
	}
	
	/**
	 * For a given class and Constructor, returns a string that identifies an
	 * object of this type that may be entered into a string keyed collection.
	 *
	 * @param type the Java class of this external object.
	 * @param cons the Constructor for which an identifier is to be returned.
	 * @return A string that identifies the specified constructor.
	 */
	public static String identifierFor(Class type, Constructor cons) {
		// For class p.Foo this gives "NdCustomConstructor.p.Foo." followed by the constructor
		// identifier.
		StringBuffer id = new StringBuffer(constructorPrefix);
		id = id.append(type.getName());
		id = id.append(".");
		id = id.append(
			NdBeanInfo.createIdentifierString(cons));
			
		return id.toString();
	}
	
	/**
	 * Constructor. Creates a new object based on the mapping information for
	 * the specified Java constructor method definition.
	 *
	 * @param method the JavaConstructorMethod for which to create the
	 * object.
	 */
	public NdExternalJavaConstructorCustomInfo(JavaConstructorMethod method) {
		// The declaring class must be an NdAdvisorExternalJavaClass, or the cast throws
		// ClassCastException.
		super(identifierFor(((NdAdvisorExternalJavaClass)method.getDeclaringClass()).getMappedJavaClass(), method.getConstructor()), method.getName());
		applyMethodName(method);
	}

}
