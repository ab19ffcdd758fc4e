/*
 * Wrapper for failures raised by ComInterop calls: the constructors hand message and cause to
 * NdWrappedException, and getSourceException returns the wrapped cause as an Exception.
 */
package COM.zenvenix.objects.com;

import COM.zenvenix.utilities.NdWrappedException;

/**
 * <p>
 * Wrapped exception thrown by {@link ComInterop} calls.
 *
 </p>
 */
public class ComWrappedException extends NdWrappedException
  {
public ComWrappedException()                              { super();                             }
public ComWrappedException(Exception cause)               { super(cause);                        }

public ComWrappedException(String message)                { super(message);                      }
public ComWrappedException(String message, Exception cause) { super(message, cause);                }

/**
 * @see #getSourceThrowable
 */
public Exception getSourceException()
  {
  // Throws ClassCastException when the stored throwable is an Error rather than an Exception.
  return (Exception)getSourceThrowable();
  }
  }
