package COM.zenvenix.objects.java;

/**
 * Interface to mark classes that will be mirrored through a
 * template class.
 */
public interface NdTemplateJavaClass extends NdSupportJavaClass {
}
