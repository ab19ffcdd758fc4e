package COM.zenvenix.utilities;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * A print stream that filters out known stack traces printed after
 * "Exception occurred during event dispatching:".
 * The header and exception lines are buffered until the first trace
 * line shows whether the trace is one listed by KnownTraceMatcher.
 * Known traces are dropped; anything else is written out together
 * with the buffered lines.
 */
public class StackTraceFilterStream extends PrintStream {
	private static final String lineSeparator = System.getProperty (
			"line.separator");
	/**
	 * Buffered lines due to be printed if and when
	 * the trace turns out not to be a known one.
	 */
	private Vector buffered = new Vector ();
	/**
	 * Set after the "Exception occurred during event dispatching:"
	 * line has been seen.
	 */
	private boolean pendingTrace;
	private String [] ignoredPrefixes;
	private boolean suppressing;
	/**
	 * Set after a line separator has been seen while suppressing.
	 */
	private boolean afterBlankLine;

	public StackTraceFilterStream (OutputStream outputStream) {
		super (outputStream);
	}

	/**
	 * Reset all state but the buffer.
	 */
	private void resetState () {
		pendingTrace = false;
		ignoredPrefixes = null;
		suppressing = false;
		afterBlankLine = false;
	}

	/**
	 * Write the buffered lines and then the given bytes to the base class.
	 */
	private void flushAndWrite (byte [] bytes, int offset, int length) {
		resetState ();
		int bufferSize = buffered.size ();
		if (bufferSize > 0) {
			for (int ctr=0; ctr<bufferSize; ctr++) {
				byte [] tempBytes = ((String)buffered.elementAt (ctr)).getBytes ();
				super.write (tempBytes, 0, tempBytes.length);
			}
			buffered.removeAllElements ();
		}
		super.write (bytes, offset, length);
	}

	private void startSuppressing () {
		suppressing = true;
		// The buffered lines belong to a known trace; drop them.
		buffered.removeAllElements ();
	}

	public void write (byte [] buffer, int offset, int length) {
		String incomingLine = new String (buffer, offset, length);
		// Drop the lines of a known trace.
		if (suppressing) {
			if (incomingLine.equals (lineSeparator)) {
				// The first line separator is dropped as well.
				if (!afterBlankLine) {
					afterBlankLine = true;
					return;
				}
				else {
					// A second line separator ends the suppression.
					resetState ();
					// Pass the line separator through.
				}
			}
			else if (incomingLine.startsWith ("\tat ")) {
				// Trace line of the known trace.
				afterBlankLine = false;
				// Suppress the line.
				return;
			}
			else {
				// Any other line ends the suppression and is
				// handled normally.
				resetState ();
			}
		}
		if (pendingTrace) {
				if (incomingLine.equals (lineSeparator)) {
					// Buffer it until the trace is known or not.
					buffered.addElement (incomingLine);
				}
				else {
					if (ignoredPrefixes != null) {
						// This should be the first trace line; check it
						// against the known trace lines.
						boolean matchesPrefixes = true;
						for (int ctr=0; ctr<ignoredPrefixes.length; ctr++) {
							if (incomingLine.startsWith (ignoredPrefixes [ctr])) {
								startSuppressing ();
								matchesPrefixes = false;
								break;
							}
						}
						if (matchesPrefixes) {
							flushAndWrite (buffer, offset, length);
						}
					}
					else {
						// This should be the exception line; extract the
						// exception class name.
						int charCtr = incomingLine.indexOf (':');
						String exceptionClass;
						if (charCtr >= 0) {
							exceptionClass = incomingLine.substring (0, charCtr);
						}
						else {
							exceptionClass = incomingLine;
						}
						ignoredPrefixes = KnownTraceMatcher.getKnownTraces (exceptionClass);
						if (ignoredPrefixes != null) {
							// Buffer the exception line until the first
							// trace line is seen.
							buffered.addElement (incomingLine);
						}
						else {
							// Since the exception class isn't recognized, move the buffer and
							// the incoming line to output stream and return.
							flushAndWrite (buffer, offset, length);
						}
					}
				}
		}
		else if (incomingLine.startsWith ("Exception occurred during event dispatching:")) {
			pendingTrace = true;
			buffered.addElement (incomingLine);
		}
		else {
			super.write (buffer, offset, length);
		}
	}


}
