package COM.zenvenix.utilities;

/**
 * A fresh identifier made for an object: each instance gets the next number
 * of a sequence, so identifiers made for equal objects, or for none, differ.
 */
public class ObjectIdentifier {

    private static long lastNumber;

    private long number;

    public ObjectIdentifier(Object object) {
        synchronized (ObjectIdentifier.class) {
            number = ++lastNumber;
        }
    }

    /**
     * The number in the given radix, e.g. "a" for 10 in radix 36.
     */
    public String toRadixString(int radix) {
        return Long.toString(number, radix);
    }
}
