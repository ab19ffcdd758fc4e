package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalEnumerationClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

public class EnumerationJavaClass 
  extends NdAdvisorExternalJavaClass
  implements NdExternalEnumerationClass
{
  /**
   * Both method names are looked up with no parameters.
   */
  private static final String nextElementName = "nextElement";
  private static final String hasMoreElementsName = "hasMoreElements";
  private NdExternalMethod nextMethod;
  private NdExternalMethod hasNextMethod;
  
  /**
   * The fields are filled in from the class's declared methods, so they must be re-resolved
   * whenever the class object is new.
   */
  private void resolveMethods() {
    nextMethod = findDeclaredMethod(nextElementName, new NdExternalTypeDescriptor[0]); 
    hasNextMethod = findDeclaredMethod(hasMoreElementsName, new NdExternalTypeDescriptor[0]);
  }
  
  private EnumerationJavaClass() {}

  EnumerationJavaClass(NdAdvisorExternalJavaClassProvider newProvider,
                            Class newJavaClass, String newName
                           ) 
    throws NdClassImportException 
  {
    // The methods are looked up only after the superclass constructor has set up the class.
    super(newProvider, newJavaClass, newName);
    resolveMethods();
  }
   
  public NdExternalMethod getNextMethod() {
    return nextMethod;
  }

  public NdExternalMethod getHasNextMethod() {
    return hasNextMethod;
  }
  
  NdAdvisorExternalJavaClass cloneFor(NdAdvisorExternalJavaClassProvider newProvider, String newName) {
    // The clone is re-resolved so that its fields are looked up on the clone itself rather than
    // copied from this instance.
    EnumerationJavaClass retVal = (EnumerationJavaClass)super.cloneFor(newProvider, newName);
    retVal.resolveMethods();
    return retVal; 
  } 
}
