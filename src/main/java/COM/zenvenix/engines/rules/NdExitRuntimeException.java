package COM.zenvenix.engines.rules;

/** Runtime exception signalling an exit.
 */
public class NdExitRuntimeException extends RuntimeException {
    /** Creates a new instance of NdExitRuntimeException without detail message.
     */
    NdExitRuntimeException() {
    }
    
    
    /** Constructs an instance of NdExitRuntimeException with the specified detail message.
     * @param msg the detail message.
     */
    NdExitRuntimeException(String msg) {
        // Unchecked, unlike NdExitException. The constructors are package-private, so only this
        // package creates it.
        super(msg);
    }
}
