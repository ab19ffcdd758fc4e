/*
 * Loads a "strings" properties bundle from the package of a given class and looks up messages by
 * key. When a SecurityManager is installed, the constructor loads it through ResourceBundle;
 * otherwise it tries the language-specific file, then the plain one, from system resources. A
 * missing bundle ends the constructor with a RuntimeException unless disable was called first.
 * disable also makes later get and format calls return an empty string.
 */
package COM.zenvenix.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Provides localized access to messages.
 * The properties file format: <br>
 * <kbd>key = value</kbd>
 *
 * @see NdStrings
 */
public class NdStringsLoader {

    /**
     * Read once when the class loads, so later changes to the default Locale are not seen.
     */
    private static final String LANGUAGE = Locale.getDefault().getLanguage();
    private static final String PROPERTIES_SUFFIX = ".properties";
    private String localizedBundleName;
    private String bundleName;
    private PropertyResourceBundle bundle;
    /**
     * Static, so disabling affects every loader in the VM.
     */
    private static boolean disabled;

    public static void disable() {
        disabled = true;
    }

    public NdStringsLoader(Class nodeClass) {
        // For COM.zenvenix.util.NdStrings with default language en, this yields
        // COM/zenvenix/util/strings_en.properties and COM/zenvenix/util/strings.properties. The
        // class must be in a named package; otherwise lastIndexOf gives -1 and substring throws
        // before the try.
        String fullName = nodeClass.getName().replace('.', '/');
        int index = fullName.lastIndexOf("/");
        String dirName = fullName.substring(0, index);
        String basePropertiesName = dirName + "/strings";
        localizedBundleName = basePropertiesName + "_" + LANGUAGE +
            PROPERTIES_SUFFIX;
        bundleName = basePropertiesName + PROPERTIES_SUFFIX;
        try {

            /*
             * With a SecurityManager installed, load the bundle through
             * java.util.ResourceBundle instead of system resources.
             */
            if(System.getSecurityManager() != null) {
                bundle = (PropertyResourceBundle) ResourceBundle.getBundle(
                    basePropertiesName);
                return;
            }

            InputStream in = ClassLoader.getSystemResourceAsStream(
                localizedBundleName);
            if(in == null) {
                in = ClassLoader.getSystemResourceAsStream(bundleName);
            }
            if(in == null) {
                // When disabled, a missing file leaves bundle null; get and format never touch it
                // because they return early while disabled.
                if(disabled) return;
                reportMissingBundle(localizedBundleName, bundleName);
            }
            in = new BufferedInputStream(in);
            bundle = new PropertyResourceBundle(in);
        } catch(Exception e) {
            // Any failure while loading ends up here, including a bundle that is not a
            // PropertyResourceBundle; reportMissingBundle throws, so the exception leaves the
            // constructor.
            if(disabled) return;
            reportMissingBundle(localizedBundleName, bundleName);
        }
    } // init

    public String get(String key) {
        try {
            if(disabled) return "";
            // A key absent from the bundle is reported on standard output and the key itself is
            // returned, so callers always get a string.
            return bundle.getString(key);
        } catch(MissingResourceException e) {
            System.out.println("Missing the string \"" + key +
                "\" in the file \"" + bundleName + "\"");
            return key;
        }
    }

    public String format(String key, Object[] args) {
        if(disabled) return "";
        return NdMessageFormat.format(get(key), args);
    }

    public String format(String key, Object a) {
        // These overloads only pack their arguments into an array for format(String, Object[]).
        return format(key, new Object[] {a});
    }

    public String format(String key, Object a, Object b) {
        return format(key, new Object[] {a, b});
    }

    public String format(String key, Object a, Object b, Object c) {
        return format(key, new Object[] {a, b, c});
    }

    public String format(String key, Object a, Object b, Object c, Object d) {
        return format(key, new Object[] {a, b, c, d});
    }

    private void reportMissingBundle(String localizedBundleName,
        String bundleName) {
        String message = "Cannot find " + localizedBundleName + "" +
            bundleName;
        RuntimeException e = new RuntimeException(message);
        // Prints the stack trace before throwing, so the failure stays visible even if a caller
        // catches the exception.
        e.printStackTrace();
        throw e;
    }

} // NdStringsLoader
