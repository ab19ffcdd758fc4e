/*
 * Value property that is also indexed, joining both contracts without adding members.
 */
package COM.zenvenix.objects.base;

public interface NdExternalValueIndexedProperty extends NdExternalValueProperty, NdExternalIndexedProperty
{
 
}
