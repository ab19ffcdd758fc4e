package COM.zenvenix.objects.base;

/**
 * Interface for objects which convert types of values.
 *
 * @see NdTypeConverterProvider
 */
public interface NdTypeConverter
{

  /**
   * Perform the conversion.
   *
   * @param mapper The ExternalClassMapper requesting the conversion.
   *
   * @param destinationType the type to be converted to.
   *
   * @param value the value to be converted.
   *
   * @return the converted data value.
   *
   * @exception BaseWrappedException if the conversion fails.
   */
  public Object convertTo(NdExternalClassMapper mapper,
			  NdExternalTypeDescriptor destinationType,
			  Object value) throws BaseWrappedException;

  /**
   * True if this is an implicit conversion (the data converted by this class
   * is not destroyed).
   */
  public boolean
    isImplicitConversion(NdExternalClassMapper mapper,
			 NdExternalTypeConversionDescriptor conversion);

  /**
   * True if this converter performs the conversion explicitly, meaning the source value may be
   * destroyed (see NdTypeConverterProvider).
   */
  public boolean
    isExplicitConversion(NdExternalClassMapper mapper,
			 NdExternalTypeConversionDescriptor conversion);
};
