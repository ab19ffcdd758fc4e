package COM.zenvenix.objects.base;

/**
 * Provides converters between external data types.
 *
 * @see NdExternalClassMapper
 */
public interface NdTypeConverterProvider
{
  /**
   * Return an implicit converter for the given conversion type.  Implicit
   * implies that the conversion does not destroy that data in the source data
   * value.
   *
   * @param mapper The ExternalClassMapper making the request.
   * @param conversionType the conversion to be performed.
   */
  public NdTypeConverter
    getImplicitTypeConverter(NdExternalClassMapper mapper,
			     NdExternalTypeConversionDescriptor conversionType);

  /**
   * Return an explicit converter for the given conversion type.  The
   * converter may destroy the data in the source data value.
   *
   * @param mapper The ExternalClassMapper making the request.
   * @param conversionType the conversion to be performed.
   */
  public NdTypeConverter
    getExplicitTypeConverter(NdExternalClassMapper mapper,
			     NdExternalTypeConversionDescriptor conversionType);
};
