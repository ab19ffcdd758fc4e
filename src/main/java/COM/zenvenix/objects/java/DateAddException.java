package COM.zenvenix.objects.java;

/**
 * Thrown when a duration cannot be added to or subtracted from a date or a time, for instance
 * hours to a date or days to a time.
 */
public class DateAddException extends Exception {

    public DateAddException(String message) {
        super(message);
    }
}
