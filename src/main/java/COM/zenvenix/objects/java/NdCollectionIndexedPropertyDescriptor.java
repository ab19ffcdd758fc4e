/*
 * A java.beans indexed property descriptor that also carries collection features. It stores them
 * with setValue under "ND_TEMPLATE_FEATURE_DESCRIPTOR" so they can be read back through getValue.
 */
package COM.zenvenix.objects.java;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;

public class NdCollectionIndexedPropertyDescriptor extends IndexedPropertyDescriptor {
	static class IndexedPropertyFeatures extends NdCollectionMethodDescriptor.ReplaceFeatureDescriptor implements NdCollectionIndexedPropertyFeatureDescriptor {
		public IndexedPropertyFeatures(int replaceByIndex, Integer[] features) {
			super(replaceByIndex, features);
		}
	}
NdCollectionIndexedPropertyDescriptor(String propertyName, Class beanClass, String getterName, String setterName, String indexedGetterName, String indexedSetterName, NdCollectionIndexedPropertyFeatureDescriptor features) throws IntrospectionException {
	// The java.beans superclass throws IntrospectionException if the named accessors cannot be
	// found on beanClass.
	super(propertyName, beanClass, getterName, setterName, indexedGetterName, indexedSetterName);
	setValue("ND_TEMPLATE_FEATURE_DESCRIPTOR", features);
}
NdCollectionIndexedPropertyDescriptor(String propertyName, Class beanClass, String getterName, String setterName, String indexedGetterName, String indexedSetterName, int replaceByIndex, Integer[] features) throws IntrospectionException {
	// Wraps the replace index and features in IndexedPropertyFeatures, which reuses the method
	// descriptor's feature base class.
	this(propertyName, beanClass, getterName, setterName, indexedGetterName, indexedSetterName, new IndexedPropertyFeatures(replaceByIndex, features));
}
}
