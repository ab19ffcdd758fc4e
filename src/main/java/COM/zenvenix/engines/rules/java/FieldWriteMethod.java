package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethodInvoker;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.java.NdBeanInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/**
  This type of method represents the "setter" that will be invoked in order
  to set the actual underlying field.
  */
public class FieldWriteMethod extends AdvisorJavaMethodBase
{
  
  private Field field;
  
  Field getField()
  {
    return field;
  }
  
  Class[] getRawParameterTypes()
  {
    // A setter takes exactly one argument, of the field's own type.
    Class[] ret = new Class[1];    
    
    ret[0] = field.getType();
    return ret;
  }

  Class getRawReturnType()
  {
    return Void.TYPE;
  }
  
  synchronized String[] getRawParameterNames()
  {
    // Parameter names are not shown for field setters
    return new String[0];
  }
  
  String getAccessorName()
  {
    // Name is "set" plus the capitalized field name. The setter is never bound to a real Java
    // method.
    StringBuffer buf = new StringBuffer("set");
    
    buf.append(NdBeanInfo.capitalize(field.getName()));  
    return buf.toString();
  }    
  
// ------------------------constructor-------------------------------------------------

  public FieldWriteMethod(NdAdvisorExternalJavaClass cls, Field fieldIn)
  {
    super(cls);
    field = fieldIn;    
    // Must follow the field assignment, because getAccessorName reads it.
    setName(getAccessorName());
  }
  
  /**
    Returns the text that represents the method.
    @return <tt>String</tt> representing method.
    */  
  public String getSignature()
  {
    return AdvisorJavaMethodBase.formatSignatureRaw(
      field.getDeclaringClass(), isStatic(), getRawReturnType(),
      getAccessorName(), getRawParameterTypes(),
      getRawParameterNames());
  }

  /**
    The short description of this member.  This may be displayed as tooltip text.
    @return <tt>String</tt> value.
    */
  public synchronized String getShortDescription()
  {
    return null;
  }

  /**
    Returns true if this member is meant for expert users.
    @return <tt>boolean</tt> value.
    */  
  public boolean isExpert()
  {
    return false;
  }

  /**
    Returns true if the underlying field is static.
    @return <tt>boolean</tt> value.
    */  
  public boolean isStatic()
  {
    boolean ret = false;
    int modifiers = field.getModifiers();
    
    if ((modifiers & Modifier.STATIC) != 0)
    {
      ret = true;
    }
    return ret;
  }

  /**
    Returns an object that identifies the member.  Without an invoker this
    is the setter identifier string of the underlying field.
    @return <tt>Object</tt> value.
    */  
  public Object getNativeSignatureDescriptor()
  {
    Object ret = null;  
    NdExternalMethodInvoker invoker = getInvoker();
    if (invoker == null)
    {
      ret = NdBeanInfo.createSetIdentifierString(field);
    }
    else
    {
      ret = invoker.getNativeSignatureDescriptor();
    }  
    return ret;
  }

  public Object invoke(
    NdExternalClassMapper cmIn, NdExternalObject instance, Object[] actualParameters)
      throws IllegalAccessException, IllegalArgumentException, InvocationTargetException,
             NdIllegalReturnValueException
    {
    Object ret;
    NdExternalMethodInvoker invoker = getInvoker();
    
    if (invoker == null)
    {
      Object javaValue = null, target = null, advisorValue = null;
      NdExternalTypeDescriptor returnType;

      // Argument checks and conversion are locked. The reflective write below is not.
      synchronized(this)
      {
        // Exactly one argument is required. A null array throws NullPointerException here.
        if (actualParameters.length != 1)
        {
          throw new IllegalArgumentException(NdStrings.formatWithTwoArgs(
            "WrongNumberOfArgumentsToWriteMethodForFieldOfClass",
            field.getName(), field.getDeclaringClass().getName()));
        }  
        returnType = getReturnType();
        advisorValue = actualParameters[0];
        // A null value is written as null. Field.set rejects that for primitive fields with
        // IllegalArgumentException.
        if (advisorValue != null)
        {
          javaValue = NdAdvisorJavaTypes.advisorValueToJavaValue(
            advisorValue, field.getType());
        }
        // A null instance leaves target null, which Field.set accepts only for static fields.
        if (instance != null)
        {
          target = toJavaValue(instance,
            ((NdAdvisorExternalJavaClass) getDeclaringClass()).getMappedJavaClass());
        }  
      }
      field.set(target, javaValue);
      ret = NdAdvisorJavaTypes.javaValueToAdvisorValue(cmIn, Void.TYPE, returnType);
    }
    else
    {
      ret = super.invoke(cmIn, instance, actualParameters);
    }  
    return ret;
  }  
}
