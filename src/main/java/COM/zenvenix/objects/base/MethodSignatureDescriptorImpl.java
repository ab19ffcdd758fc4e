package COM.zenvenix.objects.base;

/**
 * An implementation class which allows you to construct an instance of
 * NdExternalMethodSignatureDescriptor.
 *
 * @see NdExternalMethodSignatureDescriptor
 */
class MethodSignatureDescriptorImpl 
  extends NdExternalMethodSignatureDescriptor
{

  /**
   * The setters are package-private, so only code in this package can fill in a descriptor.
   */
  void setName (String value)
  {
    name2 = value;
  }
  /**
   * The array is stored as given, so later changes to it change this descriptor.
   */
  void setParameterTypes  (NdExternalTypeDescriptor [] value)
  {
    parameterTypes2 = value;
  }

  /**
   * Return the name of the method.
   *
   * @return the name of the method or null.
   */
  String getName () {return name2;}
  
  /**
   * Return the types of each of the parameters.
   */
  NdExternalTypeDescriptor [] getParameterTypes ()  {return parameterTypes2;}

  private String name2;
  private NdExternalTypeDescriptor [] parameterTypes2;
};
