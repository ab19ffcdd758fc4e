package COM.zenvenix.objects.flow;

/**
 * An undoable event whose source is the edited block. undo and redo are no-ops, so undoing a block
 * edit changes nothing.
 */
public class NdBlockEditEvent extends NdUndoableEvent {
    /**
     * Returns the source of this event in the form of a block. If you
     * need to access the source in the form of its original type (a
     * subclass of <code>NdBlock</code>), cast it accordingly.
     * @return  the source of this event in the form of a block.
     */
    public NdBlock getBlock() {
        // The constructor accepts only an NdBlock as source, so the cast holds for the source
        // passed there.
        return (NdBlock)getSource();
    }

    /**
     * Holds value of property id.
     */
    private int editId;

    /**
     * Gets the ID of this event, that is, the ID of its type.
     * @return  the ID of this event, that is, the ID of its type.
     */
    public int getEditId() {
        // Meant to be ID_STRUCTURE (0) or ID_CONTENTS (1). The constructor stores any int
        // unchecked.
        return editId;
    }

    /**
     * ID of a structure edit, that is, an edit that affects the structure
     * of the block.
     */
    public static final int ID_STRUCTURE = 0;

    /**
     * ID of a contents edit, that is, an edit that affects neither the 
     * structure of the block nor the whole flow containing the block.
     */
    public static final int ID_CONTENTS = 1;

    /**
     * Holds value of property contentsEdit.
     */
    private boolean contentsEdit;

    /**
     * Tests whether this block edit event was created from a contents
     * edit.
     * @return  whether this block edit event was created from a contents
     * edit.
     */
    public boolean isContentsEdit() {
        // Set independently of editId. Nothing in this class keeps the flag and the ID consistent.
        return contentsEdit;
    }

    /**
     * Does nothing for a block edit.
     */
    public void undo() {
    }
    /**
     * Does nothing for a block edit.
     */
    public void redo() {
    }

    /**
     * Tests whether this block edit event is equal to the given object.
     * Returns <code>true</code> if and only if <code>obj</code> refers to
     * an <code>NdBlockEditEvent</code> instance whose block equals the
     * block of this event, as compared by
     * <code>NdFlowElement.nullSafeEquals</code>, and whose edit ID and
     * contents edit flag equal those of this event.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this <code>NdBlockEditEvent</code>
     * instance is equal to the given object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdBlockEditEvent) ) {
            return false;
        }

        NdBlockEditEvent e = (NdBlockEditEvent)obj;

        // Both the ID and the flag take part, so two edits of the same block with different kinds
        // are not equal.
        if (
            NdFlowElement.nullSafeEquals(getBlock(), e.getBlock()) &&
            editId == e.editId &&
            contentsEdit == e.contentsEdit
        ) {
            return true;
        }

        return false;
    }

    /**
     * Returns the string representation of this block edit event.
     * @return  the string representation of this block edit event.
     */
    public String toString() {
        return "NdBlockEditEvent[block=" + getBlock() + ", " +
               "ID=" + editId + ", " +
               "contentsEdit=" + contentsEdit + "]";
    }

    /**
     * Constructs a <code>NdBlockEditEvent</code> instance using the given
     * source, ID and the value of the flag <code>contentsEdit</code>.
     * @param source    the source of this event.
     * @param id    the edit ID of this event.
     * @param contentsEdit  the edit type, that is, contents or structure.
     */
    public NdBlockEditEvent(NdBlock source, int id, boolean contentsEdit) {
        super(source);
        // id is stored as given, with no range check.
        this.editId = id;
        this.contentsEdit = contentsEdit;
    }

}
