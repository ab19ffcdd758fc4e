/*
 * Describes NdKeyedCollection to JavaBeans introspection with one bound "$value" property, three
 * method descriptors and one factory. All are built by reflection in the constructor and passed to
 * setInfo.
 */
package COM.zenvenix.objects.java;

import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class NdKeyedCollectionBeanInfo extends NdCollectionBeanInfo {
	public NdKeyedCollectionBeanInfo() {
		super(NdKeyedCollection.class);

		PropertyDescriptor[] props = new PropertyDescriptor[] {
				null
		};
		MethodDescriptor[] methodDescriptors = new MethodDescriptor[] {
				null, null, null
		};
		MethodDescriptor[] creators = new MethodDescriptor[] { null	};

		try {
			Method getElement = NdKeyedCollection.class.getDeclaredMethod(
				"getElement", new Class[] { Object.class });
			Method setElement = NdKeyedCollection.class.getDeclaredMethod(
				"setElement", new Class[] { Object.class, Object.class });
			// The property's read method is getCount, while the reflected getElement and
			// setElement are handed over separately for key-based access, and no plain setter name
			// is given.
			props[0] = new NdCollectionPropertyDescriptor("$value",
				NdKeyedCollection.class, "getCount", null, 1,
				new Integer[] { new Integer(3) }, getElement, setElement);
			props[0].setBound(true);

			methodDescriptors[0] = new NdCollectionMethodDescriptor(
				NdKeyedCollection.class.getDeclaredMethod("remove",
				new Class[] { Object.class }), 0,
				new Integer[] { new Integer(3) }, new String[] { "key" }, true);
			methodDescriptors[1] = new NdCollectionMethodDescriptor(
				NdKeyedCollection.class.getDeclaredMethod("clear",
				new Class[] { }), 0, new Integer[0], true);
			methodDescriptors[2] = new NdCollectionMethodDescriptor(
				NdKeyedCollection.class.getDeclaredMethod("buildEnumerationOfKeys",
				new Class[] { }), 0, new Integer[0], false);

			creators[0] = new NdCollectionFactoryMethodDescriptor(
				NdKeyedCollection.class.getDeclaredMethod("newKeyedCollection",
				new Class[] { }), 2, new Integer[0]);
		} catch (Exception ex) {
			// Any reflection failure, such as a missing method, aborts construction with an Error.
			throw new Error(ex.toString());
		}

		setInfo(props, methodDescriptors, creators);
	}	// end constructor

	/**
	 * Default property is the last one.
	 */
	public int getDefaultPropertyIndex() {
		// With the one-element props array built above, this returns 0.
		return getPropertyDescriptors().length - 1;
	}
}
