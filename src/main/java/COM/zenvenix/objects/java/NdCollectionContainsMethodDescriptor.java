/*
 * Method descriptor for a collection's contains method. It stores the replace index and features
 * in ContainsMethodFeatures, which is typed by the contains feature marker interface. The second
 * constructor passes no parameter labels.
 */
package COM.zenvenix.objects.java;

import java.lang.reflect.Method;

public class NdCollectionContainsMethodDescriptor extends NdCollectionMethodDescriptor {
	static class ContainsMethodFeatures extends NdCollectionMethodDescriptor.ReplaceFeatureDescriptor implements NdCollectionContainsMethodFeatureDescriptor {
		public ContainsMethodFeatures(int replaceByIndex, Integer[] features) {
			super(replaceByIndex, features);
		}
	}
public NdCollectionContainsMethodDescriptor(Method method, int replaceByIndex, Integer[] features, String[] parameterLabels) {
	super(method, parameterLabels, new ContainsMethodFeatures(replaceByIndex, features));
}
public NdCollectionContainsMethodDescriptor(Method method, int replaceByIndex, Integer[] features) {
	this(method, replaceByIndex, features, null);
}
}
