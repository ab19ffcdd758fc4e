package COM.zenvenix.objects.java;

import COM.zenvenix.objects.base.NdExternalClassProvider;

/**
  * External class provider for type descriptors that map to Java classes.
  */

public interface NdExternalJavaClassProvider extends NdExternalClassProvider {
    /**
     * Provider name for type descriptors mapped to Java classes.
     */
    String JAVA_CLASS_PROVIDER_NAME = "Java";

    void setAutoImportPackageList(String[] packageNames);
    String[] getAutoImportPackageList();
    boolean isAutoImported(String className);
}
