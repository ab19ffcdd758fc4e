package COM.zenvenix.objects.flow;

/**
 * This is an abstract base class of all flow block classes. A flow
 * block is a block that owns a flow.
 */
public abstract class NdFlowBlock extends NdBlock {
    /**
     * Holds value of property flow.
     */
    private NdFlow flow2;

    /**
     * Returns the flow of this flow block.
     * @return  the flow of this flow block.
     */
    public NdFlow getFlow2() {
        // Returns the stored flow by reference.
        return flow2;
    }

    /**
     * Sets the flow of this flow block. An 
     * <code>NdFlowReplaceEvent</code> is fired.
     * @param flow  the flow of this flow block.
     */
    public void setFlow(NdFlow flow) {
        // The previous flow is captured before the overwrite so the event can report it and undo
        // can restore it.
        NdFlow oldFlow = this.flow2;
        this.flow2 = flow;
        // flow must not be null. By this point flow2 has already been replaced, so a
        // NullPointerException here leaves the new value stored.
        this.flow2.setOwner(this, 0);
        // Owner first, then adoptBlocks, then the event, so listeners see a fully attached flow. A
        // flow block uses only slot 0.
        flow.adoptBlocks();
        NdFlowEvents.fireFlowReplaced(new NdFlowReplaceEvent(this, oldFlow, flow, 0));
    }

    /**
     * Makes this block the owner of its flow.
     */
    public void onAttach() {
        // Called from the constructor before any subclass fields are set, so an override must not
        // depend on them.
        flow2.setOwner(this, 0);
    }

    /**
     * Tests whether this flow block is equal to the given object. Returns
     * <code>true</code> if and only if <code>obj</code> refers to an
     * <code>NdFlowBlock</code> instance, <code>super.contentsEquals(obj)</code>
     * returns <code>true</code> and its flow equals the flow of this block,
     * as compared by <code>NdFlowElement.nullSafeEquals</code>.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this flow is equal to the given object;
     * otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdFlowBlock) ) {
            return false;
        }

        NdFlowBlock m = (NdFlowBlock)obj;

        // The superclass check runs first. The flow is compared only when it passes.
        if (super.contentsEquals(m) && NdFlowElement.nullSafeEquals(flow2, m.flow2)) {
            return true;
        }

        return false;
    }

    /**
     * Constructs a <code>NdFlowBlock</code> instance using the given name
     * and flow.
     * @param name  the name of this flow block.
     * @param flow  the flow of this flow block.
     */
    protected NdFlowBlock(String name, NdFlow flow) {
        super(name);
        // flow2 must be set before onAttach reads it. A null flow makes onAttach throw
        // NullPointerException.
        flow2 = flow;
        onAttach();
    }

}
