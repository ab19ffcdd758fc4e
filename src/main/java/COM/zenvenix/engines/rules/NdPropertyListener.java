/*
 * Callback interface through which a property event reaches a listener.
 */
package COM.zenvenix.engines.rules;

import java.util.EventListener;

public interface NdPropertyListener extends EventListener {
    void propertyEvent(NdPropertyEvent event);
}
