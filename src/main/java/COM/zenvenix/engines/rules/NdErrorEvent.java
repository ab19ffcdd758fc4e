package COM.zenvenix.engines.rules;

import java.util.EventObject;

/**
 * An event object describing an error which occurred in an Nd rule base.
 * This event is fired while executing a rule.
 */
public final class NdErrorEvent extends EventObject {
    private Throwable throwable;
    
    NdErrorEvent(NdRuleAgent agent, Throwable throwable) {
        // The agent becomes the event source, which is what lets getRuleAgent cast getSource back.
        super(agent);
        this.throwable= throwable;
    }

    
    /**
     * Get the NdRuleAgent which fired this event.
     *
     * @return the NdRuleAgent which fired this event.
     */
    public NdRuleAgent getRuleAgent() {
        return (NdRuleAgent)getSource();
    }
    
    /**
     * Get the Throwable which is associated with this event.
     *
     * @return the thrown Throwable during running the rules.
     */
    public Throwable getThrowable() {
        return throwable;
    }
}
