/*
 * Callback interface that receives ResourceModifiedEvent notifications, tagged as a standard
 * EventListener.
 */
package COM.zenvenix.engines.rules;

import java.util.EventListener;

//======================================================================
// Rule Event Listener
//======================================================================

public interface RuleEventListener
  extends EventListener
{
  void onEvent(ResourceModifiedEvent event);
}
