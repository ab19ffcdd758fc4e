package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.objects.flow.NdBlock;

/** An event that starts a ruleflow or ends an event wait: its class, the
    variable that holds the event while it is examined, its condition and the
    assignments made when it is taken. */
public class EventDefinition
    extends RuleflowElement
{
    private String eventName;
    private NdRuleflowVariable eventVariable;
    private ValueProvider condition;
    private NdRuleflowVariable[] variables;
    private ValueProvider[] values;
    private NdClass eventClass;
    private static String EVENT_LABEL = NdStrings.getString("Event");

    EventDefinition(String eventName, NdRuleflowVariable eventVariable,
		    ValueProvider condition, NdRuleflowVariable[] variables,
		    ValueProvider[] values, NdBlock block) {
	super(block);
	this.eventName = eventName;
	this.eventVariable = eventVariable;
	this.condition = condition;
	this.variables = variables;
	this.values = values;
    }

    public String getEventName() {
	return eventName;
    }

    public ValueProvider getCondition() {
	return condition;
    }

    ValueProvider[] getValues() {
	return values;
    }

    /**
     * Returns the class of the event, known once the ruleflow has been checked.
     */
    public NdClass getEventClass() {
	return eventClass;
    }

    void setEventClass(NdClass eventClass) {
	this.eventClass = eventClass;
    }

    String getTypeLabel() {
	return EVENT_LABEL;
    }

    /**
     * Exposes the event to the condition and the assignments; null releases it.
     */
    void storeValue(Object event, RuleflowContext context) {
	eventVariable.store(event, context, false);
    }

    /**
     * Assigns each variable the value of its assignment. An assignment the compiler left empty
     * has neither variable nor value and is skipped; a null variable discards its value.
     */
    void evaluateAndStore(RuleflowContext context) {
	for (int i = 0; i < values.length; ++i) {
	    if (values[i] == null)
		continue;
	    Object value = values[i].evaluate(context);
	    if (variables[i] != null)
		variables[i].assign(value, context);
	}
    }

    void execute(RuleflowContext context) {
	evaluateAndStore(context);
    }

    public void accept(RuleflowVisitor v) {
	v.visitEvent(this);
    }
}
