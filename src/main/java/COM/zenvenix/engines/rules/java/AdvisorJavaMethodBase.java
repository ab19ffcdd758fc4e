/*
 * Base for wrappers that expose a Java method or field as an external method. Subclasses supply
 * the raw Java parameter types, return type, parameter names and accessor name. On first request
 * the base converts these into type descriptors and names, caches them under the object's lock,
 * and formats them into readable signatures. Calls go to an invoker, which must be set through
 * setInvoker before invoke runs, unless a subclass overrides invoke.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.FallbackClassMapper;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassImplementationMapper;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalMethodBase;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.InvocationTargetException;

public abstract class AdvisorJavaMethodBase extends NdExternalMethodBase implements Cloneable
{
	private String name;
	private NdExternalMethodInvoker invoker;
	private NdAdvisorExternalJavaClass declaringClass;
	private boolean overridden;
	/**
	 * The three caches below hold null until their getters first compute them from the subclass's
	 * raw Java values.
	 */
	private NdExternalTypeDescriptor[] parameterTypes;
	private String[] parameterNames;
	private NdExternalTypeDescriptor returnType;

	/**
	 * Builds advisor-side signature text: an optional "static " prefix, the return type name when
	 * one resolves, the method name, then comma-separated parameter type names, each followed by
	 * its name if that is non-empty. For example, a static add whose return and two parameter
	 * types all map to Number, with names "a" and "", gives "static Number add(Number a, Number)".
	 * The FallbackClassMapper around the given mapper is created only when a return type or at
	 * least one parameter needs it.
	 */
	static String formatSignature(NdExternalClassImplementationMapper mapper, boolean isStatic, NdExternalTypeDescriptor retval, String methodName, NdExternalTypeDescriptor[] parameterTypes, String[] parameterNames)
	{
		StringBuffer signature = new StringBuffer();

		if (isStatic)
		{
			signature.append("static ");
		}

		FallbackClassMapper fallbackMapper = null;
		String nameAdvisorType = null;
		if (retval != null)
		{
			fallbackMapper = new FallbackClassMapper(mapper);
			nameAdvisorType = NdAdvisorJavaTypes.getAdvisorTypeName(fallbackMapper, retval);
		}

		if (nameAdvisorType != null)
		{
			signature.append(nameAdvisorType);
			signature.append(" ");
		}

		signature.append(methodName);
		signature.append("(");

		int cParameters = 0;
		if (parameterTypes != null)
		{
			cParameters = parameterTypes.length;
		}

		if (cParameters > 0)
		{
			if (fallbackMapper == null)
			{
				fallbackMapper = new FallbackClassMapper(mapper);
			}
		}

		for (int i = 0; i < cParameters; ++i)
		{
			// Add delimiters for all but first item.
			if (i > 0)
			{
				signature.append(", ");
			}

			nameAdvisorType = NdAdvisorJavaTypes.getAdvisorTypeName(fallbackMapper, parameterTypes[i]);
			signature.append(nameAdvisorType);

			// Names are indexed in step with the types; an empty name leaves only the type.
			if (parameterNames != null && parameterNames[i].length() > 0)
			{
				signature.append(" ");
				signature.append(parameterNames[i]);
			}
		}

		signature.append(")");

		return signature.toString();
	}

	/**
	 * A wrapper of this family gives its full formatted signature; any other method gives only its
	 * name.
	 */
	static String nameOf(NdExternalMethod method)
	{
		String retval = null;

		if (method instanceof AdvisorJavaMethodBase)
		{
			retval = ((AdvisorJavaMethodBase)method).describe();
		}
		else
		{
			retval = method.getName();
		}

		return retval;
	}

	/**
	 * Same layout as formatSignature, but it works on raw Java classes and names each type
	 * relative to the declaring class rather than through a mapper; the field accessor's
	 * getSignature uses it.
	 */
	static String formatSignatureRaw(Class declaringClass, boolean isStatic, Class retval, String methodName, Class[] parameterTypes, String[] parameterNames)
	{
		StringBuffer signature = new StringBuffer();

		if (isStatic)
		{
			signature.append("static ");
		}

		String nameAdvisorType = null;
		if (retval != null)
		{
			nameAdvisorType = NdAdvisorExternalJavaClass.getRelativeTypeName(declaringClass, retval);
		}

		if (nameAdvisorType != null)
		{
			signature.append(nameAdvisorType);
			signature.append(" ");
		}

		signature.append(methodName);
		signature.append("(");

		int cParameters = 0;
		if (parameterTypes != null)
		{
			cParameters = parameterTypes.length;
		}

		for (int i = 0; i < cParameters; ++i)
		{
			// Add delimiters for all but first item.
			if (i > 0)
			{
				signature.append(", ");
			}

			nameAdvisorType = NdAdvisorExternalJavaClass.getRelativeTypeName(declaringClass, parameterTypes[i]);
			signature.append(nameAdvisorType);

			if (parameterNames != null && parameterNames[i].length() > 0)
			{
				signature.append(" ");
				signature.append(parameterNames[i]);
			}
		}

		signature.append(")");

		return signature.toString();
	}

	AdvisorJavaMethodBase(NdAdvisorExternalJavaClass declaringClass)
	{
		this.declaringClass = declaringClass;
	}

	abstract Class[] getRawParameterTypes();

	abstract Class getRawReturnType();

	abstract String[] getRawParameterNames();

	abstract String getAccessorName();

	NdExternalMethodInvoker getInvoker()
	{
		return invoker;
	}

	synchronized void setDeclaringClass(NdAdvisorExternalJavaClass declaringClass)
	{
		this.declaringClass = declaringClass;
	}

	synchronized void setOverridden(boolean overridden)
	{
		this.overridden = overridden;
	}

	/**
	 * The checked CloneNotSupportedException is rethrown as an InternalError, so callers of clone
	 * need not handle it.
	 */
	public Object clone()
	{
		AdvisorJavaMethodBase retval = null;

		try
		{
			retval = (AdvisorJavaMethodBase)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}

		return retval;
	}

	/**
	 * Uses the declaring class's provider as the mapper and reads through the caching getters, so
	 * the first call also fills the type and name caches.
	 */
	public synchronized String describe()
	{
		return formatSignature(declaringClass.getProvider(), isStatic(),
		                       getReturnType(), getName(), getParameterTypes(),
		                       getParameterNames());
	}

	public abstract String getSignature();

	public String toString()
	{
		return describe();
	}

	public boolean isOverridden()
	{
		return overridden;
	}

	public boolean isDefault()
	{
		return false;
	}

	public synchronized void setName(String value)
	{
		name = value;
	}

	public NdExternalClass getDeclaringClass()
	{
		return declaringClass;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Converts each raw Java parameter class once; a subclass with no parameters yields a
	 * zero-length array, which is still cached.
	 */
	public synchronized NdExternalTypeDescriptor[] getParameterTypes()
	{
		if (parameterTypes == null)
		{
			Class[] parameterJavaTypes = getRawParameterTypes();
			int cParameters = parameterJavaTypes.length;
			parameterTypes = new NdExternalTypeDescriptor[cParameters];

			for (int i = 0; i < cParameters; ++i)
			{
				parameterTypes[i] = NdAdvisorJavaTypes.getAdvisorImplementationType(parameterJavaTypes[i]);
			}
		}
		return parameterTypes;
	}

	public synchronized String[] getParameterNames()
	{
		if (parameterNames == null)
		{
			parameterNames = getRawParameterNames();

			// When the subclass supplies no names, one empty string per parameter is filled in, so
			// formatSignature prints bare types and indexing by parameter stays in range.
			if (parameterNames == null)
			{
				// clearly, this won't be true when the external method has parameter names
				int cLen = getParameterTypes().length;
				parameterNames = new String[cLen];
				String empty = new String("");
				for (int i = 0; i < cLen; ++i)
				{
					parameterNames[i] = empty;
				}
			}
		}
		return parameterNames;
	}

	public synchronized NdExternalTypeDescriptor getReturnType()
	{
		if (returnType == null)
		{
			returnType = NdAdvisorJavaTypes.getAdvisorImplementationType(getRawReturnType());
		}
		return returnType;
	}

	/**
	 * Requires a previously set invoker, checked through NdBaseObject.assert_; subclasses that can
	 * act without one override this method.
	 */
	public Object invoke(NdExternalClassMapper mapper, NdExternalObject target, Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException
	{
		Object retval;
		NdExternalMethodInvoker invoker = getInvoker();
		NdBaseObject.assert_(invoker != null);
		retval = invoker.invoke(mapper, target, args);
		return retval;
	}

	/**
	 * Rejects null, so once set the invoker can be replaced but never cleared.
	 */
	public synchronized void setInvoker(NdExternalMethodInvoker value)
	{
		if (null == value)
		{
			throw new IllegalArgumentException(NdStrings.getString("CannotSetMethodInvokerToNull"));
		}

		invoker = value;
	}

	/**
	 * A null external value maps to null without calling the type converter.
	 */
	protected Object toJavaValue(NdExternalObject value, Class javaClassDesired)
	{
		Object retval = null;
		if (value != null)
		{
			retval = NdAdvisorJavaTypes.advisorValueToJavaValue(value, javaClassDesired);
		}
		return retval;
	}
}
