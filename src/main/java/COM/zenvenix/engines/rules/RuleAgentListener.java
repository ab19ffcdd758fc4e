package COM.zenvenix.engines.rules;

import java.util.EventListener;

/**
 * The listener interface for receiving rule agent events.
 */
public interface RuleAgentListener extends EventListener {
    /**
     * Invoked when a rule agent event occurs.
     * @param event The rule agent event.
     */
    public void ruleAgentEvent(RuleAgentEvent event);
}
