package COM.zenvenix.objects.flow;

import java.util.Vector;

/**
 * <code>NdAbstractDecisionBlock</code> extends <code>NdBlock</code> to
 * add appropriate methods for decision blocks.
 */
public abstract class NdAbstractDecisionBlock extends NdBlock {
    /**
     * Holds the value of property flows.
     */
    private Vector flows;

    /**
     * Gets the flow corresponding to the given zero-based integer index.
     * @param   i   zero-based integer index specifying the flow.
     * @return  the flow corresponding to the given integer index.
     */
    public NdFlow getFlow(int i) {
        // An out-of-range index returns null instead of throwing. setFlow relies on this to detect
        // bad indices.
        if (i >= 0 && i < flows.size()) {
            return (NdFlow)flows.elementAt(i);
        }

        return null; // Index out of bounds, return null.
    }

    /**
     * Sets the flow corresponding to the given zero-based integer index.
     * An <code>NdFlowReplaceEvent</code> is fired.
     * @param   flow    the flow corresponding to the given zero-based integer 
     * index.
     * @param   i   zero-based integer index corresponding to the flow to be set.
     * @throws  java.lang.IndexOutOfBoundsException if the integer index is
     * out of bounds.
     */
    public void setFlow(NdFlow flow, int i) {
        // The null from getFlow doubles as the bounds check, so a slot that stores null also
        // causes this to throw.
        NdFlow oldFlow = getFlow(i);

        if (oldFlow == null) {
            throw (new IndexOutOfBoundsException());
        }

        // flow must not be null, or setOwner below throws after the slot has already been
        // overwritten.
        flows.setElementAt(flow, i);
        // The owner index is kept equal to the vector position; replaceFlow depends on this.
        flow.setOwner(this, i);
        flow.adoptBlocks();
        NdFlowEvents.fireFlowReplaced(new NdFlowReplaceEvent(this, oldFlow, flow, i));
    }

    /**
     * Gets the flows of this abstract decision block.
     * @return  the flows of this abstract decision block.
     */
    public Vector getFlows() {
        // Shallow copy: the flows themselves are shared with this block.
        return (Vector)flows.clone();
    }

    /**
     * Gets the total number of flows of this abstract decision block.
     * @return  the total number of flows of this abstract decision block.
     */
    public int getFlowCount() {
        return flows.size();
    }

    /**
     * Gets the condition corresponding to the given zero-based integer index.
     * @param   i   zero-based integer index specifying the condition.
     * @return  the condition corresponding to the given integer index.
     */
    public String getCondition(int i) {
        // Out of range returns null. The conditions vector is separate from flows, and its size is
        // never checked against the flow count.
        if (i >= 0 && i < conditions.size()) {
            return (String)conditions.elementAt(i);
        }

        return null; // Index out of bounds, return null.
    }

    /**
     * Holds the value of property conditions.
     */
    private Vector conditions;

    /**
     * Gets the conditions of this abstract decision block.
     * @return  the conditions of this abstract decision block.
     */
    public Vector getConditions() {
        return (Vector)conditions.clone();
    }

    /**
     * Holds the value of property defaultCondition.
     */
    private String defaultCondition;

    /**
     * Returns the default condition of this conditional block.
     * @return  the default condition of this conditional block.
     */
    public String getDefaultCondition() {
        return defaultCondition;
    }

    /**
     * Holds the value of property dataType.
     */
    private String dataType;

    /**
     * Returns the data type used in evaluating the conditions.
     * @return  the data type used in evaluating the conditions.
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * Makes this block the owner of each of its flows, at the flow's index.
     */
    public void onAttach() {
        // Each flow's owner index equals its position. getFlow is null only if a null was stored
        // in that slot.
        for (int i = 0; i < getFlowCount(); i++) {
            getFlow(i).setOwner(this, i);
        }
    }

