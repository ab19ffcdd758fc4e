package COM.zenvenix.objects.corba;

import COM.zenvenix.utilities.NdWrappedException;

/**
 * Exception thrown when CORBA-specific methods cannot be
 * invoked or are not available.
 */
public class CorbaException extends NdWrappedException
{
    /**
     * Create an exception indicating a problem with using a CORBA method.
     */
    public CorbaException()
    {
        super();
    }

    /**
     * Create an exception indicating a problem with using a CORBA method
     * because of some other exception.
     * @param source Underlying exception.
     */
    public CorbaException(Exception source)
    {
        super(source);
    }

    /**
     * Create an exception indicating a problem with using a CORBA method,
     * as indicated by a message.
     * @param message Message primarily associated with the exception.
     */
    public CorbaException(String message)
    {
        super(message);
    }

    /**
     * Create an exception indicating a problem with using a CORBA method
     * because of some other exception, as indicated by a message.
     * @param message Message primarily associated with the exception.
     * @param source Underlying exception.
     */
    public CorbaException(String message, Exception source)
    {
        super(message, source);
    }

    /**
     * Determine the underlying problem.
     * @return The underlying exception.
     */
    public Exception getSourceException()
    {
        // Every constructor here takes an Exception as its source, so the cast holds for sources
        // set through them.
        return (Exception) getSourceThrowable();
    }
}
