package COM.zenvenix.objects.java;

/**
 * Thrown when an operation on a currency cannot be done, for instance a conversion without an
 * exchange rate.
 */
public class NdCurrencyException extends RuntimeException {

    public NdCurrencyException(String message) {
        super(message);
    }
}
