package COM.zenvenix.objects.corba;

import COM.zenvenix.util.NdStringsLoader;

/**
 * Strings to be used in the COM.zenvenix.objects.corba package.
 */
public class NdStrings
{
    /**
     * Filled by the initializer of loader below. It is package-visible so the cached value can be
     * reused.
     */
    static Class ndStringsClass;

    /**
     * Loading this class builds the loader for the strings that belong with NdStrings. The class
     * object is kept in ndStringsClass so it is looked up only once. A lookup failure surfaces as
     * a NoClassDefFoundError during class initialization.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader(
            ndStringsClass != null ?
                ndStringsClass :
                (ndStringsClass =
                    classForName("COM.zenvenix.objects.corba.NdStrings")));

    /**
     * Return the string identified by a key.
     * @param key The name that identifies the string to be returned.
     * @return The requested string.
     */
    static String getString(String key)
    {
        return loader.get(key);
    }

    /**
     * Insert several values in the string identified by a key.
     * @param format The key of the string to be formatted.
     * @param args The objects to be substituted.
     * @return The formatted string.
     */
    static String formatWithArray(String format, Object[] args)
    {
        return loader.format(format, args);
    }

    /**
     * Insert one value in the string identified by a key.
     * @param format The key of the string to be formatted.
     * @param arg The object to be substituted.
     * @return The formatted string.
     */
    static String formatWith1(String format, Object arg)
    {
        return loader.format(format, arg);
    }

    /**
     * Insert two values in the string identified by a key.
     * @param format The key of the string to be formatted.
     * @param arg0 The first object to be substituted.
     * @param arg1 The second object to be substituted.
     * @return The formatted string.
     */
    static String formatWith2(String format, Object arg0, Object arg1)
    {
        return loader.format(format, arg0, arg1);
    }

    /**
     * Insert three values in the string identified by a key.
     * @param format The key of the string to be formatted.
     * @param arg0 The first object to be substituted.
     * @param arg1 The second object to be substituted.
     * @param arg2 The third object to be substituted.
     * @return The formatted string.
     */
    static String formatWith3(String format,
        Object arg0, Object arg1, Object arg2)
    {
        return loader.format(format, arg0, arg1, arg2);
    }

    /**
     * Insert four values in the string identified by a key.
     * @param format The key of the string to be formatted.
     * @param arg0 The first object to be substituted.
     * @param arg1 The second object to be substituted.
     * @param arg2 The third object to be substituted.
     * @param arg3 The fourth object to be substituted.
     * @return The formatted string.
     */
    static String formatWith4(String format,
        Object arg0, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(format, arg0, arg1, arg2, arg3);
    }

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * lookup can sit in a field initializer. Only the message is carried over; the exception is
     * not chained as a cause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
