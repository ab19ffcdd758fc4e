package COM.zenvenix.utilities;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

public class NdWrappedExceptionSupport {
	private Throwable sourceThrowable = null;
	/**
	 * Throwable at which walking the chain of source throwables
	 * stops.  A value of null is used whenever no walk limited
	 * by some other throwable is in progress.
	 */
	private Throwable stopThrowable = null;

	/**
	* Appends the string of the given throwable and, for throwables
	* that are not wrapped, the strings of its source throwables.
	*/
	static void appendTraceChain(Throwable throwable, 
			StringBuffer sb, Throwable stopThrowable) {
		if ((stopThrowable != null) && (stopThrowable == throwable)) {
			return;
		}
		String traceStr = (throwable instanceof NdWrappedThrowable)
				? buildString(throwable, stopThrowable) : throwable.toString();
		if ((traceStr != null) && (traceStr.length() > 0)) {
			sb.append("\n");
			sb.append(traceStr);
		}
		if (!(throwable instanceof NdWrappedThrowable)) {
			// Wrapped throwables include their chain themselves;
			// others are followed here.
			Throwable sourceThrowable =  getNextSourceThrowable(throwable);
			if (sourceThrowable!= null) {
				appendTraceChain(sourceThrowable, sb, stopThrowable);
			}
		}
	}

	/**
	 * Build message/trace string for the given wrapped exception
	 * throwable.
	 * @param stopThrowable
	 *   If an instance of Throwable, any chained relationships will
	 *   go no further than this instance.
	 */
	static String buildMessage(Throwable throwable, 
			Throwable stopThrowable) {
		if ((stopThrowable != null) && (stopThrowable == throwable)) {
			return null;
		}
		String msg;
		if (throwable instanceof NdWrappedThrowable) {
			synchronized (throwable) {
				// Tell the throwable to stop following the chain at
				// the given throwable, if not null.
				((NdWrappedThrowable)throwable).setStopThrowable(
						stopThrowable);
				msg = throwable.getMessage();
				((NdWrappedThrowable)throwable).setStopThrowable(null);
			}
		}
		else {
			msg = throwable.getMessage();
		}
		StringBuffer sb;
		if (msg == null) {
			sb = new StringBuffer();
		}
		else {
			sb = new StringBuffer(msg);
		}
		if (!(throwable instanceof NdWrappedThrowable)) {
			// Wrapped throwables include their chain themselves;
			// others are followed here.
			Throwable sourceThrowable = getNextSourceThrowable(throwable);
			if (sourceThrowable!= null) {
				appendTraceChain(sourceThrowable, sb, stopThrowable);
			}
		}
		return sb.toString();
	}
	/**
	 * Build class+message/trace string for the given wrapped 
	 * exception throwable.
	 * @param stopThrowable
	 *   If an instance of Throwable, any chained relationships will
	 *   go no further than this instance.
	 */
	static String buildString(Throwable throwable,
			Throwable stopThrowable) {
		if ((stopThrowable != null) && (stopThrowable == throwable)) {
			return null;
		}
		String msg;
		if (throwable instanceof NdWrappedThrowable) {
			synchronized(throwable) {
				// Tell the throwable to stop following the chain at
				// the given throwable, if not null.
				((NdWrappedThrowable)throwable).setStopThrowable(
						stopThrowable);
				msg = throwable.toString();
				((NdWrappedThrowable)throwable).setStopThrowable(null);
			}
		}
		else {
			msg = throwable.toString();
		}
		StringBuffer sb;
		if (msg == null) {
			sb = new StringBuffer();
		}
		else {
			sb = new StringBuffer(msg);
		}
		if (!(throwable instanceof NdWrappedThrowable)) {
			// Wrapped throwables include their chain themselves;
			// others are followed here.
			Throwable sourceThrowable = getNextSourceThrowable(throwable);
			if (sourceThrowable!= null) {
				appendTraceChain(sourceThrowable, sb, stopThrowable);
			}
		}
		return sb.toString();
	}


