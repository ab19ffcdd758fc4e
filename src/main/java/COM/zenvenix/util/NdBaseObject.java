/*
 * Collects static helpers used across packages: they build the exceptions that callers throw,
 * print trace lines when traceOn is set, compare and bound numbers, and turn arrays, Vectors and
 * Enumerations into text, with niceString and arrayFormat calling each other to format nested
 * collections.
 */
package COM.zenvenix.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class of most objects, and the home of the static helpers that all packages share:
 * assertions, error construction, tracing, comparisons and formatting of arrays.
 */
public class NdBaseObject {

    /**
     * Turns on the output of trace.
     */
    public static boolean traceOn = Boolean.getBoolean("nd.trace");

    public NdBaseObject() {
    }

    public static void assert_(boolean condition) {
        if(!condition) {
            // A failed condition surfaces as a RuntimeException with the message "Internal error:
            // assertion failed".
            throw internalError("assertion failed");
        }
    }

    /**
     * Only builds the exception; the caller throws it.
     */
    public static RuntimeException internalError(String message) {
        return new RuntimeException("Internal error: " + message);
    }

    public static RuntimeException apiError(String message) {
        return new IllegalArgumentException(message);
    }

    public static void trace(String message) {
        if(traceOn) {
            System.out.println(message);
        }
    }

    public static boolean areEqual(Object a, Object b) {
        // Two nulls count as equal and a null against a non-null as unequal; otherwise a.equals(b)
        // decides.
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static boolean isAssignableFrom(Class target, Class source) {
        return target.isAssignableFrom(source);
    }

    public static int compareStringsIgnoreCase(String a, String b) {
        // Both strings are lowercased in the default locale before comparing; a null argument
        // throws NullPointerException.
        return a.toLowerCase().compareTo(b.toLowerCase());
    }

    /**
     * Formats an array, a Vector or an Enumeration as its elements between
     * braces; anything else as its string.
     */
    public static String niceString(Object value) {
        if(value == null) {
            return "null";
        }
        // Nested arrays recurse through arrayFormat, e.g. an int[][] of {1, 2} and {3} gives "{{1,
        // 2}, {3}}"; formatting an Enumeration consumes it.
        if(value.getClass().isArray() || value instanceof Vector ||
           value instanceof Enumeration) {
            return arrayFormat(value, "{", ", ", "}");
        }
        return value.toString();
    }

    public static String arrayFormat(Object array, String prefix,
                                     String separator, String suffix) {
        StringBuffer buffer = new StringBuffer(prefix);
        if(array instanceof Vector) {
            // A Vector is turned into an Enumeration so one loop serves both.
            array = ((Vector) array).elements();
        }
        if(array instanceof Enumeration) {
            Enumeration e = (Enumeration) array;
            for(int i = 0; e.hasMoreElements(); i++) {
                if(i > 0) buffer.append(separator);
                buffer.append(niceString(e.nextElement()));
            }
        } else if(array != null) {
            int length = Array.getLength(array);
            for(int i = 0; i < length; i++) {
                if(i > 0) buffer.append(separator);
                buffer.append(niceString(Array.get(array, i)));
            }
        }
        return buffer.append(suffix).toString();
    }

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static int absInt(int a) {
        // Negating Integer.MIN_VALUE overflows, so that value comes back unchanged.
        return (a < 0) ? -a : a;
    }

    public static double absDouble(double a) {
        // -0.0 is not below zero, so it is returned as -0.0; NaN is returned as NaN.
        return (a < 0) ? -a : a;
    }

    public static int minInt(int a, int b) {
        return (a < b) ? a : b;
    }

    public static int maxInt(int a, int b) {
        return (a > b) ? a : b;
    }

    public static double minDouble(double a, double b) {
        return (a < b) ? a : b;
    }

    public static double maxDouble(double a, double b) {
        return (a > b) ? a : b;
    }

} // NdBaseObject
