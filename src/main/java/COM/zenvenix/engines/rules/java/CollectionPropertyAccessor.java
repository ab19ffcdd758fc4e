/*
 * Indexed property of a collection class whose accessor methods and reported types follow the
 * collection's element types. The main constructor replaces each non-null read or write method
 * with a CollectionMethodAccessor built by the matching factory. The other constructors reduce to
 * it: one takes the indexed methods from an IndexedPropertyDescriptor, and one unwraps existing
 * ExternalJavaMethod wrappers. The type getters map inherited types through
 * CollectionPropertyDescriptor.selectTypeDescriptor when the property descriptor carries a
 * collection template descriptor.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdCollectionFeatureDescriptor;
import COM.zenvenix.objects.java.NdTemplateFeatureDescriptor;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

class CollectionPropertyAccessor extends IndexedPropertyAccessor {
  
  private NdExternalCollectionTypeDescriptor collectionType;
 
  CollectionPropertyAccessor(NdAdvisorExternalJavaClass newParentClass,
                           PropertyDescriptor newPeer,
                           Method newReadMethod,
                           Method newWriteMethod,
			                     NdExternalCollectionTypeDescriptor newCollectionType
			                    )
  {
    super(newParentClass, newPeer, newReadMethod, newWriteMethod);
    
    collectionType = newCollectionType;
    
    // A missing read or write method leaves whatever the superclass constructor set up.
    if (newReadMethod != null) { 
      setReadMethodWrapper(CollectionMethodAccessor.forReadMethod(newParentClass, newPeer, newReadMethod, collectionType)); 
    }
    if (newWriteMethod != null) {
      setWriteMethodWrapper(CollectionMethodAccessor.forWriteMethod(newParentClass, newPeer, newWriteMethod, collectionType)); 
    }
  }
    
  CollectionPropertyAccessor(NdAdvisorExternalJavaClass newParentClass,
                           IndexedPropertyDescriptor newPeer,
			                     NdExternalCollectionTypeDescriptor newCollectionType
			                    ) 
  {
    this(newParentClass, 
         newPeer, 
         newPeer.getIndexedReadMethod(), 
         newPeer.getIndexedWriteMethod(),
	       newCollectionType
      );
  }
  
  CollectionPropertyAccessor(NdAdvisorExternalJavaClass newParentClass, 
                           PropertyDescriptor newPeer,
                           ExternalJavaMethod newReadMethod,
                           ExternalJavaMethod newWriteMethod,
			                     NdExternalCollectionTypeDescriptor newCollectionType
			                    )
  {
    // Null wrappers become null methods, so the main constructor skips wrapping them.
    this(newParentClass, 
         newPeer, 
         newReadMethod != null ? newReadMethod.getMethodDescriptor().getMethod() : null,
         newWriteMethod != null ? newWriteMethod.getMethodDescriptor().getMethod() : null,
	       newCollectionType
      );
  }
  
  public synchronized NdExternalTypeDescriptor getPropertyType() {
    NdExternalTypeDescriptor retVal;
    NdTemplateFeatureDescriptor templateDescriptor = 
        (NdTemplateFeatureDescriptor)getPropertyDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    
    // The property's value code selects its type from the collection descriptor.
    if (templateDescriptor instanceof NdCollectionFeatureDescriptor) {
      retVal = CollectionPropertyDescriptor.selectTypeDescriptor(super.getPropertyType(), 
	              ((NdCollectionFeatureDescriptor)templateDescriptor).replaceValueType(), collectionType);
    }
    else {
      retVal = super.getPropertyType(); 
    }
    return retVal;
  }
  
  public synchronized NdExternalTypeDescriptor[] getIndexTypes() {
    NdExternalTypeDescriptor[] retVal;
    NdTemplateFeatureDescriptor templateDescriptor = 
        (NdTemplateFeatureDescriptor)getPropertyDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    
    if (templateDescriptor instanceof NdCollectionFeatureDescriptor) {
      // Each index position is resolved with its own argument code, and the result has the same
      // length as the inherited array.
      NdExternalTypeDescriptor[] superIndexTypes = super.getIndexTypes();
      retVal = new NdExternalTypeDescriptor[superIndexTypes.length];
      for (int index = 0; index < superIndexTypes.length; index++) {
        retVal[index] = CollectionPropertyDescriptor.selectTypeDescriptor(superIndexTypes[index],
	            ((NdCollectionFeatureDescriptor)templateDescriptor).replaceArgType(index), collectionType);
      }
    }
    else { 
      retVal = super.getIndexTypes(); 
    }
    return retVal;
  }
}
