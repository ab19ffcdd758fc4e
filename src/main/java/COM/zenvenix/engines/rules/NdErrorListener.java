package COM.zenvenix.engines.rules;

import java.util.EventListener;

/**
 * An event handler interface which processes an error
 * which occurred in an Nd rule base.
 *
 * @see NdErrorEvent
 */
public interface NdErrorListener extends EventListener {
    /**
     * Process an error event. This method is
     * invoked when an error occurred in an associated Nd rule
     * base.
     *
     * @param event an event describing an error which occurred.
     */
    void errorEvent(NdErrorEvent event);
}
