package COM.zenvenix.objects.flow;

/**
 * This class represents a replacement of one block with another block.
 * <P>
 * The index is meant to specify an index where the block was. The
 * correspondence, if any, is dependent on the source of the event.
 *
 * @see     NdFlowListener
 * @see     NdFlowReplaceEvent
 */
public class NdBlockReplaceEvent extends NdUndoableEvent {

    //---- Fields ------------------------------------------------------------

    private NdBlock oldBlock;
    private NdBlock newBlock;
    private int index;

    //---- Accessors ---------------------------------------------------------

    /**
     * Returns the block that was replaced.
     *
     * @return                  the old block
     */
    public NdBlock getOldBlock() {
        return oldBlock;
    }

    /**
     * Returns the block that replaced the old one.
     *
     * @return                  the new block
     */
    public NdBlock getNewBlock() {
        return newBlock;
    }

    /**
     * Returns the index of the old block.
     *
     * @return                  the index
     */
    public int getIndex() {
        return index;
    }

    //---- Undo/redo ---------------------------------------------------------

    /*
     * See description under NdUndoableEvent
     */
    public void undo() {
        // Undo puts the old block back through the new one's replaceWith, so newBlock must not be
        // null; the index is not used.
        newBlock.replaceWith(oldBlock);
    }

    /*
     * See description under NdUndoableEvent
     */
    public void redo() {
        // Redo is the mirror of undo and needs a non-null oldBlock.
        oldBlock.replaceWith(newBlock);
    }

    //---- Equality tests ----------------------------------------------------

    /*
     * Compares source, blocks and index with those of another replace event.
     */
    public boolean isSameEvent(Object obj) {
        if (! (obj instanceof NdBlockReplaceEvent)) return false;

        NdBlockReplaceEvent bm = (NdBlockReplaceEvent)obj;
        // The source takes part, so the same replacement reported by two sources is two different
        // events.
        if (NdFlowElement.nullSafeEquals(this.getSource(), bm.getSource()) && 
            NdFlowElement.nullSafeEquals(this.oldBlock, bm.oldBlock) &&
            NdFlowElement.nullSafeEquals(this.newBlock, bm.newBlock) &&
            this.index == bm.index)
            return true;

        return false;
    }

    //---- Presentation ------------------------------------------------------

    /*
     * Presents this event in a human-readable format.
     */
    public String toString() {
        // The blocks are printed through their own toString, and a null block prints as "null".
        return "NdBlockReplaceEvent[source=" + getSource() + ", " +
               "oldBlock="+oldBlock+", "+"newBlock="+newBlock+", "+
               "index="+index+"]";
    }

    //---- Construction ------------------------------------------------------

    /**
     * Creates an instance with the given values.   
     *
     * @param  source           the source of the event
     * @param  oldBlock             the old block
     * @param  newBlock             the new block
     * @param  index            index of the old block
     */
    public NdBlockReplaceEvent(Object source,
                               NdBlock oldBlock,
                               NdBlock newBlock, int index) {
        super(source);
        this.oldBlock = oldBlock;
        this.newBlock = newBlock;
        // The index is only stored; no method here checks it or uses it.
        this.index = index;
    }

}
