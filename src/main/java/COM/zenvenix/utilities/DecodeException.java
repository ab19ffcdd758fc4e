/*
 * Checked exception that PasswordCipher throws for a wrong password or corrupt data.
 */
package COM.zenvenix.utilities;

public class DecodeException extends Exception {
	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	DecodeException (String message) {
		super (message);
	}
}
