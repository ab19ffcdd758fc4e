package COM.zenvenix.objects.rules;

/**
 * Checked exception raised by model entities, e.g. when an access check fails or a name is
 * already in use. It is a DescriptionException, so builders pass it on as such.
 */
public class ModelException extends DescriptionException {
	public ModelException(String message) {
		super(message);
	}
}
