package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.util.NdStringsLoader;

/**
 * A container for localized strings specifically for this module, with
 * convenience methods to look up and format them.
 */
class NdStrings {

    /**
     * The loader is keyed to this class, so lookups resolve against the resources of this package
     * only.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Retrieve the named resource.
     * @param key The name of the resource to look for.
     * @return The named string
     */
    static String lookup(String key) {
        return loader.get(key);
    }

    /**
     * Look up a string and do some formatting.
     * @param key The key of the message to look for
     * @param values values to substitute for formatting
     * @return The formatted string
     */
    static String formatArray(String key, Object[] values) {
        // Each element of values fills the placeholder at the same index in the looked-up message.
        return loader.format(key, values);
    }

    /**
     * ditto for messages with args.
     */
    static String formatOne(String key, Object a1) {
        // The fixed-arity variants below let callers pass one to four arguments without building
        // an array.
        return loader.format(key, a1);
    }

    /**
     * ditto for messages with args.
     */
    static String formatTwo(String key, Object a1, Object a2) {
        return loader.format(key, a1, a2);
    }

    /**
     * ditto for messages with args.
     */
    static String formatThree(String key, Object a1, Object a2, Object a3) {
        return loader.format(key, a1, a2, a3);
    }

    /**
     * ditto for messages with args.
     */
    static String formatFour(String key, Object a1, Object a2, Object a3, Object a4) {
        return loader.format(key, a1, a2, a3, a4);
    }
}
