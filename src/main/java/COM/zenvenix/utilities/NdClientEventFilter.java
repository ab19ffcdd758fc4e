package COM.zenvenix.utilities;

/**
 * The NdClientEventFilter interface defines the filter for client events.
 */

public interface NdClientEventFilter 
{
    /**
     * Determines if an event is accepted.
     * 
     * @param event the event
     * @return true if event is accepted
     */
    public boolean accept (NdClientEvent event);
}
