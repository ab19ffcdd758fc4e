package COM.zenvenix.engines.rules;

/**
 ** This class represents an Error whose message is built from a code and encoded
 ** text.
 */
class CodedError extends Error
{
    // Constants //////////////////////////////////////////////////////////////

    /**
     ** Encoded message prefix used when the kind is 100.
     */
    private static char[] PREFIX_LOW = {};

    /**
     ** Encoded message suffix used when the kind is 100.
     */
    private static char[] SUFFIX_LOW = {};

    /**
     ** Encoded message prefix used for any other kind.
     */
    private static char[] PREFIX_HIGH = {};

    /**
     ** Encoded message suffix used for any other kind.
     */
    private static char[] SUFFIX_HIGH = {};

    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The error message of the coded error.
     */
    private String message;

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Create a new CodedError with a particular code.
     */
    CodedError(int flags, int code)
    {
	if (flags == 100)
	    message = new StringBuffer(xorChars(PREFIX_LOW)).append(code).append(xorChars(SUFFIX_LOW)).toString();
	else
	    message = new StringBuffer(xorChars(PREFIX_HIGH)).append(code).append(xorChars(SUFFIX_HIGH)).toString();
    }

    // Display ////////////////////////////////////////////////////////////////

    /**
     ** Get the message of this error.
     */
    public String getMessage()
    {
	return(message);
    }

    /**
     ** Get this error as a string, returning its message.
     */
    public String toString()
    {
	return(getMessage());
    }

    // Utilities //////////////////////////////////////////////////////////////

    /**
     ** Decode an array of characters into a string, XOR-ing characters alternately
     ** with 0xef and 0xbe.
     */
    private static String xorChars(char[] mask)
    {
	char[] work;

	work = new char[mask.length];
	for (int i=0; i<mask.length; i++)
	    work[i] = i%2 != 0 ? (char)(mask[i]^0xbe) : (char)(mask[i]^0xef);
	return(new String(work));
    }
}
