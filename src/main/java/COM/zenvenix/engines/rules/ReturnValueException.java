package COM.zenvenix.engines.rules;

/**
 ** This class encapsulates an exception that is generated when a return statement
 ** is obeyed.
 */
public final class ReturnValueException extends NdValueException
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The return value transmitted by the exception.
     */
    private Object returnValue;

    // Constructors ///////////////////////////////////////////////////////////

    /**
     ** Create a new return value exception with a return value.
     */
    public ReturnValueException(Object v)
    {
	super("return");
	returnValue = v;
    }

    // Return Value Display ///////////////////////////////////////////////////

    /**
     ** Get a human-readable string describing this exception.
     */
    public String toString()
    {
	return(new StringBuffer(String.valueOf(this.getName())).append(" ").append(returnValue).toString());
    }

    // Value Access ///////////////////////////////////////////////////////////

    /**
     ** Get the return value object.
     */
    public Object getReturnValue()
    {
	return(returnValue);
    }

    /**
     ** Get the return value, throwing it instead if it is a value exception.
     */
    public Object getValueOrThrow() throws NdValueException
    {
	if (returnValue instanceof NdValueException)
	    throw((NdValueException)returnValue);
	else
	    return(returnValue);
    }
}
