package COM.zenvenix.engines.rules;

/**
 * An interface which defines the callback methods for obtaining
 * values during execution and for the <code>print</code>
 * function.
 * 
 * @see NdRuleAgent
 */
public interface NdExecutionHandlers {
    /**
     * Prints a message. The text passed in
     * may contain new lines and other various ASCII symbols.
     *
     * @param message a message to print.
     */
    public void print(String message);

    /**
     * Puts a prompt message to a user,
     * collecting a Boolean value from a user and returning it.
     * @param prompt a prompt message.
     *
     * @throws NdValueException if something happened.
     */
    public boolean promptBoolean(String prompt) throws NdValueException;

    /**
     * Puts a prompt message to a user,
     * collecting an enumeration item from a user and returning it.
     * @param values the names of the enumeration items.
     * @param prompt a prompt message.
     *
     * @throws NdValueException if something happened.
     */
    public String promptEnumerationItem(String values[], String prompt) throws NdValueException;
    
    /**
     * Puts a prompt message to a user,
     * collecting an Integer value from a user and returning it.
     * @param prompt a prompt message.
     *
     * @throws NdValueException if something happened.
     */
    public long promptInteger(String prompt) throws NdValueException;
    
    /**
     * Puts a prompt message to a user,
     * collecting a Real value from a user and returning it.
     * @param prompt a prompt message.
     *
     * @throws NdValueException if something happened.
     */
    public double promptReal(String prompt) throws NdValueException;
    
    /**
     * Puts a prompt message to a user,
     * collecting a String value from a user and returning it.
     * @param prompt a prompt message.
     *
     * @throws NdValueException if something happened.
     */
    public String promptString(String prompt) throws NdValueException;
    
    /**
     * Puts a prompt message to a user,
     * collecting an object from a user and returning it to the caller.
     *
     * @param type the type of the object.
     * @param prompt a prompt message.
     * @throws NdValueException if something happened.
     */
    public NdObject promptObject(NdType type, String prompt) throws NdValueException;
    
}
