/*
 * Stands for a method that belongs to an indexed property; it always reports itself hidden. It
 * carries a warning that names the method and the property's display name.
 */
package COM.zenvenix.engines.rules.java;

import java.beans.IndexedPropertyDescriptor;
import java.beans.MethodDescriptor;

public class DeprecatedIndexedPropertyMethod extends ExternalJavaMethod {
  
  private IndexedPropertyDescriptor indexedProperty;
  
  public DeprecatedIndexedPropertyMethod(NdAdvisorExternalJavaClass newParentClass,
				       MethodDescriptor newMethodPeer, 
                           IndexedPropertyDescriptor newIndexedProperty) 
  {
    super(newParentClass, newMethodPeer);
    indexedProperty = newIndexedProperty;
  }
  
  public boolean isHidden() {
    return true;
  }
  
  public String getWarningMessage() {
    return NdStrings.formatWithTwoArgs("DeprecatedIndexedPropertyAccessor", getName(), indexedProperty.getDisplayName());
  }
}
