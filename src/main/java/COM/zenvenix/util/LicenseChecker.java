/*
 * Checks license keys stored per feature id. validateKey decodes the stored key for an id and
 * splits it into seven '-' tokens. It recomputes a checksum from tokens 1-4, 6 and 7, compares it
 * with token 5, then checks the optional expiry date; success sets that id's flag in validated.
 * checkValidated later reads those flags, so validateKey or a validateFeature method must run
 * first for it to pass. Each failure goes through fail, which ends the VM.
 */
package COM.zenvenix.util;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Validation of a license key. A key consists of 7 tokens separated by '-',
 * the last one being an optional expiry date (MMDDYYYY).
 */
public class LicenseChecker {

    /**
     * Number of possible keys.
     */
    private static int keyCount;
    /**
     * One flag per id 0..10; validateKey sets an entry only after the checksum matches, and clears
     * it again if the key has expired.
     */
    private static boolean[] validated;
    /**
     * 32 symbols, one for each 5-bit value, used to spell the checksum.
     */
    private static char[] alphabet;
    private static char[] hexDigits;

    private static char[][] encodedKeys;
    private static char[] countErrorPrefix;
    private static char[] countErrorSuffix;
    private static char[] lengthErrorPrefix;
    private static char[] checksumErrorPrefix;
    private static char[] checksumErrorSuffix;
    private static char[] expiredErrorPrefix;
    private static char[] notValidatedMessage;
    private static char[] mismatchMessage;

