/*
 * Unchecked exception for rule-language runtime failures, optionally wrapping a cause. Stack-trace
 * text and recovery of the original throwable are delegated to NdWrappedExceptionSupport.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.NdWrappedExceptionSupport;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

/**
 * Rule language runtime exception.
 */
public class NdRuntimeException extends NdWrappedRuntimeException
{
    /**
     * Constructors are package-private, so only classes in this package create these exceptions.
     */
    NdRuntimeException( Throwable wrappedException,
                        String message )
    {
        super( message, wrappedException );
    }

    NdRuntimeException( String message )
    {
        super( message );
    }
    
    public String getStackTraceString()
    {
        return NdWrappedExceptionSupport.getStackTrace( this );
    }
    
    public Throwable getThrowable()
    {
        // Returns the original throwable found through the wrapping chain, not necessarily this
        // exception.
        return NdWrappedExceptionSupport.getOriginalSourceThrowable( this );
    }
}
