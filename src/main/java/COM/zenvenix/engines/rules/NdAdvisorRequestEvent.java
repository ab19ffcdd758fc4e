package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.NdClientEvent;

/**
 * A client event that carries a request to the Advisor.
 */
public interface NdAdvisorRequestEvent extends NdClientEvent {
}
