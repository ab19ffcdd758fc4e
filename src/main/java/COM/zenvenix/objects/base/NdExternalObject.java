/*
 * Instance of an external class, with a reset that takes the class mapper in use.
 */
package COM.zenvenix.objects.base;

public interface NdExternalObject 
{
	public NdExternalClass getExternalClass();
	public void reset(NdExternalClassMapper classMapper);
}
