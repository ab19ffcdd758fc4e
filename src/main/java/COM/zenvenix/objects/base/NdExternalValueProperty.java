/*
 * Property under the reserved name "$value" that can alias another named property.
 */
package COM.zenvenix.objects.base;

public interface NdExternalValueProperty extends NdExternalProperty
{
	public static final String VALUE_PROPERTY_NAME = "$value";
	public String getAliasedPropertyName();
}
