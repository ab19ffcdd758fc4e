/*
 * Context handed to external classes and methods: adds name lookup, per-class internal data, the
 * environment and the type converter to reverse lookup.
 */
package COM.zenvenix.objects.base;

public interface NdExternalClassMapper extends NdExternalClassImplementationMapper 
{
	public NdEnvironment getEnvironment();
	public NdExternalClass getExternalClass(String className);
	public Object getInternalInfo(NdExternalClass externalClass);
	public NdTypeConverter getTypeConverter();
}
