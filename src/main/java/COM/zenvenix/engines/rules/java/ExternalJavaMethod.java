package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.java.NdBeanInfo;

import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
  Member representing a Java method described by a <tt>MethodDescriptor</tt>.
  */
public class ExternalJavaMethod extends AdvisorJavaMethodBase
{
  /**
   * Source of the Method, display name, parameter descriptors and hidden/expert flags for
   * everything this member reports.
   */
  private MethodDescriptor methodDescriptor;
  /**
   * Set only when the method is a property accessor. Non-null makes isDefault return true.
   */
  private PropertyDescriptor propertyDescriptor;
  
  /**
    Indicates whether a method is static.
    @param method <tt>Method</tt> object.
    @return <tt>true</tt> if method is a static method otherwise <tt>false</tt>.
    */  
  static boolean isStaticMethod(java.lang.reflect.Method method)
  {
    int modifiers = method.getModifiers();
    boolean ret = false;
    
    if ((modifiers & Modifier.STATIC) != 0)
    {
      ret = true;
    }
    return ret;
  }
  
  Class[] getRawParameterTypes()
  {
    return methodDescriptor.getMethod().getParameterTypes();    
  }

  Class getRawReturnType()
  {
    return methodDescriptor.getMethod().getReturnType();
  }
  
  synchronized String[] getRawParameterNames()
  {
    int parameterCount = getParameterTypes().length;
    ParameterDescriptor[] parameterDescriptors = null;
    String[] parameterNames = null;
    parameterDescriptors = methodDescriptor.getParameterDescriptors();
    // With no parameter descriptors the result is null, not an empty array. The count comes from
    // the parameter types, not from the descriptor array.
    if (parameterDescriptors != null)
    {
      parameterNames = new String[parameterCount];
      for (int i = 0; i < parameterCount; i++)
      {
        parameterNames[i] = parameterDescriptors[i].getDisplayName();
      }
    }  
    return parameterNames;
  }

  synchronized void setPropertyDescriptor(PropertyDescriptor pdIn)
  {
    propertyDescriptor = pdIn;
  }

  PropertyDescriptor getPropertyDescriptor()
  {
    return propertyDescriptor;
  }
  
  String getAccessorName()
  {
    // Display name with the declaring class's naming convention applied
    int runtimeConvention = ((NdAdvisorExternalJavaClass) getDeclaringClass()).getMappingConvention();
    // Uses the declaring class's current convention, so the name follows later changes to that
    // class's convention.
    return NdAdvisorExternalJavaClass.applyNamingConvention(methodDescriptor.getDisplayName(),
      runtimeConvention);
  }

  MethodDescriptor getMethodDescriptor()
  {
    return methodDescriptor;
  }

  Object invokeMethod(NdExternalClassMapper cmIn, 
                      NdExternalObject instance,
                      Object[] actualParameters)
    throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
           NdIllegalReturnValueException
  {
    java.lang.reflect.Method m = null;
    Object ret = null, obj = null;
    Object[] javaParameters = null;

    // Only the descriptor reads and argument conversion are locked. The reflective call below runs
    // unlocked, so a slow or re-entrant target method does not hold this member's monitor.
    synchronized(this)
    {
      m = methodDescriptor.getMethod();
      // Null arguments reach Method.invoke as null, which reflection treats as an empty argument
      // list.
      if (actualParameters != null)
      {
        javaParameters = NdAdvisorJavaTypes.advisorArgsToJavaArgs(
          actualParameters, m.getParameterTypes());
      }
      // A null instance leaves obj null, which Method.invoke accepts only for static methods.
      if (instance != null)
      {
        // instance can be null meaning the method is static      
        obj = toJavaValue(instance, 
          ((NdAdvisorExternalJavaClass) getDeclaringClass()).getMappedJavaClass());
      }
    } 

    // Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
    ret = m.invoke(obj, javaParameters);
    return ret;
  }
  
// ------------------------constructor-------------------------------------------------
  
  public ExternalJavaMethod(NdAdvisorExternalJavaClass cls, MethodDescriptor md)
  {
    super(cls);
    methodDescriptor = md;
    // Must follow the descriptor assignment, because getAccessorName reads it.
    setName(getAccessorName());
  }
  
  /**
    Returns the text that represents the method.
    @return <tt>String</tt> representing method.
    */  
  public String getSignature()
  {
    return AdvisorJavaMethodBase.formatSignatureRaw(methodDescriptor.getMethod().getDeclaringClass(),
      isStatic(), getRawReturnType(), methodDescriptor.getDisplayName(),
      getRawParameterTypes(), getRawParameterNames());
  }

  /**
    Returns true if this method is bound to a property.
    @return <tt>boolean</tt> value.
    */
  public boolean isDefault()
  {
    boolean ret = false;
    
    if (propertyDescriptor != null)
    {
      ret = true;
    }  
    return ret;
  }

  /**
    Returns true if this method should be hidden.
    @return <tt>boolean</tt> value.
    */
  public boolean isHidden()
  {
    return methodDescriptor.isHidden();
  }

  /**
    The short description of this member.  This may be displayed as tooltip text.
    @return <tt>String</tt> value.
    */
  public String getShortDescription()
  {
    String desc = methodDescriptor.getShortDescription();
    
    // java.beans falls back from short description to display name to name. Text equal to the name
    // is treated as no description and returned as null.
    if (desc != null && desc.equals(methodDescriptor.getName()))
    {
      desc = null;
    }    
    return desc;
  }

  /**
    Returns true if this member is meant for expert users.
    @return <tt>boolean</tt> value.
    */  
  public boolean isExpert()
  {
    return methodDescriptor.isExpert();
  }

  /**
    Returns true if this method is static.
    @return <tt>boolean</tt> value.
    */  
  public boolean isStatic()
  {
    java.lang.reflect.Method m = methodDescriptor.getMethod();
    
    return isStaticMethod(m);
  }

  /**
    Returns an object that identifies the member.  Without an invoker this
    is the identifier string of the underlying Java method.
    @return <tt>Object</tt> value.
    */  
  public Object getNativeSignatureDescriptor()
  {
    Object ret = null;  
    NdExternalMethodInvoker invoker = getInvoker();
    if (invoker == null)
    {
      ret = NdBeanInfo.createIdentifierString(methodDescriptor.getMethod());
    }
    else
    {
      ret = invoker.getNativeSignatureDescriptor();
    }  
    return ret;
  }

  public Object invoke(NdExternalClassMapper cmIn, 
   NdExternalObject instance, Object[] actualParameters)
     throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
            NdIllegalReturnValueException
  {
    Object ret;
    NdExternalMethodInvoker invoker = getInvoker();
    
    // Without an invoker, the raw Java result is converted to the declared return type. Otherwise
    // the base class invokes through the invoker.
    if (invoker == null)
    {
      ret = NdAdvisorJavaTypes.javaValueToAdvisorValue(cmIn,
        invokeMethod(cmIn, instance, actualParameters), getReturnType());
    }
    else
    {    
      ret = super.invoke(cmIn, instance, actualParameters);
    }  
    return ret;
  }
  
}
