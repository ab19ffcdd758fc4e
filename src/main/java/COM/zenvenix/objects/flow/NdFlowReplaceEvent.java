package COM.zenvenix.objects.flow;

/**
 * An undoable record of one flow replacing another in its owner. index is the owner slot: the flow
 * blocks always pass 0, and decision blocks pass the branch index.
 */
public class NdFlowReplaceEvent extends NdUndoableEvent {
    /**
     * Holds value of property oldFlow.
     */
    private NdFlow oldFlow;

    /**
     * Returns the old flow.
     * @return  the old flow.
     */
    public NdFlow getOldFlow() {
        return oldFlow;
    }

    /**
     * Holds value of property newFlow.
     */
    private NdFlow newFlow;

    /**
     * Returns the new flow.
     * @return  the new flow.
     */
    public NdFlow getNewFlow() {
        return newFlow;
    }

    /**
     * Holds value of property index.
     */
    private int index;

    /**
     * Gets the index.
     * @return  the index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Undoes this event.
     */
    public void undo() {
        // Undo and redo are mirror images: undo asks newFlow to give its place back to oldFlow,
        // and redo does the reverse.
        newFlow.replaceInOwner(oldFlow);
    }

    /**
     * Redoes this event.
     */
    public void redo() {
        oldFlow.replaceInOwner(newFlow);
    }

    /**
     * Tests whether this <code>NdFlowReplaceEvent</code> instance is
     * equal to the given object. Returns <code>true</code> if and only if
     * <code>obj</code> refers to an <code>NdFlowReplaceEvent</code>
     * instance whose source, old flow and new flow are equal to those of
     * this event, as compared by <code>NdFlowElement.nullSafeEquals</code>,
     * and whose index equals the index of this event.
     * @param obj   the given object.
     * @return  <code>true</code> if and only if this
     * <code>NdFlowReplaceEvent</code> instance is equal to the given
     * object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdFlowReplaceEvent) ) {
            return false;
        }

        NdFlowReplaceEvent e = (NdFlowReplaceEvent)obj;

        // The source and both flows are compared with NdFlowElement.nullSafeEquals, and the index
        // with ==. Events with the same flows but different slots are not equal.
        if (
            NdFlowElement.nullSafeEquals(getSource(), e.getSource()) &&
            NdFlowElement.nullSafeEquals(oldFlow, e.oldFlow) &&
            NdFlowElement.nullSafeEquals(newFlow, e.newFlow) &&
            index == e.index
        ) {
            return true;
        }

        return false;
    }

    /**
     * Returns the string representation of this
     * <code>NdFlowReplaceEvent</code> instance.
     * @return  the string representation of this
     * <code>NdFlowReplaceEvent</code> instance.
     */
    public String toString() {
        return "NdFlowReplaceEvent[source=" + getSource() + ", " +
               "oldFlow=" + oldFlow + ", " +
               "newFlow=" + newFlow + ", " +
               "index=" + index + "]";
    }

    /**
     * Constructs an <code>NdFlowReplaceEvent</code> instance using the
     * given source, old flow, new flow and index.
     * @param source    the source of this event.
     * @param oldFlow   the old flow being replaced.
     * @param newFlow   the new flow to replace the old flow.
     * @param index the index.
     */
    public NdFlowReplaceEvent(Object source, NdFlow oldFlow, NdFlow newFlow, int index) {
        // Both flows are kept by reference, so undo and redo act on the live objects.
        super(source);
        this.oldFlow = oldFlow;
        this.newFlow = newFlow;
        this.index = index;
    }

}
