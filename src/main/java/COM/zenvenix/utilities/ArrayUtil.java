package COM.zenvenix.utilities;

import java.util.Base64;

/**
 * Turns bytes into lines of text and back: the body of a password-protected
 * file is its encrypted bytes in Base64, 76 characters a line.
 */
public class ArrayUtil {

    public static String[] toLines(byte[] bytes) {
        String text = Base64.getMimeEncoder().encodeToString(bytes);
        return text.length() == 0 ? new String[0] : text.split("\r\n");
    }

    /**
     * Gives the bytes of count lines, starting at the line start.
     */
    public static byte[] fromLines(String[] lines, int start, int count) {
        StringBuffer text = new StringBuffer();
        for (int i = start; i < start + count; i++) {
            text.append(lines[i].trim());
        }
        return Base64.getMimeDecoder().decode(text.toString());
    }
}
