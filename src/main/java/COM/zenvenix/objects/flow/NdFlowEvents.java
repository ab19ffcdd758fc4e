package COM.zenvenix.objects.flow;

import java.util.Vector;

/**
 * This class manages block edit events and flow change events.
 * <P>
 * It maintains a list of listeners and has methods for notifying the
 * listeners when events are reported. Most of the methods are thread-safe.
 *
 * @see     NdFlowListener
 * @see     NdBlockReplaceEvent
 * @see     NdFlowReplaceEvent
 * @see     NdBlockEditListener
 * @see     NdBlockEditEvent
 */
public class NdFlowEvents {

    //---- Fields ------------------------------------------------------------

    // Flow editing event listeners.
    private static Vector flowListeners = new Vector();

    //---- Flow editing notifications ----------------------------------------

    /**
     * Adds a listener for flow editing events.
     *
     * @param  t                the event listener
     */
    public static synchronized void addFlowListener(NdFlowListener t) {
        // Duplicates are not checked, so a listener added twice is notified twice per event.
        flowListeners.addElement(t);
    }

    /**
     * Removes a listener for flow editing events.
     *
     * @param  t                the event listener
     */
    public static synchronized void removeFlowListener(NdFlowListener t) {
        // Removes only the first occurrence and does nothing if the listener is absent.
        flowListeners.removeElement(t);
    }

    /*
     * Copies the list of flow editing event listeners.
     *
     * @return                  an array of flow editing event listeners
     */

    private static synchronized NdFlowListener[] copyFlowListeners() {
        // The snapshot is taken under the class lock, so listeners may add or remove listeners
        // while events are dispatched outside the lock.
        NdFlowListener[] ts = new NdFlowListener[flowListeners.size()];
        flowListeners.copyInto(ts);
        return ts;
    }

    /**
     * Notifies flow editing event listeners of a change in a block.
     *
     * @param  bm               the event describing the change
     * @see    #fireFlowReplaced
     */
    public static void fireBlockReplaced(NdBlockReplaceEvent bm) {
        // Works on a snapshot: a listener added during dispatch misses this event, and one removed
        // during dispatch still receives it.
        NdFlowListener[] ts = copyFlowListeners();
        for (int i = 0; i < ts.length; i++) {
            // An exception thrown by a listener stops delivery to the listeners after it.
            ts[i].onBlockReplaced(bm);
        }
    }

    /**
     * Notifies flow editing event listeners of a replacement flow.
     *
     * @param  lyd              the event describing the change
     * @see    #fireBlockReplaced
     */
    public static void fireFlowReplaced(NdFlowReplaceEvent lyd) {
        NdFlowListener[] ts = copyFlowListeners();
        for (int i = 0; i < ts.length; i++) {
            ts[i].onFlowReplaced(lyd);
        }
    }

    //---- Block editing notifications ---------------------------------------

    // Block editing event listeners.
    private static Vector blockEditListeners = new Vector();

    /**
     * Adds a listener for block editing events.
     *
     * @param  oy               the event listener
     */
    public static synchronized void addBlockEditListener(NdBlockEditListener oy) {
        blockEditListeners.addElement(oy);
    }

    /**
     * Removes a listener for block editing events.
     *
     * @param  oy               the event listener
     */
    public static synchronized void removeBlockEditListener(NdBlockEditListener oy) {
        blockEditListeners.removeElement(oy);
    }

    /*
     * Copies the list of block editing event listeners.
     *
     * @return                  an array of block editing event listeners
     */

    private static synchronized NdBlockEditListener[] copyBlockEditListeners() {
        // The array is filled under the same lock as add and remove, so its size always matches
        // the vector's contents.
        NdBlockEditListener[] oys = new NdBlockEditListener[blockEditListeners.size()];
        blockEditListeners.copyInto(oys);
        return oys;
    }

    /**
     * Notifies block editing event listeners of a block editing event.
     *
     * @param  d                the event creating the change
     */
    public static void fireBlockEdit(NdBlockEditEvent d) {
        // The listener lists are static, so every listener in the JVM receives every event until
        // it is removed.
        NdBlockEditListener[] oys = copyBlockEditListeners();

        // Dispatch depending on type of event
        switch (d.getEditId()) {
            case 0:     // edit requested
                for (int i = 0; i < oys.length; i++)
                    oys[i].onBlockEditRequested(d);
                break;
            case 1:     // edited
                for (int i = 0; i < oys.length; i++)
                    oys[i].onBlockEdited(d);
                break;
        }
    }

}
