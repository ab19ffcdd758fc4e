package COM.zenvenix.engines.rules.java;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
  Property implementation class representing an instance field
  in a java class.  There is no accessor method, just a data member 
  directly accessed through reflection.
  */
public class InstanceFieldProperty extends JavaPropertyBase
{
  private Field field;
 
  /**
    Returns the field name with the declaring class's naming convention applied.
    @return <tt>String</tt> value.
    */
  String getTypeSignature()
  {
    int runtimeConvention = 
      ((NdAdvisorExternalJavaClass) getDeclaringClass()).getMappingConvention();
    return NdAdvisorExternalJavaClass.applyNamingConvention(
      field.getName(), runtimeConvention);
  }

  /**
    Returns true if the declaring class directly extends <tt>Object</tt>
    and is final.
    @return <tt>boolean</tt> value.
    */
  boolean isIndexed()
  {
    boolean ret = false;
    Class cls = 
      ((NdAdvisorExternalJavaClass) getDeclaringClass()).getMappedJavaClass();
    // getSuperclass is Object only for classes directly extending it. It is null for interfaces
    // and primitives, which fails equals.
    if (Object.class.equals(cls.getSuperclass()))
    {
      if (Modifier.isFinal(cls.getModifiers()))
      {
        ret = true;
      }
    }  
    return ret;
  }

  /**
    Always false for fields.
    @return <tt>boolean</tt> value.
    */
  boolean isWritableKind()
  {
    return false;
  }

  String getTypeDescriptor()
  {
    return JavaPropertyBase.getFieldName(field);
  }
  
  Field getField()
  {
    return field;
  }
  
// ---------------------------------------------------------------------------

  public InstanceFieldProperty(NdAdvisorExternalJavaClass cls, Field fieldIn)
  {
    super(cls);
    field = fieldIn;

    // Must follow the field assignment, because getTypeSignature reads it.
    setName(getTypeSignature());
    setReadMethodWrapper(new AdvisorJavaFieldAccessor(cls, field));
    // Final fields get no write wrapper, so they stay read-only.
    if (!Modifier.isFinal(field.getModifiers()))
    {
      setWriteMethodWrapper(new FieldWriteMethod(cls, field));
    }
  }
  
  /**
    No support for bound.
    @return <tt>boolean</tt> value.
    */
  public boolean supportsBound()
  {
    return false;
  }

  /**
    Properties for fields cannot be bound.
    @param bound <tt>boolean</tt> value.
    */
  public synchronized void setBound(boolean bound) 
  {
    // Clearing the flag is passed on. Setting it always throws.
    if (bound)
    {
      throw new IllegalArgumentException(NdStrings.getString("PropertiesForFieldsCannotBeBound"));
    }
    super.setBound(bound);
  }  
  
  /**
    Returns the type of the field.
    @return <tt>Class</tt> value.
    */
  public Class getValueClass()
  {
    return field.getType();
  }

  /**
    Returns the name of the field.
    @return <tt>String</tt> value.
    */
  public String getValueName()
  {
    return field.getName();
  }

  /**
    Fields have no short description.
    @return <tt>String</tt> value.
    */
  public String getShortDescription()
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
    Returns true if this field is static.
    @return <tt>boolean</tt> value.
    */
  public boolean isStatic()
  {
    return false;
  }  
}