    static {
        keyCount = 11;
        validated = new boolean[11];
        alphabet = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 
            'K', 'L', 'M', 'N',      'P', 'Q', 'R', 'S', 'T', 'U',           'X', 'Z'
        };
        hexDigits = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A'
        };
        encodedKeys = new char[][] {

        };
        countErrorPrefix = new char[] {

        };
        countErrorSuffix = new char[] {

        };
        lengthErrorPrefix = new char[] {

        };
        checksumErrorPrefix = new char[] {

        };
        checksumErrorSuffix = new char[] {

        };
        expiredErrorPrefix = new char[] {

        };
        notValidatedMessage = new char[] {

        };
        mismatchMessage = new char[] {

        };
    }

    /**
     * Sets the flag directly, without checking any key.
     */
    public static void validateFeatureTwo() {
        validated[2] = true;
    }

    public static void validateFeatureOne() {
        validated[1] = true;
    }

    public static void checkValidated(int id) {
        if(!validated[id]) {
            fail(decodeMessage(notValidatedMessage));
        }
    }

    /**
     * Ids at or above keyCount yield null.
     */
    private static String getEncodedKey(int id) {
        if(id < keyCount) {
            return decodeMessage(encodedKeys[id]);
        } else {
            return null;
        }
    }

    /**
     * Reads MMDDYYYY by position; the Date constructor takes years since 1900 and a zero-based
     * month, and the result is midnight local time at the start of that day.
     */
    private static Date parseExpiryDate(String date) {
        String month = date.substring(0, 2);
        String day = date.substring(2, 4);
        String year = date.substring(4, 8);
        return new Date(
            Integer.valueOf(year).intValue() - 1900,
            Integer.valueOf(month).intValue() - 1,
            Integer.valueOf(day).intValue()
        );
    }

    /**
     * Skips the first token, which holds the id, then reads token + 1 more, so token 0 gives the
     * second token; token 2 runs the loop for 2, 1 and 0 and returns the fourth. The result is
     * parsed as an int.
     */
    public static int getKeyToken(int id, int token) {
        String decodedKey = NdLicenseKey.getLicenseKey(getEncodedKey(id));
        StringTokenizer i = new StringTokenizer(decodedKey, "-");
        i.nextElement();
        String element = null;
        while(token-- >= 0) {
            element = (String) i.nextElement();
        }
        return Integer.valueOf(element).intValue();
     }

    /**
     * Verify that the license key has a valid checksum and has not expired.
     */
    public static void validateKey(int id) {

        // An id that is already validated returns at once, so the checks run once per id.
        if(validated[id]) {
            return;
        }

        String decodedKey = NdLicenseKey.getLicenseKey(getEncodedKey(id));
        StringTokenizer i = new StringTokenizer(decodedKey, "-");
        if(i.countTokens() != 7) {
            fail(decodeMessage(countErrorPrefix) + "\n" +
                decodeMessage(countErrorSuffix) + decodedKey);
        }

        String tk1 = (String) i.nextElement();
        String tk2 = (String) i.nextElement();
        String tk3 = (String) i.nextElement();
        String tk4 = (String) i.nextElement();
        String tk5 = (String) i.nextElement();
        String tk6 = (String) i.nextElement();
        String tk7 = (String) i.nextElement();
        Date date = null;

        if(!tk7.equalsIgnoreCase("")) {
            if(tk7.length() != 8) {
                fail(decodeMessage(lengthErrorPrefix) + decodedKey);
            } else {
               date = parseExpiryDate(tk7);
            }
        }

        // Since fail ends the VM, tk1 equals id past this point, so indexing validated by tk1
        // below is the same as indexing by id.
        if(id != Integer.valueOf(tk1).intValue()) {
            fail(decodeMessage(mismatchMessage));
        }

        // Weighted sum of the numeric tokens, where int arithmetic wraps silently on overflow; tk5
        // is left out because it holds the checksum being verified.
        int k1 = Integer.valueOf(tk1).intValue() * 100000001 +
            Integer.valueOf(tk2).intValue() * 864201 +
            Integer.valueOf(tk3).intValue() * 111 +
            Integer.valueOf(tk4).intValue() * 1973631 +
            Integer.valueOf(tk6).intValue() * 13579;
        if(!tk7.equalsIgnoreCase("")) {
            k1 += Integer.valueOf(tk7).intValue() * 479;
        }
        // Swaps the top and bottom nibbles and nibbles 2 and 5 (counting from 0 at the low end),
        // keeping the rest, so 0x12345678 becomes 0x82645371.
        k1 = ((k1 & 0xf0000000) >>> 28) | ((k1 & 0x0000000f) << 28) |
            (k1 & 0x0f000000) | (k1 & 0x000000f0) |
            ((k1 & 0x00f00000) >>> 12) | ((k1 & 0x00000f00) << 12) |
            (k1 & 0x000f0000) | (k1 & 0x0000f000);
        // Builds a 64-bit value whose upper and lower halves are k1 XORed with two different
        // constants; masking with 0xFFFFFFFFL stops negative ints from sign-extending.
        long k2 = ((k1 ^ 0x13572468) & 0xFFFFFFFFL) << 32 | ((k1 ^ 0xABADCAFE) & 0xFFFFFFFFL);
        StringBuffer buf = new StringBuffer();
        // Takes 5 bits at a time from the low end, so the 13 characters cover all 64 bits; the
        // last one has only 4 bits and so comes from the first 16 symbols.
        for(int j = 0; j < 13; j++) {
            buf.append(alphabet[(int) (k2 & 0x1F)]);
            k2 = k2 >>> 5;
        }
        if(!buf.toString().equals(tk5)) {
            fail(decodeMessage(checksumErrorPrefix) + decodedKey +
                 decodeMessage(checksumErrorSuffix));
        } else {
            validated[Integer.valueOf(tk1).intValue()] = true;
        }

        if(!tk7.equalsIgnoreCase("")) {
            // Expiry is checked only after the checksum passes, and an expired key has its flag
            // cleared before failing.
            if(new Date().after(date)) {
                validated[Integer.valueOf(tk1).intValue()] = false;
                fail(decodeMessage(expiredErrorPrefix) + tk7);
            }
        }

    } // validateKey

    /**
     * XORs characters at even positions with 0xEF and at odd positions with 0xBE; the output has
     * the same length as the input.
     */
    private static String decodeMessage(char[] chars) {
        char[] decodedChars = new char[chars.length];
        for(int i = 0; i < chars.length; i++) {
            decodedChars[i] = (i % 2 == 0) ?
                (char) (chars[i] ^ 0xEF) : (char) (chars[i] ^ 0xBE);
        }
        return new String(decodedChars);
    }

    /**
     * Prints the message and a blank line to standard error, then ends the VM with status 1.
     */
    private static void fail(String message) {
        System.err.println(message + "\n");
        System.exit(1);
        throw new InternalError(message);
    }

} // LicenseChecker
