/*
 * Property of an external class, typed and accessed through optional read and write methods,
 * possibly bound.
 */
package COM.zenvenix.objects.base;

public interface NdExternalProperty extends NdExternalMember
{
	public boolean isBound();
	
	public NdExternalTypeDescriptor getPropertyType();
	public NdExternalMethod getReadMethod();
	public NdExternalMethod getWriteMethod();
}
