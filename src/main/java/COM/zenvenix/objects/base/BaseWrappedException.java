/*
 * Exception for this package that wraps another exception: each constructor passes its message and
 * cause straight to NdWrappedException, and getSourceException gives back the wrapped cause typed
 * as Exception.
 */
package COM.zenvenix.objects.base;

import COM.zenvenix.utilities.NdWrappedException;

/**
 * <p>
 * Base class for exceptions that wrap other exceptions.
 *
 </p>
 */
public class BaseWrappedException extends NdWrappedException
  {
public BaseWrappedException()                                   { super();                }
public BaseWrappedException(String                message)      { super(message);         }

public BaseWrappedException(Exception             cause)        { super(cause);           }
public BaseWrappedException(String message, Exception cause)    { super(message, cause);  }

/**
 * @see #getSourceThrowable
 */
public Exception getSourceException()
  {
  // The cast fails with ClassCastException if the stored throwable is not an Exception, and gives
  // null if none is stored.
  return (Exception)getSourceThrowable();
  }
  }
