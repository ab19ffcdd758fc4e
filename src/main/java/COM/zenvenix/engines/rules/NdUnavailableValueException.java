/*
 * Marks a value as unavailable. The status text passed to the superclass is fixed, while an
 * optional message is kept separately and replaces that text in toString.
 */
package COM.zenvenix.engines.rules;

/**
 * Signals that a value is unavailable.
 */
public class NdUnavailableValueException extends NdValueException
{
    private String message;
    
    public static final String unavailableStr = "unavailable";
    
    public NdUnavailableValueException(String message) 
    {
    	super(unavailableStr);
        this.message = message;
    }
    
    public String 
    toString()
    {
    	// With no message, the fixed status text is printed instead.
    	if (message == null)
    		return getText();
    	return message;
    }
    
	public FrameContext 
	getSourcePosition()
	{
		return null;
	}
	
	final String
	getMessageText()
	{
		return message;
	}
}
