package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

/**
 * Raised to indicate a problem in the model, carrying the source location of
 * the problem.
 */
public final class NdModelException extends Exception {

	private FrameContext location;

	NdModelException(FrameContext location, String text) {
		super(text);
		// The location must not be null; getLocation relies on it.
		NdBaseObject.assert_(location != null);
		this.location = location;
	}

	/**
	 * Retrieves the location that is the source of this model exception.
	 */
	FrameContext getLocation() {
		return location;
	}
}
