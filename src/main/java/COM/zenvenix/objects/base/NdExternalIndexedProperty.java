/*
 * Property addressed by one or more indices, each with its own type, name and attribute flags.
 */
package COM.zenvenix.objects.base;

public interface NdExternalIndexedProperty extends NdExternalProperty 
{
	public int getNumDimensions();
	public NdExternalTypeDescriptor[] getIndexTypes();
	public String[] getIndexNames();
	public int[] getIndexAttributes();
}
