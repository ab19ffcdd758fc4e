/*
 * Reads JVM system properties and reduces the Java version and vendor strings to small integer
 * categories that callers compare against the public constants. Each getter fills a static cache
 * on its first call and returns the stored value after that. In the category fields, -1 marks "not
 * computed yet". The debug check is different: it reads the nd.debug property on every call.
 */
package COM.zenvenix.util;

public class JavaEnvironment {
    public JavaEnvironment() {
    }

    private static String javaVersion;

    public static String getJavaVersion() {
        if (javaVersion == null) {
            javaVersion = System.getProperty("java.version");
        }
        return (javaVersion);
    }

    public static final int
            VERSION_1_0 = 0,
            VERSION_1_1 = 1,
            VERSION_1_2 = 2,
            VERSION_OTHER = 999;

    private static int versionCategory = -1;

    /**
     * Matching is by version prefix only, so "1.1.8" gives VERSION_1_1, while "1.3.1" or "11" fall
     * to VERSION_OTHER; the result is stored so the prefix tests run once.
     */
    public static int getVersionCategory() {
        if (versionCategory == -1) {
            String javaVersion = getJavaVersion();
            if (javaVersion.startsWith("1.0")) {
                versionCategory = VERSION_1_0;
            } else {
                if (javaVersion.startsWith("1.1")) {
                    versionCategory = VERSION_1_1;
                } else {
                    if (javaVersion.startsWith("1.2")) {
                        versionCategory = VERSION_1_2;
                    } else {
                        versionCategory = VERSION_OTHER;
                    }
                }
            }
        }
        return (versionCategory);
    }

    public static final int
            VENDOR_SUN = 0,
            VENDOR_MICROSOFT = 1,

            VENDOR_OTHER = 999;

    private static int vendorCategory = -1;

    public static int getVendorCategory() {
        if (vendorCategory == -1) {
            String vendor = System.getProperty("java.vendor");
            if (vendor == null) {
                // When java.vendor is absent, UNKNOWN is returned without being cached, so the
                // property is read again on the next call.
                return (UNKNOWN);
            }
            // Trimming and uppercasing make the prefix tests case-insensitive, so "Sun
            // Microsystems Inc." maps to VENDOR_SUN.
            vendor = vendor.trim().toUpperCase();
            if (vendor.startsWith("SUN")) {
                vendorCategory = VENDOR_SUN;
            } else {
                if (vendor.startsWith("MICROSOFT")) {
                    vendorCategory = VENDOR_MICROSOFT;
                } else {
                    vendorCategory = VENDOR_OTHER;
                }
            }
        }
        return (vendorCategory);
    }

    public static final int UNKNOWN = -1;

    public static boolean isDebugEnabled() {
        boolean debug = false;
        try {
            // Boolean.getBoolean is true only when the property equals "true" ignoring case; any
            // RuntimeException thrown while reading it leaves the default false.
            debug = Boolean.getBoolean("nd.debug");
        }
        catch (RuntimeException r) {
        }
        return (debug);
    }
}
