/*
 * Builds the rules-engine class for a generic Java collection type, typed by its contained element
 * and optional key. It registers the raw Java class and each of its superclasses with the provider
 * and names itself. It then imports the element classes and builds a parallel chain of typed
 * collection classes, whose implementation descriptor becomes this class's own. Order matters:
 * setDescriptors first runs with a null implementation so the class has descriptors before naming,
 * then runs again with the typed class. Finally copyFrom is called with the raw registered class
 * and a signature built from the collection class and the value and key type names.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.objects.base.DuplicateExternalClassException;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClassImplementationMapper;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;

public class CollectionClassImporter extends CollectionJavaClass {
  
  CollectionClassImporter(NdAdvisorExternalJavaClassProvider newProvider,
                        NdExternalClassImplementationMapper newImplementationMapper,
	                      NdAdvisorExternalJavaCollectionTypeDescriptor newBaseType) 
    throws NdClassImportException
  {
    super(newProvider, newBaseType.getCollectionClass());
    // Every collection import also registers java.util.Enumeration with the provider under the
    // name "Enumeration".
    newProvider.addSystemClass(java.util.Enumeration.class, "Enumeration");
    
    Class collectionClass = newBaseType.getCollectionClass();

    // baseClass is the provider's entry for collectionClass itself; the superclasses are
    // registered along the way but not returned.
    NdAdvisorExternalJavaClass baseClass = registerClassHierarchy(newProvider, collectionClass);
    // Passing null as the implementation here is temporary; the typed implementation is only known
    // after createCollectionClass runs further down.
    setDescriptors(newProvider, newBaseType, null);
    try {
      // set the explicit name
      setName(nextInitialName());
    }
    catch (DuplicateExternalClassException dcwne) {
	    // A naming clash is rethrown as an import exception carrying the collection's type name
	    // and the name the class holds at that point, with the original exception as cause.
	    throw new NdClassImportException(
	        NdStrings.formatWithTwoArgs("ErrorProvidingInitialNameToCollectionClass", 
		                                  newBaseType.getTypeName(), getName()), dcwne
	    );
    }  
   
    NdExternalTypeDescriptor keyTypeDescriptor = newBaseType.getKeyTypeDescriptor();
  
    // Element classes are imported only when their descriptors are Java type descriptors; the key
    // is optional and is skipped when the collection has none.
    if (newProvider != null) {
      NdExternalTypeDescriptor containedTypeDescriptor = newBaseType.getContainedTypeDescriptor();
      if (NdAdvisorExternalJavaClass.isJavaTypeDescriptor(containedTypeDescriptor)) {
        importRelatedClass(newProvider, containedTypeDescriptor);
      }
     
      if (keyTypeDescriptor != null && NdAdvisorExternalJavaClass.isJavaTypeDescriptor(keyTypeDescriptor)) {
        importRelatedClass(newProvider, keyTypeDescriptor);
      }
    }
    
    String valueType = NdAdvisorJavaTypes.getAdvisorTypeName(newImplementationMapper, 
                                                             newBaseType.getContainedTypeDescriptor()
	                                                         );
    // keyType stays null for collections without a key, and that null is passed on to both
    // createCollectionClass and getCollectionSignature.
    String keyType = null; 
    if (keyTypeDescriptor != null) {
      keyType = NdAdvisorJavaTypes.getAdvisorTypeName(newImplementationMapper, keyTypeDescriptor);
    }
   
    // The typed chain starts at the superclass of collectionClass, so each level above the
    // collection gets its own typed class.
    setDescriptors(newProvider, newBaseType, createCollectionClass( 
			newProvider, 
			newBaseType, 
			collectionClass.getSuperclass(), 
			valueType, 
			keyType
		).getImplementationClass());
    
    copyFrom(newProvider, baseClass, 
	   getCollectionSignature(collectionClass, valueType, keyType) 
    );
    setSharedInstances(true);
    setCustomizable(false);
    setHidden(false); 
  }
  
  /**
   * Walks superclasses recursively before handling baseClass, so ancestors are registered first.
   * For java.util.ArrayList the walk visits AbstractList, AbstractCollection and then stops at
   * Object, whose existing provider entry is returned without creating anything. Only the entry
   * for the class passed in is returned; the results of the recursive calls are discarded.
   */
  private NdAdvisorExternalJavaClass registerClassHierarchy(NdAdvisorExternalJavaClassProvider newProvider,
                                                 Class baseClass) 
    throws NdClassImportException
  {
    if (baseClass.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT.getJavaClass())) {
      // the base class is the external class for Object
      return (NdAdvisorExternalJavaClass)newProvider.findExternalClassForImplementation(
          NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT
      );
    }
	
    Class superclass = baseClass.getSuperclass();
    // getSuperclass returns null for interfaces and primitives, which ends the recursion without
    // reaching Object.
    if (superclass != null) {
      registerClassHierarchy(newProvider, superclass);
    }
    
    NdAdvisorExternalJavaClass nejc = null;
    NdAdvisorExternalJavaClass result = (NdAdvisorExternalJavaClass)newProvider.findExternalClassForImplementation(
			NdAdvisorExternalJavaTypeDescriptor.createInstance(baseClass)
	);
    // An existing provider entry is reused untouched; only a newly created one is resolved and
    // marked shared, non-customizable and hidden.
    if (result == null) {
      result = NdAdvisorExternalJavaClass.createForClass(newProvider, baseClass);
      result.resolve();
      result.setSharedInstances(true);
      result.setCustomizable(false);
      result.setHidden(true); 
    }
    return result;
  }
  
  /**
   * Mirrors registerClassHierarchy but builds typed collection classes, recursing up to Object
   * first so each level can pass its implementation descriptor down as the superclass descriptor
   * of the level below. Each level reuses an existing typed class when the provider has one and
   * builds a new CollectionJavaClass only otherwise.
   */
  private NdAdvisorExternalJavaClass createCollectionClass(NdAdvisorExternalJavaClassProvider newProvider,
			NdAdvisorExternalJavaCollectionTypeDescriptor plainCollection, Class baseClass, 
			String valueType, String keyType) throws NdClassImportException 
  {
    if (baseClass.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT.getJavaClass())) {
      return (NdAdvisorExternalJavaClass)newProvider.findExternalClassForImplementation(
			NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT
		);
    }
	
    Class superclass = baseClass.getSuperclass();
    NdAdvisorExternalJavaClass superClass;
   
    if (superclass != null) {
      superClass = createCollectionClass(newProvider, plainCollection, superclass, valueType, keyType);
    }
    else {
      // With no superclass the new class gets a null superclass descriptor.
      superClass = null;
    }
     
    NdAdvisorExternalJavaCollectionTypeDescriptor collectionDescriptor = 
		  NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(
			      baseClass, 
			      plainCollection.getContainedTypeDescriptor(), 
			      plainCollection.getKeyTypeDescriptor()
      );
    
    // first try to get the collections by key, then by contained
    NdAdvisorExternalJavaClass result = 
		    (NdAdvisorExternalJavaClass)newProvider.getExternalClassForImplementation(collectionDescriptor);
  
    // Fallback lookup ignores the key; because collectionDescriptor is reassigned here, a class
    // built below uses this key-less descriptor.
    if (result == null) {
      collectionDescriptor =	NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(baseClass, 
						plainCollection.getContainedTypeDescriptor());
  	  result = (NdAdvisorExternalJavaClass)newProvider.getExternalClassForImplementation(collectionDescriptor);
    }
    
    if (result == null) {
      // The new typed class wraps the provider's plain entry for baseClass, which
      // registerClassHierarchy already ensured exists.
      NdAdvisorExternalJavaClass baseObject = 
        (NdAdvisorExternalJavaClass)newProvider.getExternalClassForImplementation(
            NdAdvisorExternalJavaTypeDescriptor.createInstance(baseClass)
        );
      NdExternalTypeDescriptor superclassDescriptor = null;
      if (superClass != null) {
        superclassDescriptor = superClass.getImplementationClass();
      }
	    result = 
		    new CollectionJavaClass(newProvider, baseObject, collectionDescriptor, superclassDescriptor, baseClass, valueType, keyType);
    }
    
    return result;
  }
}
