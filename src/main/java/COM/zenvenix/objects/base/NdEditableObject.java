/*
 * Contract for objects edited as a clone whose changes are then merged back.
 */
package COM.zenvenix.objects.base;

public interface NdEditableObject extends Cloneable
{
	public Object clone();
	public void merge(Object editedObject);
}
