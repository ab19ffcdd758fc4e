package COM.zenvenix.objects.flow;

import COM.zenvenix.util.NdStringsLoader;

/**
 * This class fetches the localized strings of this package.
 */
public class NdStrings
{   
    /**
     * The string loader that fetches the strings of this package.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Fetches the string identified by the given <code>key</code>.
     * @param key   key that identifies the required string.
     * @return  the corresponding string.
     */
    static String getString(String key)
    {
        // The default constructors of the block classes build their names from keys such as
        // "Loop", "Ruleflow", "Subprocess", "Task" and "Decision". Renaming a key here changes
        // those default names.
        return loader.get (key);
    }

    /**
     * Fetches and formats the string identified by the given <code>key</code>  
     * using the given <code>values</code>.
     * @param key   key that identifies the required string.
     * @param values    array containing the values to be formatted.
     * @return  the corresponding string.  
     */
    static String formatWithArray(String key, Object[] values)
    {
        // Use this form when the number of values varies. The formatOne to formatFour helpers
        // below are fixed-arity shortcuts to the matching loader.format overloads.
        return loader.format (key, values);
    }

    /**
     * Fetches and formats the string identified by the given <code>key</code>    
     * using the given <code>value</code>.
     * @param key   key that identifies the required string.
     * @param value the value to be formatted.
     * @return  the corresponding string.  
     */
    static String formatOne(String key, Object value)
    {
        // The value is passed on its own, not wrapped in an array, so the loader's single-value
        // overload is used.
        return loader.format (key, value);
    }

    /**
     * Fetches and formats the string identified by the given <code>key</code>    
     * using the given <code>value1</code> and <code>value2</code>.
     * @param key   key that identifies the required string.
     * @param value1    first value to be formatted.
     * @param value2    second value to be formatted.
     * @return  the corresponding string.  
     */
    static String formatTwo(String key, Object value1, Object value2)
    {
        return loader.format (key, value1, value2);
    }

    /**
     * Fetches and formats the string identified by the given <code>key</code>    
     * using the given <code>value1</code>, <code>value2</code> and
     * <code>value3</code>.
     * @param key   key that identifies the required string.
     * @param value1    first value to be formatted.
     * @param value2    second value to be formatted.
     * @param value3    third value to be formatted.
     * @return  the corresponding string.  
     */
    static String formatThree(String key, Object value1, Object value2, Object value3)
    {
        return loader.format (key, value1, value2, value3);
    }

    /**
     * Fetches and formats the string identified by the given <code>key</code>    
     * using the given <code>value1</code>, <code>value2</code>,
     * <code>value3</code> and <code>value4</code>.
     * @param key   key that identifies the required string.
     * @param value1    first value to be formatted.
     * @param value2    second value to be formatted.
     * @param value3    third value to be formatted.
     * @param value4    fourth value to be formatted.
     * @return  the corresponding string.  
     */
    static String formatFour(String key, Object value1, Object value2, Object value3, Object value4)
    {
        return loader.format (key, value1, value2, value3, value4);
    }

}
