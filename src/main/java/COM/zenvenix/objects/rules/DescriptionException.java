package COM.zenvenix.objects.rules;

/**
 * Checked exception raised when the description of an item cannot be built.
 */
public class DescriptionException extends Exception {
	public DescriptionException(String message) {
		super(message);
	}
}
