/*
 * Adapts a JavaBeans PropertyDescriptor into an external property of an advisor Java class.
 * Construction first records the descriptor, derives the property name from its display name under
 * the class's naming convention and copies its bound flag. It then attaches read and write
 * wrappers, either passed in explicitly, which marks the property virtual, or built from
 * reflective methods. Each ExternalJavaMethod wrapper set through this class receives the
 * descriptor. A property left with neither a read nor a write method is rejected with
 * IllegalArgumentException.
 */
package COM.zenvenix.engines.rules.java;

import java.beans.IndexedPropertyDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class AdvisorJavaProperty extends JavaPropertyBase
{
	private PropertyDescriptor propertyDescriptor;
	private boolean explicitMethods;

	private void init(PropertyDescriptor propertyDescriptor_p)
	{
		// Must be assigned before any wrapper is set, since the wrapper setters pass this
		// descriptor on and getTypeSignature reads it.
		propertyDescriptor = propertyDescriptor_p;
		setName(getTypeSignature());
		setBound(isWritableKind());

		// assume this is not virtual here
		explicitMethods = false;
	}

	private void addMethods(NdAdvisorExternalJavaClass declaringClass, Method readMethod, Method writeMethod)
	{
		if (readMethod != null)
		{
			MethodDescriptor readMethodDescriptor = new MethodDescriptor(readMethod);
			ExternalJavaMethod readMethodWrapper = new ExternalJavaMethod(declaringClass, readMethodDescriptor);
			setReadMethodWrapper(readMethodWrapper);
		}
		if (writeMethod != null)
		{
			MethodDescriptor writeMethodDescriptor = new MethodDescriptor(writeMethod);
			ExternalJavaMethod writeMethodWrapper = new ExternalJavaMethod(declaringClass, writeMethodDescriptor);
			setWriteMethodWrapper(writeMethodWrapper);
		}
	}

	AdvisorJavaProperty(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor propertyDescriptor_p, ExternalJavaMethod propertyGet, ExternalJavaMethod propertySet)
	{
		super(declaringClass);
		init(propertyDescriptor_p);

		// If either explicit wrapper is given, both are stored as passed, so one may be null, and
		// the descriptor's own methods are ignored.
		if (propertyGet != null || propertySet != null)
		{
			explicitMethods = true;
			setReadMethodWrapper(propertyGet);
			setWriteMethodWrapper(propertySet);
		}
		else
		{
			addMethods(declaringClass, propertyDescriptor.getReadMethod(), propertyDescriptor.getWriteMethod());
		}
		if ((getReadMethod() == null) && (getWriteMethod() == null))
		{
			throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("PropertyOfClassHasNoReadOrWrite", getName(), declaringClass.getName()));
		}
	}

	AdvisorJavaProperty(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor propertyDescriptor_p, Method propertyGet, Method propertySet)
	{
		super(declaringClass);
		init(propertyDescriptor_p);
		addMethods(declaringClass, propertyGet, propertySet);
		if ((getReadMethod() == null) && (getWriteMethod() == null))
		{
			throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("PropertyOfClassHasNoReadOrWrite", getName(), declaringClass.getName()));
		}
	}

	synchronized void setReadMethodWrapper(AdvisorJavaMethodBase m)
	{
		super.setReadMethodWrapper(m);
		if (m != null && m instanceof ExternalJavaMethod)
		{
			((ExternalJavaMethod)m).setPropertyDescriptor(propertyDescriptor);
		}
	}

	synchronized void setWriteMethodWrapper(AdvisorJavaMethodBase m)
	{
		super.setWriteMethodWrapper(m);
		if (m != null && m instanceof ExternalJavaMethod)
		{
			((ExternalJavaMethod)m).setPropertyDescriptor(propertyDescriptor);
		}
	}

	String getTypeSignature()
	{
		// The declaring class's mapping convention transforms the descriptor's display name; an
		// empty result becomes UNNAMED, so the property is never left nameless.
		int namingConvention = ((NdAdvisorExternalJavaClass)getDeclaringClass()).getMappingConvention();
		String retVal = NdAdvisorExternalJavaClass.applyNamingConvention(propertyDescriptor.getDisplayName(), namingConvention);
		if (retVal.length() < 1) retVal = "UNNAMED";
		return retVal;
	}

	boolean isIndexed()
	{
		boolean retval = true;

		// a virtual property without a write method is excluded under mapping convention 1
		if (isVirtual() && ((NdAdvisorExternalJavaClass)getDeclaringClass()).getMappingConvention() == 1)
		{
			if (null == getWriteMethod()) retval = false;
		}

		return retval;
	}

	boolean isWritableKind()
	{
		return supportsBound();
	}

	String getTypeDescriptor()
	{
		return getDescriptorIdentifier(propertyDescriptor);
	}

	PropertyDescriptor getPropertyDescriptor()
	{
		return propertyDescriptor;
	}

	public AdvisorJavaProperty(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor propertyDescriptor_p)
	{
		// The casts select the ExternalJavaMethod overload, because a bare null would match both
		// constructors and fail to compile; with no explicit wrappers, the descriptor's read and
		// write methods are used.
		this(declaringClass, propertyDescriptor_p, (ExternalJavaMethod)(null), (ExternalJavaMethod)(null));
	}

	public synchronized boolean supportsBound()
	{
		boolean retval = false;
		if (propertyDescriptor.isBound()) retval = true;
		return retval;
	}

	public Class getValueClass()
	{
		Class retval = null;
		// For an indexed property, the element type is reported rather than the array type.
		if (propertyDescriptor instanceof IndexedPropertyDescriptor)
		{
			// Get indexed property value only
			retval = ((IndexedPropertyDescriptor)propertyDescriptor).getIndexedPropertyType();
		}
		else
		{
			retval = propertyDescriptor.getPropertyType();
		}
		return retval;
	}

	public String getValueName()
	{
		return propertyDescriptor.getDisplayName();
	}

	/**
	 * True only when explicit wrappers were passed to the constructor.
	 */
	public boolean isVirtual()
	{
		return explicitMethods;
	}

	public boolean isHidden()
	{
		return propertyDescriptor.isHidden();
	}

	public String getShortDescription()
	{
		String retval = propertyDescriptor.getShortDescription();
		if (retval != null && retval.equals(propertyDescriptor.getName()))
		{
			// the bean info has not provided a short description so the short description
			// defaults to the name; take this to mean NULL
			retval = null;
		}
		return retval;
	}

	public boolean isExpert()
	{
		return propertyDescriptor.isExpert();
	}

	public boolean isStatic()
	{
		return false;
	}
}
