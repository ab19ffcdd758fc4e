package COM.zenvenix.objects.flow;

/**
 * This class represents a subprocess block.
 */
public class NdSubprocessBlock extends NdBlock {
    /**
     * Holds the value of property subprocessData.
     */
    private TextElement subprocessData;

    /**
     * Returns the subprocess data.
     * @return  the subprocess data.
     */
    public TextElement getSubprocessData() {
        // Returns the stored reference, not a copy, so changes made through it affect this block
        // and its equality.
        return subprocessData;
    }

    /**
     * Applies the given visitor.
     * @param visitor   the <code>NdFlowVisitor</code> to apply.
     */
    public void accept(NdFlowVisitor visitor) {
        visitor.visitSubprocessBlock(this);
    }

    /**
     * Tests whether this subprocess block is equal to the given object.
     * Returns <code>true</code> if and only if <code>obj</code> refers to
     * an <code>NdSubprocessBlock</code> instance,
     * <code>super.contentsEquals(obj)</code> returns <code>true</code> and its
     * subprocess data equals that of this block, as compared by
     * <code>NdFlowElement.nullSafeEquals</code>.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this subprocess block is equal to the 
     * given object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdSubprocessBlock) ) {
            return false;
        }

        NdSubprocessBlock b = (NdSubprocessBlock)obj;

        // The superclass check runs first, so subprocessData is only compared when it passes.
        if (super.contentsEquals(b) && NdFlowElement.nullSafeEquals(subprocessData, b.subprocessData)) {
            return true;
        }

        return false;
    }

    /**
     * Constructs a <code>NdSubprocessBlock</code> using the given name and
     * subprocess data.
     * @param name  the name of this subprocess block.
     * @param subprocessData    the subprocess data of this subprocess block.
     */
    public NdSubprocessBlock(String name, TextElement subprocessData) {
        // Extends NdBlock directly, so unlike the flow blocks it owns no flow and registers no
        // owner.
        super(name);
        // Kept by reference: the caller's TextElement becomes part of this block.
        this.subprocessData = subprocessData;
    }

    /**
     * <code>subprocessCount</code> specifies how many subprocess blocks have
     * been created. It is used in generating the default name for a subprocess
     * block.
     */
    private static int subprocessCount = 0;

    /**
     * Constructs an instance of <code>NdSubprocessBlock</code>. The fields
     * <code>name</code> and <code>subprocessData</code> are set to their
     * default values.
     */
    public NdSubprocessBlock() {
        // The name is the "Subprocess" string plus a static counter starting at 1. The counter
        // advances only in this constructor.
        this(
            NdStrings.getString("Subprocess") + ++subprocessCount, new TextElement()
        );
    }

    /**
     * Returns a copy of this subprocess block. The copy is independent of
     * this subprocess block.
     * @return  a copy of this subprocess block.
     */
    public NdFlowElement copy() {
        // Only subprocessData is deep-copied; the name string is shared.
        NdBlock clone = new NdSubprocessBlock(
                        getName(), (TextElement)NdFlowElement.deepCopy(subprocessData)
                    );

        // The label is not a constructor argument, so it is copied after construction.
        clone.setLabel(getLabel());
        return clone;
    }

}
