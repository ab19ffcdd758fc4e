/*
 * An aliased value property of a collection class whose accessors and reported types are
 * re-expressed through the collection's type descriptor. The two secondary constructors both
 * funnel into the one taking reflection Methods. That constructor installs a
 * CollectionMethodAccessor for whichever of getter and setter is present. getPropertyType and
 * getIndexTypes read the template feature stored under "ND_TEMPLATE_FEATURE_DESCRIPTOR" on the
 * bean property descriptor. When that feature is a collection feature, each inherited type is
 * passed through CollectionPropertyDescriptor.selectTypeDescriptor; otherwise the inherited types
 * are returned unchanged.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdCollectionFeatureDescriptor;
import COM.zenvenix.objects.java.NdTemplateFeatureDescriptor;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

class CollectionAliasedValueProperty extends AliasedValueProperty
{
	/**
	 * Shared by the accessor wrappers built in the constructor and by the type selection in both
	 * getters.
	 */
	private NdExternalCollectionTypeDescriptor collectionTypeDescriptor;
		
	CollectionAliasedValueProperty (
		NdAdvisorExternalJavaClass declaringClass, 
		PropertyDescriptor property,
		Method getterMethod,
		Method setterMethod,
		NdExternalCollectionTypeDescriptor collectionTypeDescriptor
	)
	{
		super (declaringClass, property, getterMethod, setterMethod);
		this.collectionTypeDescriptor = collectionTypeDescriptor;
		// Only a present getter gets a read wrapper; with a null getter nothing is installed here,
		// and likewise for the setter below.
		if (getterMethod != null) {
		setReadMethodWrapper (
			CollectionMethodAccessor.forReadMethod (
				declaringClass, 
				property, 
				getterMethod,
				collectionTypeDescriptor
			)
		);
		}
		if (setterMethod != null) {
		setWriteMethodWrapper (
			CollectionMethodAccessor.forWriteMethod (
				declaringClass, 
				property, 
				setterMethod,
				collectionTypeDescriptor
			)
		);
		}
	}
		
	CollectionAliasedValueProperty (
		NdAdvisorExternalJavaClass declaringClass, 
		IndexedPropertyDescriptor property,
		NdExternalCollectionTypeDescriptor collectionTypeDescriptor
	)
	{
		// Takes the indexed read and write methods of the bean descriptor, not its plain ones, so
		// the wrappers take index arguments.
		this (
			declaringClass, 
			property, 
			property.getIndexedReadMethod(), 
			property.getIndexedWriteMethod(),
			collectionTypeDescriptor
		);
	}
		
	CollectionAliasedValueProperty (
		NdAdvisorExternalJavaClass declaringClass, 
		PropertyDescriptor property,
		ExternalJavaMethod getterMethod,
		ExternalJavaMethod setterMethod,
		NdExternalCollectionTypeDescriptor collectionTypeDescriptor
	)
	{
		// Unwraps each ExternalJavaMethod to its reflection Method; a null stays null, so the main
		// constructor skips that wrapper.
		this (
			declaringClass, 
			property, 
			(getterMethod != null ? 
				getterMethod.getMethodDescriptor ().getMethod () :
				null),				
			(setterMethod != null ? 
				setterMethod.getMethodDescriptor ().getMethod () :
				null),
			collectionTypeDescriptor
		);
	}
		
	public synchronized NdExternalTypeDescriptor getPropertyType ()
	{
		NdTemplateFeatureDescriptor templateFeature = 
			(NdTemplateFeatureDescriptor)
				getPropertyDescriptor ().getValue (
					"ND_TEMPLATE_FEATURE_DESCRIPTOR"
				);
				
		NdExternalTypeDescriptor selectedType;
		
		if (templateFeature instanceof NdCollectionFeatureDescriptor)
		{
			// The value type is chosen between the inherited type and the feature's
			// replaceValueType, in the context of this collection's descriptor.
			selectedType =
				CollectionPropertyDescriptor.selectTypeDescriptor(
					super.getPropertyType (), 
					((NdCollectionFeatureDescriptor)templateFeature).
						replaceValueType (), 
					collectionTypeDescriptor
				);
		}
		else
		{
			selectedType = super.getPropertyType ();
		}
		
		return  selectedType;
	}
		
	public synchronized NdExternalTypeDescriptor[] getIndexTypes ()
	{
		NdTemplateFeatureDescriptor templateFeature = 
			(NdTemplateFeatureDescriptor)
				getPropertyDescriptor ().getValue (
					"ND_TEMPLATE_FEATURE_DESCRIPTOR"
				);
					
		NdExternalTypeDescriptor[] selectedTypes;
		
		if (templateFeature 
			instanceof NdCollectionFeatureDescriptor)
		{
			NdExternalTypeDescriptor[] superTypes = super.getIndexTypes ();
			selectedTypes = new NdExternalTypeDescriptor[superTypes.length];
			
			// Each index position i is matched with replaceArgType(i), and the result keeps the
			// inherited length. For example, two inherited index types are paired with
			// replaceArgType(0) and replaceArgType(1).
			for (int i = 0; i < superTypes.length; ++i)
			{
				selectedTypes[i] = 
					CollectionPropertyDescriptor.selectTypeDescriptor (
						superTypes[i], 
						((NdCollectionFeatureDescriptor)templateFeature).
							replaceArgType(i),
						collectionTypeDescriptor
					);
			}
		}
		else
		{
			selectedTypes = super.getIndexTypes ();
		}
	
		return selectedTypes; 
	}
}
