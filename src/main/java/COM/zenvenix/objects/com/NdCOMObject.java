/*
 * Wraps a non-null object that ComInterop accepts as a COM object, and bases equals and hashCode
 * on COM identity as reported by ComInterop. Any failed interop call becomes an unchecked
 * RuntimeException.
 */
package COM.zenvenix.objects.com;

/**
 * <p>
 * A base class representing a COM object instance.
 *
 </p>
 */
public class NdCOMObject
  {
private String buildFailureMessage(String comInteropMethodName)
  {
  return NdStrings.formatWithOne("Failed", comInteropMethodName);
  }


protected static Object getCOMObject(NdCOMObject obj)
  {
  return obj.comObject;
  }


/**
 * Returns its argument unchanged and does not use nativeType.
 */
public static Object convertTo(Object comObject, String nativeType)
  {
  return comObject;
  }


/**
 * @throws IllegalArgumentException If the specified object is null or not a COM object.
 */
public NdCOMObject(Object comObject)
  {
  if(comObject == null)
    {
    throw new IllegalArgumentException(NdStrings.getString(
        "CannotWrapNullCOMObject"));
    }

  if(!ComInterop.isComObject(comObject))
    {
    throw new IllegalArgumentException(NdStrings.getString(
        "ObjectIsNotCOMObject"));
    }

  this.comObject = comObject;
  }

public boolean equals(Object obj)
  {
  boolean equals;
  if(obj instanceof NdCOMObject)
    {
    // One-element out parameter that checkIdentity fills with the identity result; the call's own
    // return value only reports success.
    boolean[] identical = new boolean[1];

    try
      {
      equals = ComInterop.checkIdentity(comObject, ((NdCOMObject)obj).comObject,
          identical);
      }
    catch(ComWrappedException ex)
      {
      // Only the text of the wrapped exception is kept, not the exception as a cause.
      throw new RuntimeException(ex.toString());
      }

    // False here means the identity check itself failed, not that the objects differ.
    if(!equals)
      {
      throw new RuntimeException(buildFailureMessage(
          "NdComLib.checkIdentity"));
      }


    equals = identical[0];
    }
  else
    {
    // For null or a non-NdCOMObject this is Object's reference test, which is false because obj
    // cannot be this object.
    equals = super.equals(obj);
    }
  return equals;
  }

public int hashCode()
  {
  try
    {
    boolean success;

    // computeIdentityHash writes the hash into this one-element array.
    int[] hashCode = new int[1];

    success = ComInterop.computeIdentityHash(
        comObject,
        hashCode);

    if(!success)
      {
      throw new RuntimeException(buildFailureMessage(
          "NdComLib.computeIdentityHashCode"));
      }
    return hashCode[0];
    }
  catch(ComWrappedException ex)
    {
    throw new RuntimeException(ex.toString());
    }
  }


private Object comObject;
  }
