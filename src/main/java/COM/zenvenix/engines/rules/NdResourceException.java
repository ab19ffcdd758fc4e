package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.NdWrappedException;

/**
 * Wraps another exception, or carries only a message.
 */
public class NdResourceException extends NdWrappedException {

    /**
     * Create a resource exception.
     */

    public NdResourceException(Exception exception) {
        super(exception);
    }

    /**
     * Create a resource exception.
     */

    public NdResourceException(String message, Exception exception) {
        super(message, exception);
    }

    /**
     * Create a resource exception.
     */

    public NdResourceException(String message) {
        super(message);
    }

    //////////////////////////////////////////////////
    //
    //  Implementation access.
    //
    //////////////////////////////////////////////////

    //------------------------------//
    // Extract the internal exception.  //
    //------------------------------//

    public Exception getException() {
        // The cast holds because every constructor that wraps something takes an Exception.
        return (Exception) getSourceThrowable();
    }
}
