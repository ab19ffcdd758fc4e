package COM.zenvenix.util;

import java.text.MessageFormat;

/**
 * Replaces the {0}-style arguments of a message by the given values.
 */
public class NdMessageFormat {

    public static String format(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }

} // NdMessageFormat
