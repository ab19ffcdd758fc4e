/*
 * Presents a reflected Java field as a parameterless getter method, named "get" followed by the
 * capitalized field name. The base class caches type descriptors built from getRawReturnType and
 * getRawParameterTypes, which here give the field's type and no parameters. When an invoker has
 * been set, signature descriptors and calls go through it. Otherwise invoke reads the field by
 * reflection from the target, first converted to the declaring class's mapped Java class, and
 * turns the result back into an advisor value.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.java.NdBeanInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class AdvisorJavaFieldAccessor extends AdvisorJavaMethodBase
{
	private Field field;

	Field getField()
	{
		return field;
	}

	Class[] getRawParameterTypes()
	{
		return new Class[]
		{ };
	}

	Class getRawReturnType()
	{
		return field.getType();
	}

	synchronized String[] getRawParameterNames()
	{
		return new String[]
		{ };
	}

	String getAccessorName()
	{
		return new StringBuffer("get").append(NdBeanInfo.capitalize(field.getName())).toString();
	}

	public AdvisorJavaFieldAccessor(NdAdvisorExternalJavaClass declaringClass, Field field)
	{
		super(declaringClass);
		// The field must be assigned before setName, because getAccessorName reads the field's
		// name.
		this.field = field;
		setName(getAccessorName());
	}

	public String getSignature()
	{
		return formatSignatureRaw(field.getDeclaringClass(), isStatic(), getRawReturnType(), getAccessorName(), getRawParameterTypes(), getRawParameterNames());
	}

	public synchronized String getShortDescription()
	{
		return null;
	}

	public boolean isExpert()
	{
		return false;
	}

	public boolean isStatic()
	{
		// Tests the STATIC bit of the modifier mask; for a static field, Field.get ignores the
		// object, so a null target still reads the value.
		return (field.getModifiers() & java.lang.reflect.Modifier.STATIC) != 0;
	}

	public Object getNativeSignatureDescriptor()
	{
		Object retval = null;
		NdExternalMethodInvoker invoker = getInvoker();
		if (invoker == null)
		{
			retval = NdBeanInfo.createGetIdentifierString(field);
		}
		else
		{
			retval = invoker.getNativeSignatureDescriptor();
		}
		return retval;
	}

	public Object invoke(NdExternalClassMapper mapper, NdExternalObject target, Object[] args) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException
	{
		Object retval = null;

		if (getInvoker() != null)
		{
			retval = super.invoke(mapper, target, args);
		}
		else
		{
			Object o = null;
			NdExternalTypeDescriptor returnType = null;

			// Only the cached return type lookup and the target conversion run under the lock; the
			// reflective read and the value conversion run after it is released.
			synchronized (this)
			{
				returnType = getReturnType();
				if (target != null)
				{
					o = toJavaValue(target, ((NdAdvisorExternalJavaClass)getDeclaringClass()).getMappedJavaClass());
				}
			}

			retval = NdAdvisorJavaTypes.javaValueToAdvisorValue(mapper, field.get(o), returnType);
		}

		return retval;
	}
}
