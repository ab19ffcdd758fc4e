package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

/**
 ** This class represents a message from an NdRuleScript compiler.
 */
public final class CompilerMessage extends NdBaseObject implements ResourceFormat
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The file containing this message.
     */
    private RuleSource file;

    /**
     ** The line number containing this message.
     */
    private int line;

    /**
     ** The start column for this message.
     */
    private int startColumn;

    /**
     ** The end column for this message.
     */
    private int endColumn;

    /**
     ** The string message being associated with this object.
     */
    private String message;

    /**
     ** The severity of this message.
     */
    private int severity;

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Create a new compiler message.
     **
     ** @param file The file the message is received from.
     **
     ** @param line The line number the message is associated with.
     **
     ** @param startColumn The start column the message is associated with.
     **
     ** @param endColumn The end column the message is associated with.
     **
     ** @param message The compiler message.
     **
     ** @param severity The severity of the compiler message.
     */
    public CompilerMessage(RuleSource file, int line,
			   int startColumn, int endColumn,
			   String message, int severity)
    {
	this.file = file;
	this.line = line;
	this.startColumn = startColumn;
	this.endColumn = endColumn;
	this.message = message;
	this.severity = severity;
    }

    /**
     ** This is a utility constructor to make a given compiler message
     ** using a source span description.
     **
     ** @param range The range of source positions to associate with the message.
     **
     ** @param message The compiler message string.
     **
     ** @param severity The severity of the compiler message.
     */
    public CompilerMessage(FrameContext range, String message, int severity)
    {
	this(range.sourceField(), range.indexField(), range.startField(), range.endField(), message, severity);
    }

    // Display ////////////////////////////////////////////////////////////////

    /**
     ** Get a human-readable string describing the compiler message.
     */
    public String toString()
    {
	String kind;

	switch (severity)
	    {
	    case 1:
		kind = NdStrings.getString("Warning");
		break;

	    case 2:
		kind = NdStrings.getString("Error");
		break;

	    default:
		throw(NdBaseObject.internalError("Bad severity"));
	    }
	return(new StringBuffer(String.valueOf(file.toString())).append("(").append(line).append(") ").append(kind).append(": ").append(message).toString());
    }

    // Standard Accessors /////////////////////////////////////////////////////

    /**
     ** Get the resource format code of a compiler message, always equal to its severity.
     */
    public int getFormatCode()
    {
	return(severity);
    }

    /**
     ** Get the message text.
     */
    public String getFormatName()
    {
	return(message);
    }

    // Message Access /////////////////////////////////////////////////////////

    /**
     ** Get the file associated with this compiler message.
     */
    RuleSource getFile()
    {
	return(file);
    }

    /**
     ** Get the line associated with this compiler message.
     */
    int getLine()
    {
	return(line);
    }

    /**
     ** Get the source range associated with this message.
     */
    public FrameContext getRange()
    {
	return(new FrameContext(file, line, startColumn, endColumn));
    }

    // Resource Formatting ////////////////////////////////////////////////////

    /**
     ** Get resource formatting flags.  Always returns 1.
     */
    public int getFlags()
    {
	return(1);
    }
}
