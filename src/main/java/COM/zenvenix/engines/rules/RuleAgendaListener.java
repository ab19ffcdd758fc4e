package COM.zenvenix.engines.rules;

import java.util.EventListener;

/**
 * A RuleAgendaListener is notified of rule agenda events.
 * 
 */
public interface RuleAgendaListener extends EventListener
{
    /**
     * Event occurred. source indicates the agenda entry and type the kind of
     * event.
     */
    public void ruleEvent(NdRuleAgendaEntry source, int type);

}
