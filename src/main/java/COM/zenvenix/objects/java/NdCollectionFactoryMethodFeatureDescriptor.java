/*
 * Features of a factory descriptor expose both its owning descriptor and an optional typed one.
 */
package COM.zenvenix.objects.java;

public interface NdCollectionFactoryMethodFeatureDescriptor extends NdCollectionFeatureDescriptor {
	NdCollectionFactoryMethodDescriptor getFactoryMethodDescriptor();
	NdCollectionFactoryMethodDescriptor getTypedFactoryMethodDescriptor();
}
