package COM.zenvenix.objects.flow;

import java.util.EventObject;

/**
 * This abstract class defines events that contain unambigous undo and redo
 * actions.
 * <P>
 * It is an abstract class, and derived classes must implement the
 * {@link #undo undo} and {@link #redo redo} methods.
 *
 * @see     NdBlockReplaceEvent
 * @see     NdFlowReplaceEvent
 */
public abstract class NdUndoableEvent extends EventObject {

    //---- Undo/redo ---------------------------------------------------------

    /**
     * Undoes the change reported in the event.
     *
     */
    public abstract void undo();

    /**
     * Redoes the change (again) that was reported in the event.
     *
     */
    public abstract void redo();

    //---- Construction ------------------------------------------------------

    /**
     * Creates an instance with the given source.
     *
     * @param  source           the source of the event
     */
    public NdUndoableEvent(Object source) {
        // EventObject rejects a null source with an IllegalArgumentException, so every undoable
        // event needs a source.
        super(source);
    }

}
