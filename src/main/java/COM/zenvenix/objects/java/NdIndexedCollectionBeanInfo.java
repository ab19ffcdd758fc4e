/*
 * Describes NdIndexedCollection to JavaBeans introspection by building descriptor arrays in the
 * constructor and passing them to setInfo. It declares two properties: a read-only lowerBound, and
 * an indexed, bound "$value" reached through getElement and setElement. Five instance methods and
 * four newIndexedCollection overloads are looked up by reflection, and any failure aborts
 * construction with an Error.
 */
package COM.zenvenix.objects.java;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;

public class NdIndexedCollectionBeanInfo extends NdCollectionBeanInfo {
	public NdIndexedCollectionBeanInfo() {
		super(NdIndexedCollection.class);

		// Holds exactly two descriptors, and "$value" sits in the last slot, which
		// getDefaultPropertyIndex picks.
		PropertyDescriptor[] props = new PropertyDescriptor[] {null,null};

		try {
			// No setter name is given, so lowerBound is exposed read-only.
			props[0] = new NdCollectionPropertyDescriptor("lowerBound",
				NdIndexedCollection.class, "getLowerBound", null, 0,
				new Integer[0]);
			props[1] = new NdCollectionIndexedPropertyDescriptor("$value",
				NdIndexedCollection.class, null, null,
				"getElement", "setElement", 1,
				new Integer[] { new Integer(0) });
			// Marks "$value" as bound, the JavaBeans flag for a property that fires change events.
			props[1].setBound(true);
		} catch (IntrospectionException ex) {
			throw new Error(ex.toString());
		}

		MethodDescriptor[] methodDescriptors = new MethodDescriptor[] {
				null, null, null, null, null
		};
		MethodDescriptor[] creators = new MethodDescriptor[] {
				null, null, null, null
		};
		try {
			Integer[] elementTypes = new Integer[] { new Integer(1) };
			Integer zero = new Integer(0);

			// getDeclaredMethod must match a declared signature exactly; a missing overload throws
			// NoSuchMethodException, which is caught below.
			methodDescriptors[0] = new NdCollectionMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("getFirstElementIndex",
				new Class[] { Object.class }), 0, elementTypes,
				new String[] { "element" });
			methodDescriptors[1] = new NdCollectionMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("getLastElementIndex",
				new Class[] { Object.class }), 0, elementTypes,
				new String[] { "element" });
			methodDescriptors[2] = new NdCollectionMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("getElement",
				new Class[] { Integer.TYPE }), 1, new Integer[] { zero },
				new String[] { "index" });
			methodDescriptors[3] = new NdCollectionMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("setElement",
				new Class[] { Integer.TYPE, Object.class }), 0,
				new Integer[] { zero, new Integer(1) },
				new String[] { "index", "element" });
			methodDescriptors[4] = new NdCollectionMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("convertNativeTypeTo",
				new Class[] { Class.class }), 2, new Integer[] { zero },
				new String[] { "javaType" });
			creators[0] = new NdCollectionFactoryMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("newIndexedCollection",
				new Class[] { Integer.TYPE, Integer.TYPE, Class.class }), 2,
				new Integer[] { zero, zero, zero },
				new String[] { "count", "lowerBound", "javaType" });
			creators[1] = new NdCollectionFactoryMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("newIndexedCollection",
				new Class[] { Integer.TYPE, Class.class }), 2,
				new Integer[] { zero, zero },
				new String[] { "count", "javaType" });
			// This creator receives creators[0], and creators[3] receives creators[1], so those
			// two must be built first or a null would be passed; the cast is needed because the
			// array is typed MethodDescriptor.
			creators[2] = new NdCollectionFactoryMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("newIndexedCollection",
				new Class[] { Integer.TYPE, Integer.TYPE }), 2,
				new Integer[] { zero, zero },
				new String[] { "count", "lowerBound" },
				(NdCollectionFactoryMethodDescriptor) creators[0]);
			creators[3] = new NdCollectionFactoryMethodDescriptor(
				NdIndexedCollection.class.getDeclaredMethod("newIndexedCollection",
				new Class[] { Integer.TYPE }), 2,
				new Integer[] { zero },
				new String[] { "count" },
				(NdCollectionFactoryMethodDescriptor) creators[1]);
		} catch (Exception ex) {
			throw new Error(ex.toString());
		}

		setInfo(props, methodDescriptors, creators);
	}	// end constructor

	/**
	 * Default property is the last one.
	 */
	public int getDefaultPropertyIndex() {
		// With the two descriptors built above, this is 1, the "$value" property.
		return getPropertyDescriptors().length - 1;
	}
}
