/*
 * Marker interface with no members; implementing it is its only effect.
 */
package COM.zenvenix.objects.base;

public interface NdExternalSupportClass 
{
}
