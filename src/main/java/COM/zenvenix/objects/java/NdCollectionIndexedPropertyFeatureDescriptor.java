/*
 * Marker interface with no members for indexed property features.
 */
package COM.zenvenix.objects.java;

public interface NdCollectionIndexedPropertyFeatureDescriptor extends NdCollectionFeatureDescriptor {
}
