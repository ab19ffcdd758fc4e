package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdBlock;

/** Waits until an object matching one of its events arrives; the engine then
    takes the event and ends the wait. */
public class EventWaitElement
    extends RuleflowElement
{
    private EventDefinition[] flowKeys;
    private static String WAIT_LABEL = NdStrings.getString("EventWait");

    EventWaitElement(EventDefinition[] flowKeys, NdBlock block) {
	super(block);
	this.flowKeys = flowKeys;
    }

    public EventDefinition[] getFlowKeys() {
	return flowKeys;
    }

    String getTypeLabel() {
	return WAIT_LABEL;
    }

    /**
     * The token is held as pending until the engine matches an object to one of the events.
     */
    void execute(RuleflowContext context) {
	context.beginExecution();
    }

    public void accept(RuleflowVisitor v) {
	v.visitFunction(this);
    }
}
