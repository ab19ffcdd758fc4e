/*
 * Checked exception declared by the setName methods, with an optional message.
 */
package COM.zenvenix.objects.rules;

public class NameException extends Exception {
	public NameException() {
	}
	public NameException(String message) {
		super(message);
	}
}
