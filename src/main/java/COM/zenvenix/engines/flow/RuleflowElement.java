package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdBlock;

/**
 * Base superclass for elements of a ruleflow.
 */
public abstract class RuleflowElement {
    private NdBlock block;

    /**
     * The block is fixed at construction and has no setter.
     */
    RuleflowElement(NdBlock block) {
	this.block = block;
    }

    public NdBlock getBlock() {
	return block;
    }

    /** Does nothing by default. */
    void prepare(RuleflowContext context) {
    }

    abstract String getTypeLabel();

    /**
     * Each subclass supplies its own run step and type label.
     */
    abstract void execute(RuleflowContext context);

    public abstract void accept(RuleflowVisitor v);
}
