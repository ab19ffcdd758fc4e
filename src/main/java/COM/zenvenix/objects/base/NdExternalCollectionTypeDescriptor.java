/*
 * Type descriptor for collections. Its native descriptor is a TypedValueKey that packs the
 * container's native type with the contained type and, for keyed collections, the key type.
 * Equality and hashing are inherited, so collection descriptors compare through the implementation
 * class and that key.
 */
package COM.zenvenix.objects.base;

public abstract class NdExternalCollectionTypeDescriptor extends NdExternalTypeDescriptor
{
	/**
	 * Rejects a collection that is its own element or key type. It runs after the super
	 * constructor because equals reads the stored fields. A null keyType never matches, since
	 * equals returns false for null.
	 */
	private void checkSelfReference(NdExternalTypeDescriptor containedType, NdExternalTypeDescriptor keyType)
	{
		if(equals(containedType))
			throw new IllegalArgumentException(NdStrings.format1("CollectionCannotContainItself", TypeDescriptionFormatter.describeType(this)));
		if(equals(keyType))
			throw new IllegalArgumentException(NdStrings.format1("CollectionCannotBeKeyedByItself", TypeDescriptionFormatter.describeType(this)));
	}
	
	/**
	 * Unkeyed form: only the contained type is checked for self-reference.
	 */
	protected NdExternalCollectionTypeDescriptor(Class implementationClass, Object containerNativeType, NdExternalTypeDescriptor containedType)
	{super(implementationClass, new TypedValueKey(containerNativeType, containedType));
		checkSelfReference(containedType, null);
	}
	
	protected NdExternalCollectionTypeDescriptor(Class implementationClass, Object containerNativeType, NdExternalTypeDescriptor containedType, NdExternalTypeDescriptor keyType)
	{super(implementationClass, new TypedValueKey(containerNativeType, containedType, keyType));
		checkSelfReference(containedType, keyType);
	}
	
	/**
	 * The accessors unpack the TypedValueKey built in the constructors; the cast holds because
	 * each constructor stores one.
	 */
	public NdExternalTypeDescriptor getContainedTypeDescriptor()
	{
		return ((TypedValueKey)getNativeTypeDescriptor()).getType();
	}
	
	public NdExternalTypeDescriptor getKeyTypeDescriptor()
	{
		return ((TypedValueKey)getNativeTypeDescriptor()).getSecondaryType();
	}
	
	public Object getContainerNativeTypeDescriptor()
	{
		return ((TypedValueKey)getNativeTypeDescriptor()).getValue();
	}
}
