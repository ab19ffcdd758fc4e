/*
 * Describes a collection-typed bean property whose read and write methods are wrapped by
 * CollectionMethodAccessor, using a collection type descriptor that the object keeps. Three
 * constructors end in one: the descriptor-only form takes the getter and setter from the JavaBeans
 * PropertyDescriptor, and the ExternalJavaMethod form unwraps each one to its reflective Method.
 * getPropertyType reads the "ND_TEMPLATE_FEATURE_DESCRIPTOR" attribute and, for a collection
 * feature descriptor, lets the static selectTypeDescriptor pick the contained type, the key type
 * or the inherited type. TemplatePropertyDescriptor reuses that static selector.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdCollectionFeatureDescriptor;
import COM.zenvenix.objects.java.NdTemplateFeatureDescriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
  * A Property descriptor for a collection-typed property whose accessors
  * are wrapped as collection method accessors
  */
class CollectionPropertyDescriptor extends AdvisorJavaProperty {
  /**
   * Handed to both accessor wrappers and read again by getPropertyType, so one descriptor controls
   * both access and the reported type.
   */
  private NdExternalCollectionTypeDescriptor collectionTypeDescriptor;

  /**
   * The other two constructors delegate here; a null read or write method gets no wrapper, so a
   * read-only or write-only property installs just one.
   */
  CollectionPropertyDescriptor(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor descriptor,
                               Method readMethod,
                               Method writeMethod,
                               NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    super(declaringClass, descriptor, readMethod, writeMethod);
    this.collectionTypeDescriptor = collectionTypeDescriptor;
    if (readMethod != null) {
      setReadMethodWrapper(CollectionMethodAccessor.forReadMethod(declaringClass, descriptor, readMethod, collectionTypeDescriptor));
    }
    if (writeMethod != null) {
      setWriteMethodWrapper(CollectionMethodAccessor.forWriteMethod(declaringClass, descriptor, writeMethod, collectionTypeDescriptor));
    }
  }

  CollectionPropertyDescriptor(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor descriptor,
                               NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    // PropertyDescriptor returns null for a missing getter or setter, which the main constructor
    // then skips.
    this(declaringClass, descriptor, descriptor.getReadMethod(), descriptor.getWriteMethod(), collectionTypeDescriptor);
  }


  CollectionPropertyDescriptor(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor descriptor,
                               ExternalJavaMethod readMethod,
                               ExternalJavaMethod writeMethod,
                               NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    // Passes null through for an absent method; otherwise uses the Method held by its
    // MethodDescriptor.
    this(declaringClass, descriptor,
         ((readMethod != null) ? (readMethod.getMethodDescriptor().getMethod()) : null),
         ((writeMethod != null) ? (writeMethod.getMethodDescriptor().getMethod()) : null),
         collectionTypeDescriptor);
  }

  // featureType 1 selects the contained type, 3 the key type, anything else the given type
  static NdExternalTypeDescriptor selectTypeDescriptor(NdExternalTypeDescriptor typeDescriptor, int featureType, NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    NdExternalTypeDescriptor selected;
    // collectionTypeDescriptor must be non-null when featureType is 1 or 3; any other value never
    // reads it.
    if (featureType == 1) {
      selected = collectionTypeDescriptor.getContainedTypeDescriptor();
    }
    else if (featureType == 3) {
      selected = collectionTypeDescriptor.getKeyTypeDescriptor();
    }
    else {
      // Example: featureType 2 returns the superclass type unchanged.
      selected = typeDescriptor;
    }
    return selected;
  }

  /**
   * Returns the type of this property
   * @return type of this property using an NdExternalTypeDescriptor
   */
  public synchronized NdExternalTypeDescriptor getPropertyType() {
	NdExternalTypeDescriptor typeDescriptor = null;
    // A missing attribute gives null, which fails the instanceof test below and falls back to the
    // superclass type; a value of another type throws ClassCastException here.
    NdTemplateFeatureDescriptor featureDescriptor = (NdTemplateFeatureDescriptor)
      getPropertyDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
	if (featureDescriptor instanceof NdCollectionFeatureDescriptor) {
	  // Computed before selection because featureType values other than 1 and 3 return it as is.
	  NdExternalTypeDescriptor external = super.getPropertyType();
	  int featureType = ((NdCollectionFeatureDescriptor)featureDescriptor).replaceValueType();
	  typeDescriptor = selectTypeDescriptor(external, featureType, collectionTypeDescriptor);
	}
    else {
      typeDescriptor = super.getPropertyType();
	}
    return typeDescriptor;
  }

}
