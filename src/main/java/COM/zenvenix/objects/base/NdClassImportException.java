/*
 * Exception for external classes that class providers cannot find or import. It can wrap a causing
 * Exception. A JVM Error is first wrapped in a private Exception adapter, so the source throwable
 * can still be handed back as an Exception.
 */
package COM.zenvenix.objects.base;

import COM.zenvenix.utilities.NdWrappedException;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NdClassImportException extends NdWrappedException
{
	/**
	 * Adapts an Error to the Exception type the wrapping constructor expects, passing message,
	 * string form and stack traces on to the Error.
	 */
	private static class WrappedErrorException extends Exception
	{
		private Error wrappedError;
		
		public WrappedErrorException(Error wrappedError)
		{super();
			this.wrappedError = wrappedError;
		}
		
		/**
		 * Refreshes the wrapped Error's trace rather than this object's. The null check is needed
		 * because Throwable's constructor calls fillInStackTrace before wrappedError is assigned.
		 */
		public Throwable fillInStackTrace()
		{
			if(wrappedError != null) 
				wrappedError.fillInStackTrace();
			return this;
		}
		
		public String toString()
		{return wrappedError.toString();
		}
		
		public String getMessage()
		{return wrappedError.getMessage();
		}
		
		public void printStackTrace()
		{
			wrappedError.printStackTrace();
		}
		
		public void printStackTrace(PrintStream s)
		{
			wrappedError.printStackTrace(s);
		}
		
		public void printStackTrace(PrintWriter s)
		{
			wrappedError.printStackTrace(s);
		}
	}
	
	public NdClassImportException()
	{super();
	}
	
	public NdClassImportException(Exception impException)
	{
		super(impException);
	}
	
	public NdClassImportException(String msg)
	{
		super(msg);
	}
	
	public NdClassImportException(String msg, Exception impException)
	{
		super(msg, impException);
	}
	
	public NdClassImportException(String msg, Error impException)
	{
		super(msg, new WrappedErrorException(impException));
	}
	
	/**
	 * Casts the source throwable to Exception; the constructors here pass only Exceptions,
	 * wrapping any Error first.
	 */
	public Exception getAdditionalExceptionInfo()
	{
		return (Exception)getSourceThrowable();
	}
}
