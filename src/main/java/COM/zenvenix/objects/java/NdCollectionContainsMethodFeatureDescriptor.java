/*
 * Marker interface with no members for contains method features.
 */
package COM.zenvenix.objects.java;

public interface NdCollectionContainsMethodFeatureDescriptor extends NdCollectionFeatureDescriptor {
}
