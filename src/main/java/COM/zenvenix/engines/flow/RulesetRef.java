/*
 * Groups a flow's ruleflow elements with its event set and flow object. Executing it does nothing
 * of its own; visitors reach it through visitRuleset and can read the elements through
 * getElements.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdFlow;

/**
 * A flow of ruleflow elements together with its event set.
 */
public class RulesetRef
    extends RuleflowElement
{
    private RuleflowElement[] elements;
    private RuleflowSpec eventSet;
    private NdFlow flow;
    /**
     * A type label shared by every instance, looked up once through NdStrings.
     */
    private static String FLOW_LABEL = NdStrings.getString("Flow");

    RulesetRef(RuleflowElement[] elements, NdBlock block, RuleflowSpec eventSet,
	       NdFlow flow) {
	super(block);
	this.elements = elements;
	this.eventSet = eventSet;
	this.flow = flow;
    }

    public RuleflowElement[] getElements() {
	return elements;
    }

    public RuleflowSpec getEventSet() {
	return eventSet;
    }

    public NdFlow getFlow() {
	return flow;
    }

    String getTypeLabel() {
	return FLOW_LABEL;
    }

    void execute(RuleflowContext context) {
	// does nothing of its own
    }

    public void accept(RuleflowVisitor v) {
	v.visitRuleset(this);
    }
}
