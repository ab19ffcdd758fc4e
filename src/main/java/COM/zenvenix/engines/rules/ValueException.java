package COM.zenvenix.engines.rules;

/**
 * Value exception whose string representation is its message text.
 */
final class ValueException extends NdValueException {
	ValueException(String message) {
		super(message);
	}

	public String toString() {
		// Returns only the message text, without the class name.
		return getText();
	}
}
