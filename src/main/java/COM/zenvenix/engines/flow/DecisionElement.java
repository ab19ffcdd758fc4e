package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.flow.NdBlock;

/** A decision: the flow of the first condition that yields the truth value is
    run. */
public class DecisionElement
    extends RuleflowElement
{
    private ConstantValue truth;
    private ValueProvider[] conditions;
    private RulesetRef[] flows;
    private static String DECISION_LABEL = NdStrings.getString("Decision");

    DecisionElement(ConstantValue truth, ValueProvider[] conditions,
		    RulesetRef[] flows, NdBlock block) {
	super(block);
	this.truth = truth;
	this.conditions = conditions;
	this.flows = flows;
    }

    public ValueProvider[] getConditions() {
	return conditions;
    }

    public RulesetRef[] getFlows() {
	return flows;
    }

    String getTypeLabel() {
	return DECISION_LABEL;
    }

    /**
     * Conditions are tested in order. A condition that is not a Boolean must be an
     * NdValueException, which is rethrown as a condition value error; when none holds, that is an
     * error too. The chosen flow runs in a spawned context sharing this one's variables.
     */
    void execute(RuleflowContext context) {
	Object truthValue = truth.evaluate(context);
	for (int i = 0; i < conditions.length; ++i) {
	    Object value = conditions[i].evaluate(context);
	    if (!(value instanceof Boolean))
		throw context.conditionValueError(this, i, (NdValueException)value);
	    if (value.equals(truthValue)) {
		context.traceDecision(this, i);
		context.enter();
		context.spawnSharedContext(flows[i]);
		return;
	    }
	}
	throw context.noDecisionError(this);
    }

    public void accept(RuleflowVisitor v) {
	v.visitDecision(this);
    }
}
