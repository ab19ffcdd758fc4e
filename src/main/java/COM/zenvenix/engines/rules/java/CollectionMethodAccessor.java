/*
 * Wraps a Java method of a collection class so that its parameter and return types can follow the
 * collection's element types. When the method descriptor holds an NdCollectionFeatureDescriptor
 * under "ND_TEMPLATE_FEATURE_DESCRIPTOR", each type is replaced according to a code from that
 * descriptor through resolveTemplateType. Otherwise the inherited types apply, or an explicit
 * return override when one was given. The static factories build accessors for a property's read
 * and write methods from the PropertyDescriptor's template descriptor; CollectionPropertyAccessor
 * uses them.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdCollectionFeatureDescriptor;
import COM.zenvenix.objects.java.NdCollectionMethodDescriptor;
import COM.zenvenix.objects.java.NdTemplateFeatureDescriptor;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

class CollectionMethodAccessor extends ExternalJavaMethod {
  
  /**
   * Source of the contained and key types that template codes resolve to.
   */
  private NdExternalCollectionTypeDescriptor collectionDescriptor;
  /**
   * Set only by the four-argument constructor, and consulted only when the method carries no
   * collection template descriptor.
   */
  private NdExternalTypeDescriptor returnTypeOverride;
  
  CollectionMethodAccessor(NdAdvisorExternalJavaClass newParentClass,
                         MethodDescriptor newMethodDescriptor,
			                   NdExternalCollectionTypeDescriptor newCollectionDescriptor) 
  {
    super(newParentClass, newMethodDescriptor);
    collectionDescriptor = newCollectionDescriptor;  
  }
  
  CollectionMethodAccessor(NdAdvisorExternalJavaClass newParentClass,
                         MethodDescriptor newMethodDescriptor,
			                   NdExternalCollectionTypeDescriptor newCollectionDescriptor,
			                   NdExternalTypeDescriptor newReturnTypeOverride) 
  {
    super(newParentClass, newMethodDescriptor);
    collectionDescriptor = newCollectionDescriptor;
    returnTypeOverride = newReturnTypeOverride;
  }
  
  /**
   * Wraps the method in an NdCollectionMethodDescriptor built from the given value and argument
   * codes, so the template information travels with the method descriptor.
   */
  CollectionMethodAccessor(NdAdvisorExternalJavaClass newParentClass,
                         Method newMethod, int newArrayType, Integer[] newArgumentTypes,
			                   NdExternalCollectionTypeDescriptor newCollectionDescriptor)
  {		 
    this(newParentClass, 
         new NdCollectionMethodDescriptor(newMethod, newArrayType, newArgumentTypes), 
         newCollectionDescriptor);
  } 
  
  CollectionMethodAccessor(NdAdvisorExternalJavaClass newParentClass,
                         Method newMethod,
			                   NdExternalCollectionTypeDescriptor newCollectionDescriptor) 
  {
    this(newParentClass, new MethodDescriptor(newMethod), newCollectionDescriptor);
  }
  
  /**
   * Maps a template code to a type: code 1 gives the contained type, 3 gives the key type, 2 gives
   * the declaring class's implementation descriptor, and any other code keeps superDesc. With
   * argument codes [3, 1] on a two-parameter method, the first parameter becomes the key type and
   * the second the contained type. The collectionDescriptor parameter shadows the field; callers
   * pass the field.
   */
  private NdExternalTypeDescriptor resolveTemplateType(NdExternalTypeDescriptor superDesc, 
                                                       int paramType,
                                                       NdExternalCollectionTypeDescriptor collectionDescriptor)
  {
    NdExternalTypeDescriptor retVal;
    if (paramType == 1) {
      retVal = collectionDescriptor.getContainedTypeDescriptor();
    }
    else if (paramType == 3) {
      retVal = collectionDescriptor.getKeyTypeDescriptor();
    }
    else if (paramType == 2) {
      retVal = super.getDeclaringClass().getImplementationClass();
    }
    else {
      retVal = superDesc;
    }
    return retVal;
  }
  
  public synchronized NdExternalTypeDescriptor[] getParameterTypes() {
    NdExternalTypeDescriptor[] retVal;
    NdTemplateFeatureDescriptor templateDescriptor = 
        (NdTemplateFeatureDescriptor)getMethodDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    
    if (templateDescriptor instanceof NdCollectionFeatureDescriptor) {
      NdCollectionFeatureDescriptor collectionDesc = 
          (NdCollectionFeatureDescriptor)templateDescriptor;
      // The result has the same length as the inherited array, and position i is resolved with the
      // code replaceArgType(i).
      NdExternalTypeDescriptor[] superReturnTypes = super.getParameterTypes();
      retVal = new NdExternalTypeDescriptor[superReturnTypes.length];
      for (int index = 0; index < superReturnTypes.length; index++) {
        retVal[index] = resolveTemplateType(superReturnTypes[index], collectionDesc.replaceArgType(index),
            collectionDescriptor);
      }
    }
    else {
      retVal = super.getParameterTypes(); 
    }
    
    return retVal;
  }
  
  public synchronized NdExternalTypeDescriptor getReturnType() {
    NdExternalTypeDescriptor retVal;
    NdTemplateFeatureDescriptor templateDescriptor = 
        (NdTemplateFeatureDescriptor)getMethodDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    
    // A template descriptor takes precedence, so returnTypeOverride is ignored whenever one is
    // present.
    if (templateDescriptor instanceof NdCollectionFeatureDescriptor) {
      NdCollectionFeatureDescriptor collectionDesc = 
          (NdCollectionFeatureDescriptor)templateDescriptor;
      retVal = resolveTemplateType(super.getReturnType(), collectionDesc.replaceValueType(),
          collectionDescriptor);
    }
    else if (returnTypeOverride != null) {
      retVal = returnTypeOverride;
    }
    else {
      retVal = super.getReturnType();
    }
    return retVal;
  }
  
  NdExternalTypeDescriptor getContainedType() {
    return collectionDescriptor.getContainedTypeDescriptor();
  }
  
  NdExternalTypeDescriptor getKeyType() {
    return collectionDescriptor.getKeyTypeDescriptor();
  }
  
  /*
   * Factory methods that wrap a property's read or write method,
   * using the template feature descriptor when one is present.
   */
  static CollectionMethodAccessor forReadMethod(
		  NdAdvisorExternalJavaClass parentClassIn, 
		  PropertyDescriptor pd, 
		  Method method_rm,
		  NdExternalCollectionTypeDescriptor collectionDescriptor
		 ) 
  {
    CollectionMethodAccessor accessor;
    NdTemplateFeatureDescriptor templateDescriptor = 
        (NdTemplateFeatureDescriptor)pd.getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    // With a template descriptor, its value code and argument codes are copied into a new method
    // descriptor through the code-taking constructor.
    if (templateDescriptor instanceof NdCollectionFeatureDescriptor) {
      NdCollectionFeatureDescriptor collectionDesc = 
          (NdCollectionFeatureDescriptor)templateDescriptor;
      accessor = new CollectionMethodAccessor(
				  parentClassIn, 
				  method_rm, 
				  collectionDesc.replaceValueType(), 
					collectionDesc.replaceArgTypes(), 
				  collectionDescriptor
			  );
    }
    else {
      accessor = wrapPlainMethod(parentClassIn, method_rm, collectionDescriptor); 
    }
    return accessor; 
  }
  
  /**
   * Builds an accessor around a plain MethodDescriptor, with no template codes and no return
   * override.
   */
  private static CollectionMethodAccessor wrapPlainMethod(NdAdvisorExternalJavaClass parentClassIn, 
                                               Method method_rm,
			                                         NdExternalCollectionTypeDescriptor collectionDescriptor)
  {
    CollectionMethodAccessor accessor;
    accessor =	new CollectionMethodAccessor(parentClassIn, method_rm, collectionDescriptor); 
    return accessor;
  }
  
  /**
   * Builds the same kind of plain accessor as wrapPlainMethod; forWriteMethod uses it for setters
   * without a template descriptor.
   */
  private static CollectionMethodAccessor wrapPlainMethodAlt(NdAdvisorExternalJavaClass parentClassIn, 
                                               Method method_rm,
			                                         NdExternalCollectionTypeDescriptor collectionDescriptor)
  { 
    CollectionMethodAccessor accessor;
    accessor =	new CollectionMethodAccessor(parentClassIn, method_rm, collectionDescriptor); 
    return accessor;
  }
  
  static CollectionMethodAccessor forWriteMethod(
		  NdAdvisorExternalJavaClass parentClassIn,
		  PropertyDescriptor pd, 
		  Method method_rm,
		  NdExternalCollectionTypeDescriptor collectionDescriptor
		 )
  {
    CollectionMethodAccessor accessor;
    NdTemplateFeatureDescriptor templateDescriptor = 
        (NdTemplateFeatureDescriptor)pd.getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    if (templateDescriptor instanceof NdCollectionFeatureDescriptor) {
      NdCollectionFeatureDescriptor collectionDesc = 
          (NdCollectionFeatureDescriptor)templateDescriptor;
      // A setter's stored value is its last parameter, so the property's value code is appended
      // after the index codes. For example, argument codes [0] with value code 1 become [0, 1],
      // one code per setter parameter.
      Integer[] oldArray = collectionDesc.replaceArgTypes();
      Integer[] newArray = new Integer[oldArray.length + 1]; 
      System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
      newArray[oldArray.length] = new Integer(collectionDesc.replaceValueType());
      accessor = new CollectionMethodAccessor(parentClassIn, method_rm, 0,
          newArray, collectionDescriptor);
    }
    else {
      accessor = wrapPlainMethodAlt(parentClassIn, method_rm, collectionDescriptor);
    }
    return accessor;
  }
}
