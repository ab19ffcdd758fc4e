package COM.zenvenix.engines.rules;

import java.util.EventListener;

/**
 * An event handler interface for processing property accesses and
 * method invocations in objects from external classes.
 *
 * @see NdExternalAccessEvent
 */
public interface NdExternalAccessListener extends EventListener {
    /**
     * Process an external access event.
     *
     * @param event a description of the external access event.
     */
    void onExternalAccess(NdExternalAccessEvent event);
}
