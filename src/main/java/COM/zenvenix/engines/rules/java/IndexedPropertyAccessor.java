/*
 * Indexed property whose index parameters come from its read method or, when there is none, from
 * its write method minus the last parameter, which carries the stored value. Every index query
 * follows this rule, whether it asks for raw classes, names, descriptors, attributes or the
 * dimension count, so at least one accessor method must exist. The suffix methods format the index
 * types as a parameter list and turn its parentheses into brackets.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalIndexedProperty;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalMethodSignature;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class IndexedPropertyAccessor extends AdvisorJavaProperty 
                                    implements NdExternalIndexedProperty {
                          
  private static final String arraySuffix = "[]";
  
  /**
   * A setter such as set(int, Object) has two raw parameters, so the index classes are [int].
   */
  Class[] getIndexClasses() {
    ExternalJavaMethod method = (ExternalJavaMethod)getReadMethod();
    Class[] retVal;
    if (method != null) {
	    retVal = method.getRawParameterTypes();
    }
    else {
      Class[] paramClasses = ((ExternalJavaMethod)getWriteMethod()).getRawParameterTypes();
      retVal = new Class[paramClasses.length - 1];
      System.arraycopy(paramClasses, 0, retVal, 0, paramClasses.length - 1);
    }  
    return retVal; 
  }
  
  String[] getIndexTypeNames() {
    ExternalJavaMethod method = (ExternalJavaMethod)getReadMethod();
    String[] retVal;
    if (method != null) {
	    retVal = method.getRawParameterNames();
    }
    else {
      String[] paramClasses = ((ExternalJavaMethod)getWriteMethod()).getRawParameterNames();
      retVal = new String[paramClasses.length - 1];
      System.arraycopy(paramClasses, 0, retVal, 0, paramClasses.length - 1);
    }  
    return retVal; 
  }
    
  public IndexedPropertyAccessor(NdAdvisorExternalJavaClass newParentClass,
                           IndexedPropertyDescriptor newPeer) 
  {
    super(newParentClass, 
              newPeer, 
              newPeer.getIndexedReadMethod(),
              newPeer.getIndexedWriteMethod()
    );
  }
  
  public IndexedPropertyAccessor(NdAdvisorExternalJavaClass newParentClass, PropertyDescriptor pd,
                           Method newReadMethod,
                           Method newWriteMethod)
  {
    super(newParentClass, pd, newReadMethod, newWriteMethod);
  }
  
  public String getModifierSuffix() {
    // Formats the index types and names as a parameter list, then swaps parentheses for brackets,
    // so "(int)" becomes "[int]".
    return AdvisorJavaMethodBase.formatSignature(((NdAdvisorExternalJavaClass)getDeclaringClass()).getProvider(), 
			false, null, "", getIndexTypes(), getIndexNames()
		).replace('(', '[').replace(')', ']');
  }
  
  public String getSignatureSuffix() {
    // Same as getModifierSuffix but built from the raw Java classes and the raw parameter names.
    return AdvisorJavaMethodBase.formatSignatureRaw(((NdAdvisorExternalJavaClass)getDeclaringClass()).getMappedJavaClass(), 
			false, null, "", getIndexClasses(), getIndexTypeNames()
		).replace('(', '[').replace(')', ']');
  }
  
  public int getNumDimensions() {
    NdExternalMethodSignature method = getReadMethod();
    int retVal;
    if (method != null) {
	  	retVal = method.getParameterTypes().length;
    }
    else {
      // A setter taking (int, int, value) yields 2 dimensions.
      retVal = getWriteMethod().getParameterTypes().length - 1;
    }
    return retVal;
  }
  
  public NdExternalTypeDescriptor[] getIndexTypes() {
    NdExternalMethodSignature method = getReadMethod();
    NdExternalTypeDescriptor[] retVal;
    if (method != null) {
	    retVal = method.getParameterTypes();
    }
    else {
      NdExternalTypeDescriptor[] paramTypes = 
          getWriteMethod().getParameterTypes();
      retVal = new NdExternalTypeDescriptor[paramTypes.length - 1];
      System.arraycopy(paramTypes, 0, retVal, 0, paramTypes.length - 1);
    }  
    return retVal;
  }
  
  public String[] getIndexNames() {
    NdExternalMethod method = getReadMethod();
    String[] retVal;
    if (method != null) {
	    retVal = method.getParameterNames();
    }
    else {
      String[] paramNames = getWriteMethod().getParameterNames();
      retVal = new String[paramNames.length - 1];
      System.arraycopy(paramNames, 0, retVal, 0, paramNames.length - 1);
    }  
    return retVal;
  }

  public int[] getIndexAttributes() {
    NdExternalMethodSignature method = getReadMethod();
    int[] retVal;
    if (method != null) {
	    retVal = method.getParameterAttributes();
    }
    else {
      int[] paramAttribs = getWriteMethod().getParameterAttributes();
      retVal = new int[paramAttribs.length - 1];
      System.arraycopy(paramAttribs, 0, retVal, 0, paramAttribs.length - 1);
    }  
    return retVal;
  }
}
