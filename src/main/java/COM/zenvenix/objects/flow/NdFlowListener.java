package COM.zenvenix.objects.flow;

import java.util.EventListener;

/**
 * Callback interface for the two replace notifications, one for blocks and one for flows.
 */
public interface NdFlowListener extends EventListener {
    /**
     * Invoked when a block is replaced.
     * @param e the event object describing the block replace that has
     * occurred.
     */
    void onBlockReplaced(NdBlockReplaceEvent e);

    /**
     * Invoked when a flow is replaced.
     * @param e the event object describing the flow replace that has
     * occurred.
     */
    void onFlowReplaced(NdFlowReplaceEvent e);

}
