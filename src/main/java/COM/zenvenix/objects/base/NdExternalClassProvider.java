/*
 * Source of external classes, found by name or by implementation type descriptor; lookups may fail
 * with NdClassImportException, and isExplicit reports a per-class flag.
 */
package COM.zenvenix.objects.base;

public interface NdExternalClassProvider 
{
	public NdExternalClass findExternalClass(String className) throws NdClassImportException;
	public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor implementationClass) throws NdClassImportException;
	public boolean isExplicit(NdExternalClass externalClass);
}
