package COM.zenvenix.engines.rules;

/**
 * This interface specifies the values for the format
 * code, the format name, and the formatting flags.
 */
public interface
ResourceFormat
{
    /**
    * Line format.
    */
    public static final int
	FORMAT_LINE  = 1;
	
    /**
    * Block format.
    */
    public static final int
	FORMAT_BLOCK = 2;
	
     /**
    * Flag to indicate if format supports 'read' access or not.
    */
    public static final int
	FLAG_READ    = 0x00000001;
	
    /**
    * Flag to indicate if format supports 'write' access or not.
    */
    public static final int
	FLAG_WRITE   = 0x00000002;

    /**
    * Get format code.
    * This should be one of the declared FORMAT values.
    * @return format code.
    */
    public int 
	getFormatCode();
   
    /**
    * Get format name.
    * @return format name.
    */
    public String 
	getFormatName();
	
    /**
    * Get flags for this format.
    * This should be an OR-ed combination of the declared FLAG values.
    * @return flags for this format
    */
    public int getFlags();
}
