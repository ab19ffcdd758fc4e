/*
 * Follows the steps in the class comment: convertTo accepts only NdExternalObject values. It takes
 * the read method of the class's value property, skipping indexed properties. It requires the
 * destination type to equal the property type, and calls the reader with no arguments. Every
 * failure is reported as a BaseWrappedException. isImplicitConversion applies the same property
 * test to a conversion descriptor, finding the class through the mapper. Explicit conversions are
 * accepted exactly when implicit ones are.
 */
package COM.zenvenix.objects.base;

/**
 * Converts external objects to the value they hold.
 *
 * <p>
 *
 * This converter looks up the "value property" of the external object's
 * class and invokes its read method.  If no value property could
 * be found, the conversion results in an exception.
 */
public class NdValueTypeConverter implements NdTypeConverter
{

  public NdValueTypeConverter ()
  {
    ;
  }
  
  public Object convertTo  (NdExternalClassMapper mapper,
			    NdExternalTypeDescriptor destinationType,
			    Object value) throws
    BaseWrappedException
  {
    if (value instanceof NdExternalObject)
      {
	NdExternalObject object = (NdExternalObject)value;
	NdExternalClass externalClass = object.getExternalClass();
	// type is kept only to name the source in error messages; it is null when the object has no
	// external class.
	NdExternalTypeDescriptor type = (externalClass != null)
	  ? externalClass.getImplementationClass() : null;
	NdExternalProperty prop = null;
	NdExternalMethodInvoker invoker = null;
	

	if (externalClass != null)
	  {
	    prop = externalClass.lookupValueProperty ();

	    // An indexed value property is treated as having no reader, so the conversion fails below.
	    invoker = ((prop != null) && !(prop instanceof
					   NdExternalIndexedProperty))
	      ? prop.getReadMethod() : null;


	    // The destination must equal the property type exactly; e.g. a property of type A cannot
	    // be converted to any other type B, even one that A could be converted to.
	    if ((invoker != null)
		&& !destinationType.equals(prop.getPropertyType()))
	      {
		throw new
		  BaseWrappedException (NdStrings.format4
					("ValueConverterCannotConvert",
					 TypeDescriptionFormatter.getTypeName
					 (type),
					 TypeDescriptionFormatter.getProviderName
					 (type),
					 TypeDescriptionFormatter.getTypeName
					 (destinationType),
					 TypeDescriptionFormatter.getProviderName
					 (destinationType)));
	      }

	  }

	// With no readable, non-indexed value property there is nothing to read, so the conversion fails.
	if (invoker == null)
	  {
	    throw new BaseWrappedException 
	      (NdStrings.format4
					 ("ValueConverterCannotConvert",
					  type == null ? "null" : TypeDescriptionFormatter.getTypeName
					  (type),
					  type == null ? "null" : TypeDescriptionFormatter.getProviderName
					  (type),
					  TypeDescriptionFormatter.getTypeName
					  (destinationType),
					  TypeDescriptionFormatter.getProviderName
					  (destinationType)));
	  }

	try
	  {
	    // The read method is called with an empty argument array; any Exception it throws is
	    // wrapped below as the cause.
	    Object res = invoker.invoke (mapper, object, new Object [] {});

	    return res;
	  }
	catch (Exception e)
	  {
	    throw new BaseWrappedException  (NdStrings.format4
					     ("ValueConverterConversionException",
					      TypeDescriptionFormatter.getTypeName
					      (type),
					      TypeDescriptionFormatter.getProviderName
					      (type),
					      TypeDescriptionFormatter.getTypeName
					      (destinationType),
					      TypeDescriptionFormatter.getProviderName
					      (destinationType)),
					     e);
	  }
      }
    else
      {
	// Any value that is not an NdExternalObject, including null, is rejected.
	throw new BaseWrappedException
	(NdStrings.format2
	 ("ValueConverterCannotConvertNonObject",
	  TypeDescriptionFormatter.getTypeName (destinationType),
	  TypeDescriptionFormatter.getProviderName (destinationType)));
      }
    
  }
  
  public boolean
    isImplicitConversion(NdExternalClassMapper mapper,
			 NdExternalTypeConversionDescriptor
			 conversion)
  {
    boolean implicit = false;
    
    NdExternalTypeDescriptor sourceDescriptor = conversion.getSourceType ();
    NdExternalTypeDescriptor destinationDescriptor = conversion.getDestinationType();
    // Unlike convertTo, no value is available here, so the class is found by the mapper from the
    // source type descriptor; an unmapped source type yields false.
    NdExternalClass externalClass =
      mapper.getExternalClassForImplementation (sourceDescriptor);

    if (externalClass != null)
      {
	NdExternalProperty prop = externalClass.lookupValueProperty ();
	NdExternalMethodInvoker invoker = ((prop != null) && !(prop instanceof
					   NdExternalIndexedProperty))
	  ? prop.getReadMethod() : null;

	if ((invoker != null)
	    && destinationDescriptor.equals(prop.getPropertyType()))
	  implicit = true;
      }

    return implicit;
  }
  
  public boolean
    isExplicitConversion(NdExternalClassMapper mapper,
			 NdExternalTypeConversionDescriptor
			 conversion)
  {
    // Uses the same rule as the implicit check: reading the value property does not change the
    // source object.
    return isImplicitConversion (mapper, conversion);
  }
  
  public NdExternalTypeConversionDescriptor []
    getConversionDescriptors()
  {
    // Always returns null.
    return null;
  }
};
