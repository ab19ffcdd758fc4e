/*
 * Registers and removes external objects, optionally under a canonical name, with transient
 * variants alongside the regular mappings.
 */
package COM.zenvenix.objects.base;

public interface NdExternalObjectMapper 
{
	public void mapInstance(String canonicalName, Object externalObject);
	public void mapInstance(Object externalObject);
	public void mapTransientInstance(String canonicalName, Object externalObject);
	public void mapTransientInstance(Object externalObject);
	public void unmapInstance(Object externalObject);
}
