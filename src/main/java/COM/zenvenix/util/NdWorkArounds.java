package COM.zenvenix.util;

/**
 * Centralizes code to address JVM bugs. <p>
 *
 * Work arounds are controlled by system properties of the format
 * nd.workarounds.[bug ID], for example nd.workarounds.4229341.
 * Setting such a property to "disable" makes the work around inactive.
 */
public class NdWorkArounds {

    private static String javaVersion = System.getProperty("java.version");
    private static boolean workAroundEnabled;

    static {
        if(javaVersion.startsWith("1.1.8")) {
            String b4229341 = System.getProperty("nd.workarounds.4229341");
            if(b4229341 == null || !b4229341.equals("disable")) {
                workAroundEnabled = true;
            }
        }
    }

    /**
     * Tells whether the work around for bug 4229341 is active
     * (Java 1.1.8 and not disabled by property).
     */
    public static boolean workAroundFor4229341() {
        return workAroundEnabled;
    }

} // NdWorkArounds
