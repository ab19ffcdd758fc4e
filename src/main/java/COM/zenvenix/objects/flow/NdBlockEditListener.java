package COM.zenvenix.objects.flow;

import java.util.EventListener;

/**
 * This interface defines a handler for events from a block editor.
 *
 * @see     NdBlockEditEvent
 * @see     NdFlowEvents
 */
public interface NdBlockEditListener extends EventListener {

    /**
     * Handles a request to edit a block.
     *
     * @param  event            the event to handle
     */
    public void onBlockEditRequested(NdBlockEditEvent event);

    /**
     * Handles a completed block edit.
     *
     * @param  event            the event to handle
     */
    public void onBlockEdited(NdBlockEditEvent event);

}