    /**
     * Replaces <code>oldFlow</code> with <code>newFlow</code>. The flow to
     * replace <code>oldFlow</code> is placed at <code>oldFlow</code>'s
     * owner index.
     * @param oldFlow   the flow being replaced.
     * @param newFlow   the flow replacing <code>oldFlow</code>.
     */
    public void replaceFlow(NdFlow oldFlow, NdFlow newFlow) {
        // The slot comes from oldFlow's owner index. Whatever flow currently sits in that slot is
        // the one replaced and reported as old.
        setFlow(newFlow, oldFlow.getOwnerIndex());
    }

    /**
     * Tests whether this abstract decision block is equal to the given
     * object. Returns <code>true</code> if and only if <code>obj</code>
     * refers to an <code>NdAbstractDecisionBlock</code> instance,
     * <code>super.contentsEquals(obj)</code> returns <code>true</code> and its
     * default condition, conditions and flows are equal to those of this
     * block, as compared by <code>NdFlowElement.nullSafeEquals</code>.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this abstract decision block is equal to 
     * the given object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdAbstractDecisionBlock) ) {
            return false;
        }

        NdAbstractDecisionBlock s = (NdAbstractDecisionBlock)obj;

        // dataType is not compared, so blocks that differ only in data type are equal.
        if (
            super.contentsEquals(s) &&
            NdFlowElement.nullSafeEquals(defaultCondition, s.defaultCondition) &&
            NdFlowElement.nullSafeEquals(conditions, s.conditions) &&
            NdFlowElement.nullSafeEquals(flows, s.flows)
        ) {
            return true;
        }

        return false;
    }

    /**
     * Constructs a <code>NdAbstractDecisionBlock</code> using the given name,
     * flows, conditions, default condition and data type.
     * @param name  the name of the abstract decision block.
     * @param flows the flows of the abstract decision block.
     * @param conditions    the conditions of the abstract decision block.
     * @param defaultCondition  the default condition of the abstract decision 
     * block.
     * @param dataType  the data type used in evaluating the conditions.
     */
    public NdAbstractDecisionBlock(
        String name, Vector flows, Vector conditions, String defaultCondition,
        String dataType
    ) {
        super(name);
        // Flows are attached before the conditions are assigned; onAttach reads only flows. flows
        // and conditions must not be null.
        this.flows = (Vector)flows.clone();
        onAttach ();
        this.conditions = (Vector)conditions.clone();
        this.defaultCondition = defaultCondition;
        this.dataType = dataType;
    }

    /**
     * <code>decisionCount</code> specifies how many abstract decision blocks  
     * have been created. It is used in generating the default name for an
     * abstract decision block.
     */
    private static int decisionCount = 0;

    /**
     * Constructs a <code>NdAbstractDecisionBlock</code> instance using default
     * values for the fields <code>name</code>, <code>flows</code>, 
     * <code>conditions</code>, <code>defaultCondition</code> and
     * <code>dataType</code>.
     * @param flowCount the number of flows to use by default.
     */
    public NdAbstractDecisionBlock(int flowCount) {
        // For flowCount 2 this builds two flows from a fresh NdFlow, two "true" conditions, the
        // default condition "true" and the data type "boolean". The name is the "Decision" string
        // plus a static counter starting at 1.
        this(
            NdStrings.getString("Decision") + ++decisionCount,
            NdFlowElement.copyElements(new NdFlow(), flowCount), NdFlowElement.repeatValue ("true",
            flowCount), "true", "boolean"
        );
    }

    /**
     * Constructs a <code>NdAbstractDecisionBlock</code> instance using default
     * values for all the fields. The default number of flows is 2.
     */
    public NdAbstractDecisionBlock() {
        // A default decision block has two branches.
        this(2);
    }

    /**
     * Subclass responsibility: Returns a copy of this abstract decision block.
     * @return  a copy of this abstract decision block.
     */
    public abstract NdFlowElement copy();
}
