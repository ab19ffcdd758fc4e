package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.NdClientEvent;
import COM.zenvenix.utilities.NdClientEventFilter;

/**
 ** This object can be attached to a collector in order to automatically apply rule
 ** processing to events collected by a rule agent.
 */
final class RuleEventFilter implements NdClientEventFilter
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The agent the event filter is associated with.
     */
    private NdRuleAgent agent;

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Create a new RuleEventFilter associated with a particular agent.
     **
     ** @param agent The agent to process collected events with.
     */
    RuleEventFilter(NdRuleAgent agent)
    {
	this.agent = agent;
    }

    // Filtering //////////////////////////////////////////////////////////////

    /**
     ** The filter method, responsible for resolving an incoming event to an object and
     ** having the agent process it.
     **
     ** @param event The event being processed.
     **
     ** @return True if the event was processed by the agent.
     */
    public boolean accept(NdClientEvent event)
    {
	NdObject instance;
	boolean processed;

	processed = false; instance = null;
	if (event instanceof TransientInstanceRequest)
	    instance = ((TransientInstanceRequest)event).resolveInstance(agent);
	else if (event instanceof ExistingObjectEvent)
	    instance = ((ExistingObjectEvent)event).resolve(agent);
	if (instance != null)
	    {
		agent.processEvent(instance);
		processed = true;
	    }
	return(processed);
    }
}
