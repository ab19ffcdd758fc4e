package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdAdvisorExternalObjectFactory;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.com.ComWrappedException;
import COM.zenvenix.objects.com.ComInterop;

/*
 * This factory distinguishes between COM and regular Java objects
 * and wraps each in the matching external object.
 */
public class ComAwareObjectFactory implements NdAdvisorExternalObjectFactory {

  /*
   * Wraps the given object as a COM enumeration, a COM wrapper
   * or a plain Java external object.
   */
  public NdAdvisorExternalObject createInstance (NdClass newClass, Object newParent, 
                                               Object newObject) 
     throws NdUnavailableValueException 
  {
    NdAdvisorExternalJavaObject retVal;
    // Only COM objects are checked further; every other object becomes a plain Java external
    // object.
    if (ComInterop.isComObject(newObject)) {
      int i = 0;
      boolean isEnumeration;
      try {
        isEnumeration = ComInterop.isEnumeration(newObject);
      }
      catch (ComWrappedException wce) {
        // A COM failure during the enumeration check reaches callers only as message text; the
        // exception is not chained as a cause.
        throw new NdUnavailableValueException(wce.toString());
      }
      if (isEnumeration) {
        retVal = new NdAdvisorExternalComEnumerationObject(newClass, newParent, newObject);
      }
      else {
        retVal = new NdAdvisorExternalCOMJavaWrapperObject(newClass, newParent, newObject);
        
      }
    }
    else {
	    retVal = new NdAdvisorExternalJavaObject(newClass, newParent, newObject);
    }
    return retVal;
  }
}
