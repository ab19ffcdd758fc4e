package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;

/**
 * Value type that represents a basic type of the external object model.
 * 
 */
public final class BasicType extends ValueType implements DescriptionFactory {

	/**
	 * NdExternalTypeDescriptor defining corresponding object model type
	 * constraints.
	 */
	private NdExternalTypeDescriptor descriptor;

	/**
	 * Corresponding external class.
	 */
	private NdExternalClass externalClass;

	/**
	 * Basic type can wrap given value.
	 */
	private WrappedExternalObject valueWrapper;

	/**
	 * Constructs a basic type.
	 * 
	 * @param baseScope
	 *            base namespace scope.
	 * @param location
	 *            source location.
	 * @param type
	 *            type descriptor that has been used to represent this basic
	 *            type.
	 */
	BasicType(NamespaceScope baseScope, FrameContext location,
			NdExternalTypeDescriptor type) throws NdModelException {
		super(baseScope, location, TypeDescriptionFormatter.getTypeName(type));
		descriptor = type;
	}

	public final NdExternalClass getExternalClass() {
		// The lookup runs once; a found class is cached, but a null result is looked up again on
		// the next call.
		if (externalClass != null)
			return externalClass;

		try {
			externalClass = getAgent()
					.findExternalClassForImplementation(descriptor);
			// Fallback by simple name: for java.lang.String the lookup uses "String".
			if (externalClass == null && (descriptor instanceof NdExternalJavaType)) {
				String typeName = ((NdExternalJavaType) descriptor).getJavaClass().getName();
				int dot = typeName.lastIndexOf(".");
				if (dot > -1 && dot < typeName.length()) {
					String className = typeName.substring(dot + 1);
					externalClass = getAgent().findExternalClass(className);
				}
			}
		} catch (NdClassImportException e) {
			// The checked import error is rethrown unchecked, naming this type.
			throw new NdRuntimeException(e, NdClass.errorClassImport(this
					.toString()));
		}

		return externalClass;
	}

	/**
	 * Returns a reused wrapper holding the given value, or null if the
	 * external class has not been found yet.
	 */
	public WrappedExternalObject wrap(Object value) {
		// externalClass is set only by getExternalClass, so wrap returns null until that has found
		// a class.
		if (externalClass == null)
			return null;

		if (valueWrapper == null)
			valueWrapper = new WrappedExternalObject(getAgent(), externalClass);

		// One wrapper is reused, so each call overwrites the value seen by earlier callers.
		valueWrapper.setObject(value);
		return valueWrapper;
	}

	String getKindName() {
		return "basic type";
	}

	/**
	 * Basic types are always resolved.
	 */
	void resolveReferences() {
	}

	public final NdExternalTypeDescriptor getExternalTypeDescriptor() {
		return descriptor;
	}

	public Entity createDescription(DescriptionBuilder builder)
			throws DescriptionException {
		return builder.skipPlaceholder(this);
	}
}
