/*
 * Reverse lookup from an implementation type descriptor to the external class that describes it.
 */
package COM.zenvenix.objects.base;

public interface NdExternalClassImplementationMapper 
{
	public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor type);
}
