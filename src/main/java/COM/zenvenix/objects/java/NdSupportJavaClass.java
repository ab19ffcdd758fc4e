package COM.zenvenix.objects.java;

/**
 * Marker interface for supported Java classes.
 */
public interface NdSupportJavaClass { }
