/*
 * A method's name, parameter types and per-parameter attribute flags. Flags are bit values tested
 * with a mask: PARAMETER_OPTIONAL is the low bit, and NORMAL has no bits set.
 */
package COM.zenvenix.objects.base;

public interface NdExternalMethodSignature
{
	public static final int PARAMETER_NORMAL = 0x00; //the parameter is 'normal'
	public static final int PARAMETER_OPTIONAL = 0x01; //the parameter is optional
	                                                                                                    
	public String getName();
	public NdExternalTypeDescriptor[] getParameterTypes();
	public int[] getParameterAttributes();
}
