package COM.zenvenix.engines.rules.java;

import java.lang.reflect.Field;

/**
  Property implementation class representing a static field
  in a java class.  There is no accessor method, just a data member 
  directly accessed through reflection.
  */
public class StaticFieldProperty extends JavaPropertyBase
{
  /**
   * Read through AdvisorJavaFieldAccessor only. No write wrapper is ever set for it.
   */
  private Field field;
  
  /**
    Returns the field name with the declaring class's naming convention applied.
    @return <tt>String</tt> value.
    */
  String getTypeSignature()
  {
    int runtimeConvention = ((NdAdvisorExternalJavaClass) getDeclaringClass()).getMappingConvention();
    return NdAdvisorExternalJavaClass.applyNamingConvention(
      field.getName(), runtimeConvention);
  }

  /**
    Always true for static fields.
    @return <tt>boolean</tt> value.
    */
  boolean isIndexed()
  {
    // Static fields are always reported as indexed, whatever their type or declaring class.
    return true;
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

  public StaticFieldProperty(NdAdvisorExternalJavaClass cls, Field fieldIn)
  {
    super(cls);
    field = fieldIn;

    // Must follow the field assignment, because getTypeSignature reads it.
    setName(getTypeSignature());
    // Only a read wrapper is installed, so the property is read-only.
    setReadMethodWrapper(new AdvisorJavaFieldAccessor(cls, field));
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
    Static fields cannot be bound.
    @param bound <tt>boolean</tt> value.
    */
  public synchronized void setBound(boolean bound) 
  {
    // Clearing the flag is passed on. Setting it always throws.
    if (bound)
    {
      throw new IllegalArgumentException(NdStrings.getString("AdvisorDoesNotSupportBoundStatic"));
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
  
  public boolean isStatic()
  {
    return true;
  }
}
