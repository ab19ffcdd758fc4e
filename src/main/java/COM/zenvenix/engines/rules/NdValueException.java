package COM.zenvenix.engines.rules;

/**
 * Base class for exceptions that describe the status of a value.
 */
public abstract class NdValueException extends Exception 
{
	
	private String text;
 
    /**
     * Indicates that a value is known.
     */
	public static final NdValueException KNOWN = new ValueException("known");

    /**
     * Indicates that a value is unknown.
     */
    public static final NdValueException UNKNOWN = new ValueException("unknown");

    /**
     * Indicates that a value is available.
     */
	public static final NdValueException AVAILABLE = new ValueException("available");

    /**
     * Indicates that a value is unavailable.
     */
	public static final NdUnavailableValueException UNAVAILABLE = new NdUnavailableValueException("unavailable");
    
	/**
	 * The only instance of the private MissingValue class.
	 */
	public static final NdValueException MISSING_VALUE = new MissingValue();
    
    /**
     * These strings match the texts given to the shared instances above; keep them in step.
     */
    public static final String availableStr = "available";
	public static final String unavailableStr = "unavailable";
    public static final String knownStr = "known";
    public static final String unknownStr = "unknown";
    public static final String missingValueStr = "missing value";
	
	public
	NdValueException(String text)
	{
		this.text = text;
	}
	
	String
	getText()
	{
		return text;
	}
	
	/**
	 * Same as the text given at construction.
	 */
	public String
	getName()
	{
		return text;
	}
	
	private static class MissingValue extends NdValueException
	{
		MissingValue()
		{
			super(missingValueStr);
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String 
		toString() 
		{
			return getText();
		}
	
	}
}
