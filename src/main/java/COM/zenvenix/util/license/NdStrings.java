/*
 * Supplies localized message text for the license tool through one NdStringsLoader built for this
 * class. Helpers look up a keyed message, or format it with one to four arguments or an argument
 * array. The Class object handed to the loader is obtained by name and cached in cachedClass.
 */
package COM.zenvenix.util.license;

import COM.zenvenix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Static fields initialize in textual order and cachedClass has no initializer, so it is still
     * null here and loadClass runs once to fill it before the loader is built.
     */
    private static NdStringsLoader loader =
            new NdStringsLoader(NdStrings.cachedClass != null ? NdStrings.cachedClass : (NdStrings.cachedClass = loadClass("COM.zenvenix.util.license.NdStrings")));

    static Class cachedClass;

    static String getString(String key) {
        return (loader.get(key));
    }

    static String formatWithArray(String key, Object[] arguments) {
        return (loader.format(key, arguments));
    }

    static String formatOneArg(String key, Object argument) {
        return (loader.format(key, argument));
    }

    static String formatTwoArgs(String key, Object argument1, Object argument2) {
        return (loader.format(key, argument1, argument2));
    }

    static String formatThreeArgs(String key, Object argument1, Object argument2, Object argument3) {
        return (loader.format(key, argument1, argument2, argument3));
    }

    static String formatFourArgs(String key, Object argument1, Object argument2, Object argument3, Object argument4) {
        return (loader.format(key, argument1, argument2, argument3, argument4));
    }

    static Class loadClass(String name) {
        Class result;
        try {
            result = Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Rethrown as NoClassDefFoundError because a static field initializer cannot throw the
            // checked ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return (result);
    }
}
