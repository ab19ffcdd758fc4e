/*
 * Empty interface with no members; implementing it only adds this type to a class.
 */
package COM.zenvenix.engines.rules;

public interface NdSystemClassProviderResource
{
}
