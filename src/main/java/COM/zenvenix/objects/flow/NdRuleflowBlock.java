package COM.zenvenix.objects.flow;

import java.util.Vector;

/**
 * This class represents an ruleflow block. A ruleflow contains zero or
 * more elements and a group name which can be <code>null</code>.
 */
public class NdRuleflowBlock extends NdFlowBlock {
    /**
     * Holds the value of property group.
     */
    private String group;

    /**
     * Returns the group name.
     * @return the group name.
     */
    public String getGroup() {
        // May be null. The four-argument constructor and the default constructor set it to null.
        return group;
    }

    /**
     * Holds the value of property elements.
     */
    private Vector elements;

    /**
     * Returns the elements of this ruleflow block.
     * @return the elements of this ruleflow block.
     */
    public Vector getElements() {
        // Shallow copy: entries are shared with this block.
        return (Vector)elements.clone();
    }

    /**
     * Holds the value of property inputs.
     */
    private Vector inputs;

    /**
     * Returns the inputs of this ruleflow block.
     * @return the inputs of this ruleflow block.
     */
    public Vector getInputs() {
        // Shallow copy: entries are shared with this block.
        return (Vector)inputs.clone();
    }

    /**
     * Sets the group name.
     * @param group the group name.
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * Applies the given visitor.
     * @param visitor   the <code>NdFlowVisitor</code> to apply.
     */
    public void accept(NdFlowVisitor visitor) {
        visitor.visitRuleflowBlock(this);
    }

    /**
     * Tests whether this ruleflow block is equal to the given object.
     * Returns <code>true</code> if and only if <code>obj</code> refers to
     * an <code>NdRuleflowBlock</code> instance whose group, elements and
     * inputs are equal to those of this ruleflow block, as compared by
     * <code>NdFlowElement.nullSafeEquals</code>, and
     * <code>super.contentsEquals(obj)</code> returns <code>true</code>.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this ruleflow block is equal to the given
     * object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdRuleflowBlock) ) {
            return false;
        }

        NdRuleflowBlock b = (NdRuleflowBlock)obj;

        if (
            NdFlowElement.nullSafeEquals(group, b.group) &&
            NdFlowElement.nullSafeEquals(elements, b.elements) &&
            NdFlowElement.nullSafeEquals(inputs, b.inputs) &&
            super.contentsEquals(b)
        ) {
            return true;
        }

        return false;
    }

    /**
     * Constructs an <code>NdRuleflowBlock</code> using the given name,
     * ruleflow, elements, inputs and group.
     * @param name  the name of the ruleflow block.
     * @param ruleflow  the ruleflow of the ruleflow block.
     * @param elements  the elements of the ruleflow block.
     * @param inputs    the inputs of the ruleflow block.
     * @param group the group name of the ruleflow block.
     */
    public NdRuleflowBlock(
        String name, NdFlow ruleflow, Vector elements, Vector inputs,
        String group
    ) {
        super(name, ruleflow);
        // The loop below walks this clone. Each entry must be a BlockElement, or the cast
        // throws ClassCastException once the flow has already been attached by super.
        this.elements = (Vector)elements.clone();

        // Each element is told which block it belongs to.
        for (int i = 0; i < this.elements.size(); i++) {
            ((BlockElement)this.elements.elementAt(i)).setBlock(this);
        }

        this.inputs = (Vector)inputs.clone();
        // group is assigned last, and null is accepted.
        this.group = group;
    }

    /**
     * Constructs an <code>NdRuleflowBlock</code> using the given name,
     * ruleflow, elements and inputs. The <code>group</code> is set to
     * <code>null</code>.
     * @param name  the name of the ruleflow block.
     * @param ruleflow  the ruleflow of the ruleflow block.
     * @param elements  the elements of the ruleflow block.
     * @param inputs    the inputs of the ruleflow block.
     */
    public NdRuleflowBlock(String name, NdFlow ruleflow, Vector elements, Vector inputs) {
        // Passes null as the group, so contentsEquals compares the group as null.
        this(name, ruleflow, elements, inputs, null);
    }

    /**
     * <code>ruleflowCount</code> specifies how many ruleflow blocks have
     * been created. It is used in generating the default name for a
     * ruleflow block.
     */
    private static int ruleflowCount = 0;

    /**
     * Constructs an <code>NdRuleflowBlock</code> instance. The
     * <code>name</code>, <code>flow</code>, <code>elements</code> and
     * <code>inputs</code> fields are set to their default values.
     */
    public NdRuleflowBlock() {
        // The name is the "Ruleflow" string plus a static counter that starts at 1, so the second
        // default block gets suffix 2. The counter advances only here and is never reset. The
        // group stays null.
        this(NdStrings.getString("Ruleflow") + ++ruleflowCount, new NdFlow(), new Vector(), new Vector());
    }

    /**
     * Returns a copy of this ruleflow block. The copy is independent of
     * this ruleflow block.
     * @return  a copy of this ruleflow block.
     */
    public NdFlowElement copy() {
        // The group string is shared. The flow and both vectors are deep-copied, and the
        // constructor re-runs setBlock on the copied elements.
        NdBlock clone = new NdRuleflowBlock(
                        getName(), (NdFlow)NdFlowElement.deepCopy(getFlow2()),
                        (Vector)NdFlowElement.deepCopy(elements), (Vector)NdFlowElement.deepCopy(inputs),
                        group
                    );

        // The label is not a constructor argument, so it is copied separately.
        clone.setLabel(getLabel());
        return clone;
    }

}
