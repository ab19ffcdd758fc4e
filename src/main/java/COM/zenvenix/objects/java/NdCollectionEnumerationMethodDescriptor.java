/*
 * Method descriptor for a collection's enumeration method. It passes no parameter labels and wraps
 * the replace index and features in EnumerationMethodFeatures, typed by the enumeration marker
 * interface.
 */
package COM.zenvenix.objects.java;

import java.lang.reflect.Method;

public class NdCollectionEnumerationMethodDescriptor extends NdCollectionMethodDescriptor {
	static class EnumerationMethodFeatures extends NdCollectionMethodDescriptor.ReplaceFeatureDescriptor implements NdCollectionEnumerationMethodFeatureDescriptor {
		public EnumerationMethodFeatures(int replaceByIndex, Integer[] features) {
			super(replaceByIndex, features);
		}
	}
public NdCollectionEnumerationMethodDescriptor(Method method, int replaceByIndex, Integer[] features) {
	super(method, null, new EnumerationMethodFeatures(replaceByIndex, features));
}
}
