package COM.zenvenix.utilities;

/**
 * The NdClientEvent interface marks a client event.
 */

public interface NdClientEvent 
{
    // This overall interface doesn't actually define anything.
}
