package COM.zenvenix.objects.flow;

import java.util.Vector;

/**
 * A flow block that also holds elements, inputs, outputs and a loop condition. Every entry of
 * elements must be a BlockElement, because the constructor casts each one.
 */
public class NdLoopBlock extends NdFlowBlock {
    /**
     * Holds value of property elements.
     */
    private Vector elements;

    /**
     * Gets the elements of this loop block.
     * @return  the elements of this loop block.
     */
    public Vector getElements() {
        // Shallow copy: the vector is new, but its entries are shared with this block.
        return (Vector)elements.clone();
    }

    /**
     * Holds value of property inputs.
     */
    private Vector inputs;

    /**
     * Gets the inputs of this loop block instance.
     * @return  the inputs of this loop block instance.
     */
    public Vector getInputs() {
        return (Vector)inputs.clone();
    }

    /**
     * Holds value of property loopCondition.
     */
    private String loopCondition;

    /**
     * Gets the loop condition of this loop block.
     * @return  the loop condition of this loop block.
     */
    public String getLoopCondition() {
        return loopCondition;
    }

    /**
     * Holds value of property outputs.
     */
    private Vector outputs;

    /**
     * Gets the outputs of this loop block.
     * @return  the outputs of this loop block.
     */
    public Vector getOutputs() {
        return (Vector)outputs.clone();
    }

    /**
     * Applies the given visitor.
     * @param visitor   the <code>NdFlowVisitor</code> to apply.
     */
    public void accept(NdFlowVisitor visitor) {
        visitor.visitLoopBlock(this);
    }

    /**
     * Tests whether this loop block is equal to the given object. Returns
     * <code>true</code> if and only if <code>obj</code> refers to an
     * <code>NdLoopBlock</code> instance whose loop condition, elements,
     * inputs and outputs are equal to those of this loop block, as compared
     * by <code>NdFlowElement.nullSafeEquals</code>, and
     * <code>super.contentsEquals(obj)</code> returns <code>true</code>.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this loop block is equal to the given
     * object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdLoopBlock) ) {
            return false;
        }

        NdLoopBlock m = (NdLoopBlock)obj;

        if (
            NdFlowElement.nullSafeEquals(loopCondition, m.loopCondition) &&
            NdFlowElement.nullSafeEquals(elements, m.elements) &&
            NdFlowElement.nullSafeEquals(inputs, m.inputs) &&
            NdFlowElement.nullSafeEquals(outputs, m.outputs) &&
            super.contentsEquals(m)
        ) {
            return true;
        }

        return false;
    }

    /**
     * Creates a <code>NdLoopBlock</code> instance having the given name,
     * flow, elements, inputs, loop condition and outputs.
     * @param name  the name of this loop block.
     * @param flow  the flow of this loop block.
     * @param elements  the elements of this loop block.
     * @param inputs    the inputs of this loop block.
     * @param loopCondition the loop condition of this loop block.
     * @param outputs   the outputs of this loop block.
     */
    public NdLoopBlock(
        String name, NdFlow flow, Vector elements, Vector inputs,
        String loopCondition, Vector outputs
    ) {
        // The super constructor attaches the flow before any field of this class is assigned. Code
        // that runs from it therefore sees elements, inputs and outputs as null.
        super(name, flow);
        // The loop below walks this clone, so each element is pointed at this block. A
        // non-BlockElement entry throws ClassCastException after the flow has already been
        // attached.
        this.elements = (Vector)elements.clone();

        // Each element is told which block it belongs to.
        for (int i = 0; i < this.elements.size(); i++) {
            ((BlockElement)this.elements.elementAt(i)).setBlock(this);
        }

        this.inputs = (Vector)inputs.clone();
        this.loopCondition = loopCondition;
        this.outputs = (Vector)outputs.clone();
    }

    /**
     * <code>loopCount</code> specifies how many loop blocks have been created.
     * It is used in generating the default name for a loop block.
     */
    private static int loopCount = 0;

    /**
     * Constructs an instance of <code>NdLoopBlock</code> using generated
     * default values for the fields <code>name</code>, <code>flow</code>,
     * <code>elements</code>, <code>inputs</code>, <code>loopCondition</code>,
     * and <code>outputs</code>.
     */
    public NdLoopBlock() {
        // Pre-increment numbers default names from 1: the third default loop gets the "Loop"
        // string followed by 3. The counter is static, unsynchronized and never reset, and it
        // advances only here. The default condition is "false".
        this(
            NdStrings.getString("Loop") + ++loopCount, new NdFlow(), new Vector(),
            new Vector(), "false", new Vector()
        );
    }

    /**
     * Returns a copy of this loop block. The copy is independent of this
     * loop block.
     * @return  a copy of this loop block.
     */
    public NdFlowElement copy() {
        // The flow and all three vectors are deep-copied. The constructor then calls setBlock on
        // the elements returned by deepCopy.
        NdBlock clone = new NdLoopBlock(
            getName(), (NdFlow)NdFlowElement.deepCopy(getFlow2()),
            (Vector)NdFlowElement.deepCopy(elements), (Vector)NdFlowElement.deepCopy(inputs),
            loopCondition, (Vector)NdFlowElement.deepCopy(outputs)
        );

        // The constructor takes no label, so without this line the copy would not carry this
        // block's label.
        clone.setLabel(getLabel());
        return clone;
    }

}
