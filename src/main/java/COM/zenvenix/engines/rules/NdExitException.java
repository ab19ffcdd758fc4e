package COM.zenvenix.engines.rules;

/** Exception signalling an exit.
 */
public class NdExitException extends Exception {
    /** Creates a new instance of NdExitException without detail message.
     */
    public NdExitException() {
    }
    
    
    /** Constructs an instance of NdExitException with the specified detail message.
     * @param msg the detail message.
     */
    public NdExitException(String msg) {
        // The message goes unchanged to Exception and comes back from getMessage.
        super(msg);
    }
}
