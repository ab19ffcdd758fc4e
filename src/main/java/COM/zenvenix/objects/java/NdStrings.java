/*
 * Static entry point to the package's localized messages. A single NdStringsLoader, created for
 * this class when the class loads, serves every lookup.
 */
package COM.zenvenix.objects.java;

import COM.zenvenix.util.NdStringsLoader;

/**
 * NdStrings is used throughout the rest of the package to obtain
 * international-friendly strings.
 */
public class NdStrings {

    private static NdStringsLoader loader =
        new NdStringsLoader(COM.zenvenix.objects.java.NdStrings.class);

    /**
     * Returns the loader's text for the identifier with no arguments applied.
     */
    static String getString (String identifier) {
        return loader.get(identifier);
    }

    /**
     * The array form covers any number of arguments, and the fixed-count variants below pass one
     * to four directly to the matching format overload.
     */
    static String formatWithArray (String identifier, Object[] arguments) {
        return loader.format(identifier, arguments);
    }

    static String formatWithArg (String identifier, Object argument) {
        return loader.format(identifier, argument);
    }

    static String formatWithTwoArgs (
        String identifier, Object argument1, Object argument2) {
        return loader.format(identifier, argument1, argument2);
    }

    static String formatWithThreeArgs (
        String identifier, Object argument1, Object argument2, Object argument3) {
        return loader.format(identifier,argument1,argument2,argument3);
    }

    static String formatWithFourArgs (
        String identifier, Object argument1,
        Object argument2, Object argument3, Object argument4) {
      return loader.format(identifier,argument1,argument2,argument3,argument4);
    }
}
