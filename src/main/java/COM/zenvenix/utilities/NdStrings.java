package COM.zenvenix.utilities;

import COM.zenvenix.util.NdStringsLoader;

/**
 * The NdStrings class is used to load strings from a properties file
 * specific to the containing package.
 * 
 * @see COM.zenvenix.util.NdStringsLoader
 */

public class NdStrings 
{
    /**
     * Resolves this class by name once and caches it in stringsClass. stringsClass has no
     * initializer of its own, so the value assigned here is not reset when its declaration is
     * reached.
     */
    private static NdStringsLoader loader = new NdStringsLoader (NdStrings.stringsClass != null ? NdStrings.stringsClass : (NdStrings.stringsClass = classForName ("COM.zenvenix.utilities.NdStrings")));
    static Class stringsClass;

    /**
     * Returns a string specified by a key
     * 
     * @param key the key name
     * @return the string
     */
    static String getString (String key) 
    {
        // Keys are looked up in this package's strings through the shared loader. These helpers
        // are package-private.
        return loader.get (key);
    }

    /**
     * Formats a string with the specified arguments
     * 
     * @param key the key name of the string
     * @param arguments the array of arguments
     * @return the string
     */
    static String formatArray (String key, Object arguments[]) 
    {
        return loader.format (key, arguments);
    }

    /**
     * Formats a string with an argument
     * 
     * @param key the key name of the string
     * @param argument the argument
     * @return the string
     */
    static String formatOne (String key, Object argument) 
    {
        return loader.format (key, argument);
    }

    /**
     * Formats a string with two arguments
     * 
     * @param key the key name of the string
     * @param firstArgument the first argument
     * @param secondArgument the second argument
     * @return the string
     */
    static String formatTwo (String key, Object firstArgument, Object secondArgument) 
    {
        return loader.format (key, firstArgument, secondArgument);
    }

    /**
     * Formats a string with three arguments
     * 
     * @param key the key name of the string
     * @param firstArgument the first argument
     * @param secondArgument the second argument
     * @param thirdArgument the third argument
     * @return the string
     */
    static String formatThree (String key, Object firstArgument, Object secondArgument, Object thirdArgument) 
    {
        return loader.format (key, firstArgument, secondArgument, thirdArgument);
    }

    /**
     * Formats a string with four arguments
     * 
     * @param key the key name of the string
     * @param firstArgument the first argument
     * @param secondArgument the second argument
     * @param thirdArgument the third argument
     * @param forthArgument the forth argument
     * @return the string
     */
    static String formatFour (String key, Object firstArgument, Object secondArgument, Object thirdArgument, Object forthArgument) 
    {
        return loader.format (key, firstArgument, secondArgument, thirdArgument, forthArgument);
    }

    static Class classForName (String name) 
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so this can run inside a static field
            // initializer.
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
}
