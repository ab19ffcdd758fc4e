package COM.zenvenix.engines.rules;

/**
 * A marker subtype of <code>NdSystemClassProviderResource</code>
 * for hidden system class providers.
 */

public interface NdHiddenSystemClassProviderResource
        extends NdSystemClassProviderResource
{
}