	/**
	 * Returns a descriptive message that consists of
	 * this exception's message and, recursively,
	 * the messages of its contained exceptions.
	 */
	public static String getMessage(Throwable throwable) {
		return buildMessage(throwable, null);
	}
	/**
	 * Returns a string that describes this exception.
	 * If this exception has a source/contained one,
	 * that exception's information is also included,
	 * recursively, to provide a "chained" trace.
	 */
	public static String toString(Throwable throwable) {
		return buildString(throwable, null);
	}
	/**
	 * Prints this Throwable and the chained traces,
	 * if any, of its source/contained Throwables, recursively.
	 */
	public static void printStackTrace(Throwable throwable) {
		// Print the descriptions of the chain down to the original
		// source throwable, then the trace of the original source
		// throwable only.
		Throwable finalSourceThrowable = getOriginalSourceThrowable(
				throwable);
		String traceStr = buildString(throwable, finalSourceThrowable);
		if (traceStr != null) {
			System.err.println(traceStr);
		}
		finalSourceThrowable.printStackTrace();
	}
	/**
	 * Print this Throwable and the traces of its source/contained
	 * Throwables, recursively, to the given print stream.
	 */
	public static void printStackTrace(Throwable throwable, 
			PrintStream ps) {
		// Print the descriptions of the chain down to the original
		// source throwable, then the trace of the original source
		// throwable only.
		Throwable finalSourceThrowable = getOriginalSourceThrowable(
				throwable);
		String traceStr = buildString(throwable, finalSourceThrowable);
		if (traceStr != null) {
			ps.println(traceStr);
		}
		finalSourceThrowable.printStackTrace(ps);
	}
	/**
	 * Prints this Throwable and the traces of its source/contained
	 * Throwables, recursively, to the given PrintWriter.
	 */
	public static void printStackTrace(Throwable throwable, 
			PrintWriter pw) {
		// Print the descriptions of the chain down to the original
		// source throwable, then the trace of the original source
		// throwable only.
		Throwable finalSourceThrowable = getOriginalSourceThrowable(
				throwable);
		String traceStr = buildString(throwable, finalSourceThrowable);
		if (traceStr != null) {
			pw.println(traceStr);
		}
		finalSourceThrowable.printStackTrace(pw);
	}
	/**
	 * Get the stack trace for the given throwable, including
	 * chained traces from source/contained throwables, as a string.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter stringWriter;
		stringWriter = new StringWriter();
		printStackTrace(throwable, new PrintWriter(stringWriter));
		return stringWriter.toString();
	}
	/**
	 * Prints the outer trace of this Throwable and of each of
	 * its source/contained Throwables in turn.
	 */
	public static void printAllStackTraces(Throwable throwable) {
		Throwable thisThrowable = throwable;
		while (thisThrowable != null) {
			if (thisThrowable instanceof NdWrappedException) {
				((NdWrappedException)thisThrowable).printOuterStackTrace();
			}
			else if (thisThrowable instanceof NdWrappedRuntimeException) {
				((NdWrappedRuntimeException)thisThrowable).printOuterStackTrace();
			}
			// If it's just a regular old, nonwrapped throwable, go for
			// the original stack trace.
			else {
				thisThrowable.printStackTrace();
			}
			thisThrowable = getNextSourceThrowable(thisThrowable);
			if (thisThrowable!= null) {
				System.err.println("--------------------");
				System.err.println("Next contained trace");
				System.err.println("--------------------");
			}
		}
	}
	/**
	 * Print all stack traces for the source/contained throwables
	 * of this Throwable, recursively, to the given print stream.
	 * You can access a string representation of the 
	 * tracing information with printAllStackTraces(PrintWriter)
	 * passing a StringWriter.
	 */
	public static void printAllStackTraces(Throwable throwable, 
			PrintStream ps) {
		Throwable thisThrowable = throwable;
		while (thisThrowable != null) {
			if (thisThrowable instanceof NdWrappedException) {
				((NdWrappedException)thisThrowable).printOuterStackTrace(ps);
			}
			else if (thisThrowable instanceof NdWrappedRuntimeException) {
				((NdWrappedRuntimeException)thisThrowable).printOuterStackTrace(ps);
			}
			// If it's just a regular old, nonwrapped throwable, go for
			// the original stack trace.
			else {
				thisThrowable.printStackTrace(ps);
			}
			thisThrowable = getNextSourceThrowable(thisThrowable);
			if (thisThrowable!= null) {
				ps.println("--------------------");
				ps.println("Next contained trace");
				ps.println("--------------------");
			}
		}
	}
	/**
	 * Prints all source/contained Throwables, recursively
	 * to the given PrintWriter.
	 * You can access a string representation of the 
	 * tracing information with printAllStackTraces(PrintWriter)
	 * passing a StringWriter.
	 */
	public static void printAllStackTraces(Throwable throwable, 
			PrintWriter pw) {
		Throwable thisThrowable = throwable;
		while (thisThrowable != null) {
			if (thisThrowable instanceof NdWrappedException) {
				((NdWrappedException)thisThrowable).printOuterStackTrace(pw);
			}
			else if (thisThrowable instanceof NdWrappedRuntimeException) {
				((NdWrappedRuntimeException)thisThrowable).printOuterStackTrace(pw);
			}
			// If it's a regular old throwable, go for
			// the original stack trace.
			else {
				thisThrowable.printStackTrace(pw);
			}
			thisThrowable = getNextSourceThrowable(thisThrowable);
			if (thisThrowable!= null) {
				pw.println("--------------------");
				pw.println("Next contained trace");
				pw.println("--------------------");
			}
		}
	}
	/**
	 * Get all stack traces for the given throwable and its
	 * source/contained throwables as a string.
	 */
	public static String getAllStackTraces(Throwable throwable) {
		StringWriter stringWriter;
		stringWriter = new StringWriter();
		printAllStackTraces(throwable, new PrintWriter(stringWriter));
		return stringWriter.toString();
	}
	/**
	 * Get the original underlying source throwable.
	 * If the argument throwable has no source throwable,
	 * the argument itself is returned.
	 */
	public static Throwable getOriginalSourceThrowable(
			Throwable throwable) {
		Throwable finalThrowable = throwable;
		Throwable source = getNextSourceThrowable(throwable);
		if (source != null) {
			finalThrowable = getOriginalSourceThrowable(source);
		}
		return finalThrowable;
	}
	/**
	 * Get the next throwable for the given throwable.
	 * If we're traversing the trace chain, this will
	 * get it for a NdWrappedThrowable.
	 */
	public static Throwable getNextSourceThrowable(
			Throwable thisThrowable) {
		Throwable sourceThrowable = null;
		if (thisThrowable instanceof NdWrappedThrowable) {
			sourceThrowable = ((NdWrappedThrowable)thisThrowable).
				getSourceThrowable();
		}
		else if (thisThrowable instanceof InvocationTargetException) {
			sourceThrowable = ((InvocationTargetException)thisThrowable).
				getTargetException();
		}
		// Note: other types of Throwable have no chaining.
		return sourceThrowable;
	}
	/*
	 * Create new NdWrappedExceptionSupport instance with your own 
	 * source throwable.
	 */
	public NdWrappedExceptionSupport(Throwable sourceThrowable) {
		this.sourceThrowable = sourceThrowable;
	}
	public NdWrappedExceptionSupport() {
		this((Throwable)null);
	}
	/**
	 * Return the source throwable that was supplied for this
	 * exception, if any.
	 */
	public Throwable getSourceThrowable() {
		return sourceThrowable;
	}
	/**
	 * Instruct this wrapped throwable to stop following chain
	 * after it encounters the given stop throwable.
	 * The stop throwable will not be walked.
	 * Pass null to remove stop throwable from wrapped exception.
	 */
	synchronized public void setStopThrowable(Throwable stopThrowable) {
		this.stopThrowable = stopThrowable;
	}
	/**
	 * Get the given message, which may possibly be null, along
	 * with messages from any source/contained throwables.
	 */
	synchronized public String getMessage(Throwable thisThrowable, 
			String message) {
		if ((stopThrowable != null) && (stopThrowable == thisThrowable)) {
			return null;
		}
		StringBuffer sb;
		if (message == null) {
			sb = new StringBuffer();
		}
		else {
			sb = new StringBuffer(message);
		}
		if (sourceThrowable != null) {
			NdWrappedExceptionSupport.appendTraceChain(
					sourceThrowable, sb, stopThrowable);
		}
		return sb.toString();
	}
} // NdWrappedExceptionSupport
