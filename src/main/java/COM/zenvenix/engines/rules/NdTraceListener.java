/*
 * Callback interface through which listeners receive NdTraceEvent objects.
 */
package COM.zenvenix.engines.rules;

import java.util.EventListener;

public interface NdTraceListener extends EventListener
{
    public void traceEvent( NdTraceEvent event );
}
