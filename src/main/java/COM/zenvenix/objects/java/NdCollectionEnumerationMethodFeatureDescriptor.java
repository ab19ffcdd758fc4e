/*
 * Marker interface with no members for enumeration method features.
 */
package COM.zenvenix.objects.java;

public interface NdCollectionEnumerationMethodFeatureDescriptor extends NdCollectionFeatureDescriptor {
}
