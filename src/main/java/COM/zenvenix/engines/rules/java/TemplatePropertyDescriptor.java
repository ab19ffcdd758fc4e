/*
 * Describes a bean property whose read and write methods are wrapped by CollectionMethodAccessor
 * and whose reported type can be swapped for a type from its collection type descriptor. Unlike
 * CollectionPropertyDescriptor it extends JavaValueProperty, whose constructor gets only the
 * declaring class and descriptor, never the raw methods. Three constructors end in the
 * Method-based one, and getPropertyType delegates the choice to
 * CollectionPropertyDescriptor.selectTypeDescriptor.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdCollectionFeatureDescriptor;
import COM.zenvenix.objects.java.NdTemplateFeatureDescriptor;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * A Property descriptor whose accessors are wrapped as collection
 * method accessors and whose type may be replaced by a type from
 * its collection type descriptor
 */
class TemplatePropertyDescriptor extends JavaValueProperty {

  /**
   * Shared by both accessor wrappers and by getPropertyType.
   */
  private NdExternalCollectionTypeDescriptor collectionTypeDescriptor;

  TemplatePropertyDescriptor(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor descriptor,
                             Method readMethod,
                             Method writeMethod,
                             NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    // Only the wrappers set below carry the read and write methods passed in, since the superclass
    // constructor receives none.
    super(declaringClass, descriptor);
    this.collectionTypeDescriptor = collectionTypeDescriptor;
    if (readMethod != null) {
      // Skipped for a null method, so a read-only or write-only property gets one wrapper.
      setReadMethodWrapper(CollectionMethodAccessor.forReadMethod(declaringClass, descriptor, readMethod, collectionTypeDescriptor));
    }
    if (writeMethod != null) {
      setWriteMethodWrapper(CollectionMethodAccessor.forWriteMethod(declaringClass, descriptor, writeMethod, collectionTypeDescriptor));
    }
  }

  TemplatePropertyDescriptor(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor descriptor,
                             NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    // Takes the getter and setter from the JavaBeans descriptor; either may be null.
    this(declaringClass, descriptor, descriptor.getReadMethod(), descriptor.getWriteMethod(), collectionTypeDescriptor);
  }


  TemplatePropertyDescriptor(NdAdvisorExternalJavaClass declaringClass, PropertyDescriptor descriptor,
                             ExternalJavaMethod readMethod,
                             ExternalJavaMethod writeMethod,
                             NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
    // Each ExternalJavaMethod is unwrapped to its reflective Method, with null passed through.
    this(declaringClass, descriptor,
         ((readMethod != null) ? (readMethod.getMethodDescriptor().getMethod()) : null),
         ((writeMethod != null) ? (writeMethod.getMethodDescriptor().getMethod()) : null),
         collectionTypeDescriptor);
  }


  /**
   * Returns the NdExternalTypeDescriptor instance
   * for this property.
   * If the feature descriptor
   * for this property had an NdCollectionFeatureDescriptor,
   * this overrides the default property type,
   * selected using that class's <code>replaceValueType</code> method.
   * @see CollectionPropertyDescriptor#selectTypeDescriptor
   * @return NdExternalTypeDescriptor instance for this property
   */
  public synchronized NdExternalTypeDescriptor getPropertyType() {
    NdExternalTypeDescriptor typeDescriptor = null;
    // An absent attribute yields null and the superclass type; a non-template value throws
    // ClassCastException.
    NdTemplateFeatureDescriptor featureDescriptor = (NdTemplateFeatureDescriptor)
      getPropertyDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
    if (featureDescriptor instanceof NdCollectionFeatureDescriptor) {
      NdExternalTypeDescriptor external = super.getPropertyType();
      // Example: a value of 3 reports the collection's key type instead of the inherited type.
      int featureType = ((NdCollectionFeatureDescriptor) featureDescriptor).replaceValueType();
      typeDescriptor = CollectionPropertyDescriptor.selectTypeDescriptor(external, featureType, collectionTypeDescriptor);
    }
    else {
      typeDescriptor = super.getPropertyType();
    }
    return typeDescriptor;
  }

}
