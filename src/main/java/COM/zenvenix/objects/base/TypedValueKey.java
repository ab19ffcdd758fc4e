/*
 * A lookup key made of a value, its type and an optional secondary type. equals compares all three
 * fields with NdBaseObject.areEqual, and hashCode combines their halved hash codes.
 */
package COM.zenvenix.objects.base;

import COM.zenvenix.util.NdBaseObject;

/**
 * Key made of a value and its type, with an optional secondary type.
 */
class TypedValueKey
{
  TypedValueKey (Object value, NdExternalTypeDescriptor type)
  {
    this.value=value;
    this.type=type;
    this.secondaryType=null;
  }
  
  TypedValueKey (Object value, NdExternalTypeDescriptor type, NdExternalTypeDescriptor secondaryType)
  {
    this.value=value;
    this.type=type;
    this.secondaryType=secondaryType;
  }
  
  Object getValue () {return value;}
  NdExternalTypeDescriptor getType () {return type;}
  NdExternalTypeDescriptor getSecondaryType () {return secondaryType;}
  
  public int hashCode ()
  {
    // value and type must be non-null, or this throws NullPointerException. Halving both hashes
    // keeps their sum within int range, e.g. MAX_VALUE/2 + MAX_VALUE/2 = 2147483646.
    int hc = value.hashCode() / 2;
    
    hc += type.hashCode() / 2;
    // Worked example: value hash 10 and type hash 20 give 5+10=15; a secondary hash of 8 then
    // gives 15/2 + 8/2 = 7 + 4 = 11.
    if (secondaryType != null)
      hc = (hc / 2) + (secondaryType.hashCode() / 2);
    
    return hc;
  }
  
  public boolean equals (Object other)
  {
    boolean eq = false;
    
    if (other instanceof TypedValueKey)
      {
	TypedValueKey otherKey = (TypedValueKey)other;
	
	eq = NdBaseObject.areEqual (otherKey.value, value);
	if (eq)
	  eq = NdBaseObject.areEqual (otherKey.type, type);
	// A key without a secondary type equals only keys whose secondary type is also null, as far as
	// areEqual treats two nulls as equal.
	if (eq)
	  eq = NdBaseObject.areEqual (otherKey.secondaryType, secondaryType);
      }
    
    return eq;
  }
  
  private Object value;
  private NdExternalTypeDescriptor type,secondaryType;
};
