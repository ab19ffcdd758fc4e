package COM.zenvenix.utilities;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * The NdWrappedException class is the base class for exceptions that
 * may wrap a source throwable.
 * This provides a mechanism by which NdWrappedExceptions can be recognized
 * and unwrapped.
 * 
 * @see COM.zenvenix.utilities.NdWrappedExceptionSupport
 */

public class NdWrappedException extends Exception implements NdWrappedThrowable
{
    /**
     * Holds the source and stop throwables and builds the message. Every constructor sets it, so
     * it is never null afterward.
     */
    private NdWrappedExceptionSupport support;

    /**
     * Creates an NdWrappedException
     */
    protected NdWrappedException () 
    {
        // The cast picks the Throwable constructor; a bare null would be ambiguous with the String
        // one.
        this ((Throwable)null);
    }

    /**
     * Creates an NdWrappedException
     * 
     * @param sourceThrowable a throwable that is the cause of this exception
     */
    protected NdWrappedException (Throwable sourceThrowable) 
    {
        support = new NdWrappedExceptionSupport (sourceThrowable);
    }

    /**
     * Creates an NdWrappedException
     * 
     * @param messageString a message explaining the exception
     */
    protected NdWrappedException (String messageString) 
    {
        this (messageString, null);
    }

    /**
     * Creates an NdWrappedException
     * @param messageString a message explaining the exception
     * @param sourceThrowable a throwable that is the cause of this exception
     */
    protected NdWrappedException (String messageString, Throwable sourceThrowable) 
    {
        // The raw message goes to Exception; getMessage lets the support object combine it.
        super (messageString);

        support = new NdWrappedExceptionSupport (sourceThrowable);
    }

    /**
     * Prints the stack trace of another throwable to a <code>PrintWriter</code>
     * 
     * @param throwable the other throwable
     * @param writer the <code>PrintWriter</code> that will receive the stack trace
     * @see NdWrappedExceptionSupport#printStackTrace(Throwable,PrintWriter)
     */
    public void printStackTrace (Throwable throwable, PrintWriter writer) 
    {
        // Static helper applied to the given throwable, not to this exception.
        NdWrappedExceptionSupport.printStackTrace (throwable, writer);
    }

    /**
     * Returns the message of this exception as built by its support object
     * from this exception and its own message.
     */
    public String getMessage () 
    {
        return support.getMessage (this, super.getMessage());
    }

    /**
     * Prints the stack trace of this exception to <code>System.err</code>.
     * If this exception is wrapped, the stack trace of the source 
     * throwable is printed
     * 
     * @see NdWrappedExceptionSupport
     */
    public void printStackTrace () 
    {
        // A wrapped exception shows its source's trace instead of its own. Use
        // printOuterStackTrace for this exception's trace.
        Throwable sourceThrowable = getSourceThrowable();

        if (sourceThrowable != null) {
            NdWrappedExceptionSupport.printStackTrace (sourceThrowable);
        } else {
            super.printStackTrace();
        }
    }

    /**
     * Prints the stack trace of this exception to a <code>PrintStream</code>.
     * If this exception is wrapped, the stack trace of the source 
     * throwable is printed
     * 
     * @see NdWrappedExceptionSupport
     * @param stream the <code>PrintStream</code> to which the stack trace is printed
     */
    public void printStackTrace (PrintStream stream) 
    {
        Throwable sourceThrowable = getSourceThrowable();

        if (sourceThrowable != null) {
            NdWrappedExceptionSupport.printStackTrace (sourceThrowable, stream);
        } else {
            super.printStackTrace (stream);
        }
    }

    /**
     * Prints the stack trace of this exception to a <code>PrintWriter</code>.
     * If this exception is wrapped, the stack trace of the source 
     * throwable is printed
     * 
     * @see NdWrappedExceptionSupport
     * @param writer the <code>PrintWriter</code> to which the stack trace is printed
     */
    public void printStackTrace (PrintWriter writer) 
    {
        Throwable sourceThrowable = getSourceThrowable();

        if (sourceThrowable != null) {
            NdWrappedExceptionSupport.printStackTrace (sourceThrowable, writer);
        } else {
            super.printStackTrace (writer);
        }
    }

    /**
     * Prints the stack trace of this exception to <code>System.err</code>
     */
    public void printOuterStackTrace () 
    {
        // Bypasses the overrides above so this exception's own trace is printed even when it wraps
        // a source.
        super.printStackTrace();
    }

    /**
     * Prints the stack trace of this exception to a <code>PrintStream</code>
     * 
     * @param stream the <code>PrintStream</code> to which the stack trace is printed
     */
    public void printOuterStackTrace (PrintStream stream) 
    {
        super.printStackTrace (stream);
    }

    /**
     * Prints the stack trace of this exception to a <code>PrintWriter</code>
     * 
     * @param writer the <code>PrintWriter</code> to which the stack trace is printed
     */
    public void printOuterStackTrace (PrintWriter writer) 
    {
        super.printStackTrace (writer);
    }

    /**
     * Returns the source throwable this exception is wrapping
     * 
     * @return source throwable (<code>null</code> if none)
     * @see NdWrappedExceptionSupport
     * @see Throwable
     */
    public Throwable getSourceThrowable () 
    {
        return support.getSourceThrowable();
    }

    /**
     * Sets stop throwable for this exception
     * 
     * @param throwable the stop throwable
     * @see NdWrappedExceptionSupport
     */
    public synchronized void setStopThrowable (Throwable throwable) 
    {
        // Only this mutator is synchronized; the other methods read the support object without
        // locking.
        support.setStopThrowable (throwable);
    }
}
