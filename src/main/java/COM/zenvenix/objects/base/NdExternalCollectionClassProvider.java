/*
 * Resolves a collection type descriptor to an external class, given a mapper for implementation
 * lookups, or throws NdClassImportException.
 */
package COM.zenvenix.objects.base;

public interface NdExternalCollectionClassProvider 
{
	public NdExternalClass findExternalCollectionClass(NdExternalClassImplementationMapper classMapper, NdExternalCollectionTypeDescriptor type) throws NdClassImportException;
}
