/*
 * Static facade over one NdStringsLoader created when the class initializes from this class's own
 * package, so every lookup and format call here reads the same strings bundle. All methods are
 * package-private and delegate unchanged.
 */
package COM.zenvenix.util;

/**
 * Manages all the localized messages of this package.
 *
 * @see NdStringsLoader
 */
public class NdStrings {

    /**
     * Caches the Class object; it is still null when the loader field initializes, so that
     * argument comes from classForName.
     */
    static Class ndStringsClass;
    private static NdStringsLoader loader = new NdStringsLoader(
        (ndStringsClass != null) ? ndStringsClass :
            (ndStringsClass = classForName("COM.zenvenix.util.NdStrings")));

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object a) {
        return loader.format(key, a);
    }

    static String format(String key, Object a, Object b) {
        return loader.format(key, a, b);
    }

    static String format(String key, Object a, Object b, Object c) {
        return loader.format(key, a, b, c);
    }       

    static String format(String key, Object a, Object b, Object c, Object d) {
        return loader.format(key, a, b, c, d);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the call
     * can sit in a static field initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // NdStrings
