package COM.zenvenix.objects.java;

/**
 * Thrown when a currency name is neither registered nor recognized.
 */
public class NdInvalidCurrencyException extends NdCurrencyException {

    public NdInvalidCurrencyException(String message) {
        super(message);
    }
}
