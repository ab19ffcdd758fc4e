/*
 * Presents a reflected Java constructor to the advisor as a static method named newInstance, whose
 * return type is the declaring class. Parameter types come from the constructor, and parameter
 * names are null. With no invoker attached, invoke converts the arguments, calls the constructor
 * directly and converts the new object back; with an invoker it defers to the base class. In both
 * cases a resulting NdObject is offered to the calling meta-class object's advisor class.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalMetaClassObject;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.java.NdBeanInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class JavaConstructorMethod extends AdvisorJavaMethodBase {
	public static final String NEW_INSTANCE = "newInstance";
	private Constructor constructor;

	Class[] getRawParameterTypes() {
		return constructor.getParameterTypes();
	}

	Class getJavaDeclaringClass() {
		return constructor.getDeclaringClass();
	}

	Class getRawReturnType() {
		return getJavaDeclaringClass();
	}

	synchronized String[] getRawParameterNames() {
		// No parameter names are kept, so getSignature formats the signature with null names.
		return null;
	}

	String getAccessorName() {
		return NEW_INSTANCE;
	}

	Constructor getConstructor() {
		return constructor;
	}

	public JavaConstructorMethod(NdAdvisorExternalJavaClass declaringClass, Constructor cnstr) {
		super(declaringClass);
		constructor = cnstr;
		// Each wrapper takes the same fixed name, the accessor name newInstance.
		setName(getAccessorName());
	}

	public String getSignature() {
		return AdvisorJavaMethodBase.formatSignatureRaw(constructor.getDeclaringClass(), false, null, getJavaDeclaringClass().getName(), getRawParameterTypes(), getRawParameterNames());
	}

	public String getShortDescription() {
		return null;
	}

	public boolean isExpert() {
		return false;
	}

	public boolean isStatic() {
		return true;
	}

	public Object getNativeSignatureDescriptor() {
		Object result;

		NdExternalMethodInvoker invoker = getInvoker();
		// Without an invoker, the descriptor is built from the constructor itself.
		if (invoker == null) {
			result = NdBeanInfo.createIdentifierString(constructor);
		} else {
			result = invoker.getNativeSignatureDescriptor();
		}

		return result;
	}

	public Object invoke(
		NdExternalClassMapper mapper,
		NdExternalObject _this,
		Object[] args)
		throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException {

			Object result;

		if (getInvoker() == null) {

			// Advisor argument values are converted to the constructor's own parameter types
			// before the reflective call.
			Object[] javaArgs = NdAdvisorJavaTypes.advisorArgsToJavaArgs(args, constructor.getParameterTypes());

			try {
				result = constructor.newInstance(javaArgs);
			} catch (InstantiationException ex) {
				// InstantiationException is not among the declared exceptions, so it is wrapped in
				// an InvocationTargetException. Its message is the localized text with the class
				// name, then a newline, then the original message.
				throw new InvocationTargetException(
					ex,
					NdStrings.formatWithArg("ErrorConstructingInstanceOfClass", getDeclaringClass().getName())
					+ "\n" + ex.getMessage());
			}

			// The new Java object is converted back to an advisor value using the mapper and the
			// declaring class as return type.
			result = NdAdvisorJavaTypes.javaValueToAdvisorValue(mapper, result, getReturnType());
		} else {
			result = super.invoke(mapper, _this, args);
		}

		// _this is cast to NdAdvisorExternalMetaClassObject, so a non-null _this must be of that
		// type; a null _this skips this step.
		if (_this != null && result instanceof NdObject) {
			((NdAdvisorExternalMetaClassObject) _this).getAdvisorClass().tryMakeInstance((NdObject) result);
		}

		return result;
	}
}
