/*
 * Method descriptor for factory methods. Besides the replace index and feature list, its features
 * link to an optional typed factory descriptor and back to the descriptor that owns them.
 */
package COM.zenvenix.objects.java;

import java.lang.reflect.Method;

public class NdCollectionFactoryMethodDescriptor extends NdCollectionMethodDescriptor {
	static class FactoryMethodFeatures extends NdCollectionMethodDescriptor.ReplaceFeatureDescriptor implements NdCollectionFactoryMethodFeatureDescriptor {
		private NdCollectionFactoryMethodDescriptor typedFactoryMethodDescriptor;
		private NdCollectionFactoryMethodDescriptor factoryMethodDescriptor;
		/**
		 * Called once, by the owning descriptor's constructor, to complete the back-reference.
		 */
		void setFactoryMethodDescriptor(NdCollectionFactoryMethodDescriptor factoryMethodDescriptor) {
			this.factoryMethodDescriptor= factoryMethodDescriptor;
		}
		public FactoryMethodFeatures(int replaceByIndex, Integer[] features, NdCollectionFactoryMethodDescriptor typedFactoryMethodDescriptor) {
			super(replaceByIndex, features);
			this.typedFactoryMethodDescriptor= typedFactoryMethodDescriptor;
		}
		public NdCollectionFactoryMethodDescriptor getFactoryMethodDescriptor() {
			return this.factoryMethodDescriptor;
		}
		public NdCollectionFactoryMethodDescriptor getTypedFactoryMethodDescriptor() {
			return this.typedFactoryMethodDescriptor;
		}
	}
public NdCollectionFactoryMethodDescriptor(Method method, int replaceByIndex, Integer[] features, String[] parameterLabels, NdCollectionFactoryMethodDescriptor typedFactoryMethodDescriptor) {
	// Reads the features back under "ND_TEMPLATE_FEATURE_DESCRIPTOR" and points them at this
	// descriptor. Java does not allow this in the super(...) arguments, so the link cannot be made
	// earlier.
	super(method, parameterLabels, new FactoryMethodFeatures(replaceByIndex, features, typedFactoryMethodDescriptor));
	((FactoryMethodFeatures)getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR")).setFactoryMethodDescriptor(this);
}

/**
 * Omits the typed factory descriptor; the shortest form below also omits parameter labels.
 */
public NdCollectionFactoryMethodDescriptor(Method method, int replaceByIndex, Integer[] features, String[] parameterLabels) {
	this(method, replaceByIndex, features, parameterLabels, null);
}

public NdCollectionFactoryMethodDescriptor(Method method, int replaceByIndex, Integer[] features) {
	this(method, replaceByIndex, features, null, null);
}
}
