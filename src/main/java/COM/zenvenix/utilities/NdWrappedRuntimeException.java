package COM.zenvenix.utilities;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Core support for building exceptions that wrap/contain
 * other exceptions.
 */
public class NdWrappedRuntimeException extends RuntimeException
				implements NdWrappedThrowable {
	/**
	 * Support for dealing with chained traces.
	 */
	private NdWrappedExceptionSupport support = null;

	protected NdWrappedRuntimeException() {
		this((Throwable)null);
	}

	protected NdWrappedRuntimeException(String msg) {
		this(msg, null);
	}

	/**
	 * Wraps the given source throwable.
	 */
	public NdWrappedRuntimeException(Throwable sourceThrowable) {
		support = new NdWrappedExceptionSupport(sourceThrowable);
	}
	public NdWrappedRuntimeException(String msg, Throwable sourceThrowable) {
		super(msg);
		support = new NdWrappedExceptionSupport(sourceThrowable);
	}
	/**
	 * Prints the chained traces of the given throwable
	 * into the given print writer.
	 */
	public void printStackTrace(Throwable throwable, 
			PrintWriter printWriter) {
		NdWrappedExceptionSupport.printStackTrace(throwable, printWriter);
	}

	/**
	 * In addition to the given message, also appends messages
	 * from the source/contained exception, if one was provided
	 * to the constructor.
	 *
	 * Overrides getMessage() in Throwable.
	 */
	public String getMessage() {
		return support.getMessage(this, super.getMessage());
	}

	/**
	 * For a wrapped exception...print the traces of the
	 * source/contained exception(s), not this exception.
	 */
	public void printStackTrace() {
		// Print the trace of its original source Throwable,
		// recursively.  The original source trace is the end
		// of the chain of stacks.
		Throwable sourceThrowable = getSourceThrowable();
		if (sourceThrowable != null) {
			NdWrappedExceptionSupport.printStackTrace(sourceThrowable);
		}
		else {
			super.printStackTrace();
		}
	}

	/**
	 * For a wrapped exception...print the traces of the
	 * source/contained exception(s), not this exception.
	 */
	public void printStackTrace(PrintStream printStream) {
		Throwable sourceThrowable = getSourceThrowable();
		if (sourceThrowable != null) {
			// Print the trace of its original source Throwable,
			// recursively.  The original source trace is the end
			// of the chain of stacks.
			NdWrappedExceptionSupport.printStackTrace(sourceThrowable,
				printStream);
		}
		else {
			super.printStackTrace(printStream);
		}
	}

	/**
	 * For a wrapped exception...print the traces of the
	 * source/contained exception(s), not this exception.
	 */
	public void printStackTrace(PrintWriter printWriter) {
		Throwable sourceThrowable = getSourceThrowable();
		if (sourceThrowable != null) {
			// Print the trace of its original source Throwable,
			// recursively.  The original source trace is the end
			// of the chain of stacks.
			NdWrappedExceptionSupport.printStackTrace(sourceThrowable,
				printWriter);
		}
		else {
			super.printStackTrace(printWriter);
		}
	}

	/**
	 * Prints this exception itself, with its local trace only.
	 */
	public void printOuterStackTrace() {
		super.printStackTrace();
	}
	/**
	 * Prints this exception itself only, not any of its 
	 * source/contained exceptions, to the given stream.
	 */
	public void printOuterStackTrace(PrintStream ps) {
		super.printStackTrace(ps);
	}
	/**
	 * Prints this exception itself, not any of its 
	 * source/contained exceptions.
	 */
	public void printOuterStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);
	}

	/**
	 * Return the source throwable that was supplied for this exception,
	 * if any.
	 */
	public Throwable getSourceThrowable() {
		return support.getSourceThrowable();
	}
	/**
	 * Instruct this wrapped throwable to stop following chain
	 * after it encounters the given stop throwable.
	 * The stop throwable will not be walked.
	 * Pass null to remove stop throwable from wrapped exception.
	 */
	synchronized public void setStopThrowable(Throwable stopThrowable) {
		support.setStopThrowable(stopThrowable);
	}
} // NdWrappedRuntimeException
