/*
 * Key pairing a source and a destination type descriptor, equal only when both match in the same
 * order.
 */
package COM.zenvenix.objects.base;

public class NdExternalTypeConversionDescriptor
{
	private NdExternalTypeDescriptor sourceType;
	private NdExternalTypeDescriptor destinationType;
	
	public NdExternalTypeConversionDescriptor(NdExternalTypeDescriptor sourceType, NdExternalTypeDescriptor destinationType)
	{
		super();
		
		this.sourceType = sourceType;
		this.destinationType = destinationType;
	}
	
	public NdExternalTypeDescriptor getSourceType()
	{
		return sourceType;
	}
	
	public NdExternalTypeDescriptor getDestinationType()
	{
		return destinationType;
	}
	
	/**
	 * Each hash is halved so the sum stays in int range. Swapped pairs share a hash, but equals
	 * still tells them apart because it compares source with source.
	 */
	public int hashCode()
	{
		return sourceType.hashCode() / 2 + destinationType.hashCode() / 2;
	}
	
	public boolean equals(Object obj)
	{
		boolean equal = false;
		
		// Both fields must be non-null, since equals and hashCode call them directly.
		if(obj != null && obj instanceof NdExternalTypeConversionDescriptor)
		{
			NdExternalTypeConversionDescriptor convDescriptor = (NdExternalTypeConversionDescriptor)obj;
			equal = sourceType.equals(convDescriptor.sourceType);
			if(equal)
			{
				equal = destinationType.equals(convDescriptor.destinationType);
			}
		}
		
		return equal;
	}
}
