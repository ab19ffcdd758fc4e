package COM.zenvenix.utilities;

import COM.zenvenix.util.JavaEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.StringTokenizer;

/**
 * Methods for matching exception traces against known
 * trace lines.
 */
public class KnownTraceMatcher {
	static final String tracePrefix = "\tat ";

	/**
	 * Known first trace lines of NullPointerExceptions.
	 */
	private static final String [] knownAwtTraces = new String [] {
		tracePrefix + "java/awt/__AwtUIBand.dispatchEventImpl",
		tracePrefix + "java/awt/__AwtUIBand.processEvent",
		tracePrefix + "com/ms/awt/__AwtUIBand.dispatchEventImpl",
		tracePrefix + "com/ms/awt/__AwtUIBand.processEvent",
		tracePrefix + "java/awt/FocusManager.focusNext",
		tracePrefix + "java/awt/FocusManager.focusPrevious",
		tracePrefix + "com/ms/ui/UIThumb.mouseUp",
		tracePrefix + "java/awt/LightweightDispatcher.retargetMouseEvent",
		tracePrefix + "java/awt/Component$NativeInLightFixer"
	};

	/**
	 * Known first trace lines of ClassCastExceptions.
	 */
	private static final String [] classCastTraces = new String [] {
		tracePrefix + "java.awt.EventQueue$EventQueueMulticaster.remove"
	};

	/**
	 * Get the known locations for the given exception class name,
	 * depending on the vendor category of the environment.
	 */
	static String [] getKnownTraces (String exceptionClassName) {
		String [] prefixes = null;
		if (JavaEnvironment.getVendorCategory () == 1) {
			if (exceptionClassName.equals ("java.lang.NullPointerException")) {
				prefixes = knownAwtTraces;
			}
		}
		else if (JavaEnvironment.getVendorCategory () == 0) {
			if (exceptionClassName.equals ("java.lang.ClassCastException")) {
				prefixes = classCastTraces;
			}
		}
		return prefixes;
	}

    /**
	 * Match the first trace line of the given exception against
	 * the known trace lines for its class.
	 * @return true if the trace matches a known one, false otherwise.
	 */
	public static boolean matchesKnownTrace (Exception exception) {
		String [] prefixes = getKnownTraces (exception.getClass ().getName ());
		if (prefixes == null) {
			// No match possible for this exception type.
			return false;
		}
		StringWriter stringWriter = new StringWriter ();
		exception.printStackTrace (new PrintWriter (stringWriter));
		String contents = stringWriter.toString ();

		StringTokenizer tokenizer = new StringTokenizer (contents, "\n");
		String firstTraceLine = null;
		// Skip to the first trace line and break out.
		while (tokenizer.hasMoreTokens ()) {
			// Line of interest must begin with '\tat '
			String token = tokenizer.nextToken ();
			if (token.startsWith (tracePrefix)) {
				firstTraceLine = token;
				break;
			}
		}
		if (firstTraceLine == null) {
			return false;
		}

		for (int ctr=0; ctr<prefixes.length; ctr++) {
			if (firstTraceLine.startsWith (prefixes [ctr])) {
				return true;
			}
		}
		return false;
	}
}
