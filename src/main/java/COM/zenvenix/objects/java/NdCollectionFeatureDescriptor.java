/*
 * Shared base for collection feature descriptors, defining the replace-by codes 1, 2 and 3.
 */
package COM.zenvenix.objects.java;

public interface NdCollectionFeatureDescriptor extends NdTemplateFeatureDescriptor {
	int REPLACE_BY_CONTAINED= 1;
	int REPLACE_BY_CONTAINER= 2;
	int REPLACE_BY_KEY= 3;
}
