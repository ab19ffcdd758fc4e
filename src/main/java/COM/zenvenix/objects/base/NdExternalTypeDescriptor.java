/*
 * Base type descriptor identified by a Java class plus an opaque native descriptor; two
 * descriptors are equal when both parts are equal.
 */
package COM.zenvenix.objects.base;

public abstract class NdExternalTypeDescriptor 
{
	private Class javaClass;
	private Object nativeDescriptor;
	
	protected NdExternalTypeDescriptor(Class javaClass, Object typeDescriptor)
	{
		super();
		this.javaClass = javaClass;
		this.nativeDescriptor = typeDescriptor;
	}
	
	protected Object getNativeTypeDescriptor()
	{
		return nativeDescriptor;
	}
	
	protected String getClassProviderName()
	{
		return javaClass.getName();
	}
	
	/**
	 * The type name is the native descriptor's toString.
	 */
	protected String getTypeName()
	{
		return getNativeTypeDescriptor().toString();
	}

	public int hashCode()
	{
		// Both fields must be non-null; each hash is halved so the sum cannot overflow.
		return javaClass.hashCode() / 2 + nativeDescriptor.hashCode() / 2;
	}

	public boolean equals(Object obj)
	{
		boolean equal = false;
		
		// Only the two fields are compared, not the runtime class, so instances of different
		// subclasses can be equal.
		if(obj != null && obj instanceof NdExternalTypeDescriptor)
		{
			NdExternalTypeDescriptor nativeType = (NdExternalTypeDescriptor)obj;
			equal = javaClass.equals(nativeType.javaClass);
			if(equal)
			{
				equal = nativeDescriptor.equals(nativeType.nativeDescriptor);
			}
		}
		
		return equal;
	}

}
