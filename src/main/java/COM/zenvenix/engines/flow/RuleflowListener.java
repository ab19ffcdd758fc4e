package COM.zenvenix.engines.flow;

import java.util.EventListener;

/**
 * The listener interface for receiving the events of running ruleflows.
 */
public interface RuleflowListener extends EventListener {
  /**
   * Invoked when a ruleflow event occurs.
   * @param event the ruleflow event.
   */
  void ruleflowEvent(RuleflowEvent event);
}
