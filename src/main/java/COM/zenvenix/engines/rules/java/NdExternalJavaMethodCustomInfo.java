package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.java.NdBeanInfo;

import java.beans.MethodDescriptor;

/**
 * Keeps mapping information for a Java method of Java based external
 * objects.
 */
public class NdExternalJavaMethodCustomInfo extends MethodMappingEntry {

	/** Identifier prefix for strings identifying methods. */
	private static final String methodPrefix = "NdCustomMethod.";

	/** Constructor. */
	NdExternalJavaMethodCustomInfo() {
	}
	
	/**
	 * For a given class and method descriptor, returns a string that
	 * identifies a distinct method of this type that may be entered into a
	 * string keyed collection.
	 *
	 * @param type The type that owns the specified method.
	 * @param md The method descriptor for which to return a key.
	 * @return A string that identifies the specified method.
	 */
	public static String identifierFor(Class type, MethodDescriptor md) {
		// For class p.Foo this gives "NdCustomMethod.p.Foo." followed by the method identifier.
		StringBuffer id = new StringBuffer(methodPrefix);
		id = id.append(type.getName());
		id = id.append(".");
		id = id.append(
			NdBeanInfo.createIdentifierString(md.getMethod()));
			
		return id.toString();
	}
	
	/**
	 * Constructor. Creates a new object based on the mapping information for
	 * the specified Java method.
	 *
	 * @param meth the ExternalJavaMethod for which to create the
	 * object.
	 */
	public NdExternalJavaMethodCustomInfo(ExternalJavaMethod meth) {
		// The declaring class must be an NdAdvisorExternalJavaClass, or the cast throws
		// ClassCastException.
		super(identifierFor(((NdAdvisorExternalJavaClass) meth.getDeclaringClass()).getMappedJavaClass(), meth.getMethodDescriptor()), meth.getName());
		applyMethodName(meth);
	}

}
