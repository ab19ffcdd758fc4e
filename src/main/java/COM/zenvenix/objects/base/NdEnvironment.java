package COM.zenvenix.objects.base;

/**
 * The settings that values are read and converted under: the localization context (calendar,
 * locale and currency manager) under the name that class mappers hand out.
 */
public interface NdEnvironment extends LocalizationContext
{
}
