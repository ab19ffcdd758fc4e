/*
 * Describes NdCollection's bean properties and methods through custom descriptor types for
 * introspection. The constructor builds two bound property descriptors with no setter: "count",
 * read through getCount, and "isContained", read through isNative and tied to the contains method.
 * It also builds two method descriptors, for buildEnumeration and for contains with the parameter
 * label "item", then passes all of them to setInfo. setInfo appends to any descriptors already
 * stored, so a later call adds to them rather than replacing them.
 */
package COM.zenvenix.objects.java;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class NdCollectionBeanInfo extends SimpleBeanInfo {
	private PropertyDescriptor[] propertyDescriptors;
	private MethodDescriptor[] methodDescriptors;
	private MethodDescriptor[] extraMethodDescriptors;
public NdCollectionBeanInfo() {
	// No parameter is in scope here, so the bare name refers to the static class cache.
	this(collectionClass != null ? collectionClass : (collectionClass= classForName("COM.zenvenix.objects.java.NdCollection")));
}
// The descriptors are always built against NdCollection itself.
protected NdCollectionBeanInfo(Class collectionClass) {
	PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[2];
	try {
	// getCount() is not read/write:
		propertyDescriptors[0]= new NdCollectionPropertyDescriptor(
				NdCollection.COUNT_PROPERTY,	// name
				NdCollectionBeanInfo.collectionClass != null ? NdCollectionBeanInfo.collectionClass : (NdCollectionBeanInfo.collectionClass= classForName("COM.zenvenix.objects.java.NdCollection")),	// beanClass
				"getCount",						// getter
				null,							// setter
				0,								// flags
				new Integer[]{}					// features
			);
		// Marks the property as bound, meaning it reports changes to PropertyChangeListeners.
		propertyDescriptors[0].setBound(true);
		Integer[] features= new Integer[]{new Integer(1)};
		// Inside this constructor the parameter named collectionClass hides the static cache, so
		// the field is reached through the class name. If contains(Object) is missing,
		// getDeclaredMethod throws and the catch turns that into an Error.
		Method containsMethod= (NdCollectionBeanInfo.collectionClass != null ? NdCollectionBeanInfo.collectionClass : (NdCollectionBeanInfo.collectionClass= classForName("COM.zenvenix.objects.java.NdCollection")))
			.getDeclaredMethod("contains", new Class[] { objectClass != null ? objectClass : (objectClass= classForName("java.lang.Object")) });
	// isNative() is read-only:
		propertyDescriptors[1]= new NdCollectionPropertyDescriptor(
				NdCollection.IS_CONTAINED_PROPERTY,		// name
				NdCollectionBeanInfo.collectionClass != null ? NdCollectionBeanInfo.collectionClass : (NdCollectionBeanInfo.collectionClass= classForName("COM.zenvenix.objects.java.NdCollection")),	// beanClass
				"isNative",						// getter
				null,							// setter
				0,								// flags
				features,						// features
				containsMethod,					// containment test
				null							// enumeration
			);
		propertyDescriptors[1].setBound(true);
	} catch (Exception e) {
		// Any reflection failure is rethrown as an Error carrying only the exception's text.
		throw new Error(e.toString());
	}
	MethodDescriptor[] methodDescriptors = new MethodDescriptor[2];
	// No extra method descriptors are defined at this level.
	MethodDescriptor[] extraMethodDescriptors = { };
	try {
		methodDescriptors[0]= new NdCollectionEnumerationMethodDescriptor(
			(NdCollectionBeanInfo.collectionClass != null ? NdCollectionBeanInfo.collectionClass : (NdCollectionBeanInfo.collectionClass= classForName("COM.zenvenix.objects.java.NdCollection")))
				.getDeclaredMethod("buildEnumeration", new Class[]{}),
			0,
			new Integer[] {}
		);
		methodDescriptors[1]= new NdCollectionContainsMethodDescriptor(
			(NdCollectionBeanInfo.collectionClass != null ? NdCollectionBeanInfo.collectionClass : (NdCollectionBeanInfo.collectionClass= classForName("COM.zenvenix.objects.java.NdCollection")))
				.getDeclaredMethod("contains", new Class[] { objectClass != null ? objectClass : (objectClass= classForName("java.lang.Object")) }),
			0,
			new Integer[] { new Integer(1) },
			new String[] { "item" }
		);
	} catch (Exception e) {
		throw new Error(e.toString());
	}
	
	this.setInfo(propertyDescriptors, methodDescriptors, extraMethodDescriptors);
}
protected void setInfo(PropertyDescriptor[] propertyDescriptors, MethodDescriptor[] methodDescriptors, MethodDescriptor[] extraMethodDescriptors) {
	// Property and method arrays accumulate across calls. For example, two stored and three passed
	// give a new array of five, with the old entries first.
	if (this.propertyDescriptors != null) {
		PropertyDescriptor[] allPropertyDescriptors= this.propertyDescriptors;
		this.propertyDescriptors= new PropertyDescriptor[
			allPropertyDescriptors.length
		+	propertyDescriptors.length
		];
		System.arraycopy(allPropertyDescriptors, 0,
			this.propertyDescriptors, 0,
			allPropertyDescriptors.length);
		System.arraycopy(propertyDescriptors, 0,
			this.propertyDescriptors, allPropertyDescriptors.length,
			propertyDescriptors.length);
	} else {
		this.propertyDescriptors= propertyDescriptors;
	}
	
	if (this.methodDescriptors != null) {
		MethodDescriptor[] allMethodDescriptors= this.methodDescriptors;
		this.methodDescriptors= new MethodDescriptor[
			allMethodDescriptors.length +
			methodDescriptors.length];
		System.arraycopy(allMethodDescriptors, 0,
			this.methodDescriptors, 0,
			allMethodDescriptors.length);
		System.arraycopy(methodDescriptors, 0,
			this.methodDescriptors, allMethodDescriptors.length,
			methodDescriptors.length);
	} else {
		this.methodDescriptors= methodDescriptors;
	}
	// Extras are replaced rather than appended, so only the last call's extra descriptors remain.
	this.extraMethodDescriptors= extraMethodDescriptors;
}
public PropertyDescriptor[] getPropertyDescriptors() {
	// Returns the stored array itself, whereas getMethodDescriptors builds a fresh one on each
	// call.
	return this.propertyDescriptors;
}
public MethodDescriptor[] getMethodDescriptors() {
	// Regular method descriptors come first, followed by the extras.
	MethodDescriptor[] allMethodDescriptors= new MethodDescriptor[
	this.methodDescriptors.length +
	this.extraMethodDescriptors.length];
	System.arraycopy(this.methodDescriptors, 0,
		allMethodDescriptors, 0,
		this.methodDescriptors.length);
	System.arraycopy(this.extraMethodDescriptors, 0,
		allMethodDescriptors, this.methodDescriptors.length,
		this.extraMethodDescriptors.length);
	return allMethodDescriptors;
}
/**
 * Lazily filled caches of resolved classes used by the constructors.
 */
static Class collectionClass;
static Class objectClass;
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
