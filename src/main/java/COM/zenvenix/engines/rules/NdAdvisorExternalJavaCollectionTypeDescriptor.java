package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdExternalJavaClassProvider;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.objects.java.NdModifiableIndexedCollection;

/**
 * This class provides native type description support for 
 * collections of external java types.
 */
public class NdAdvisorExternalJavaCollectionTypeDescriptor
    extends NdExternalCollectionTypeDescriptor
    implements NdExternalJavaType {

    /**
     * This collection class is used when a createInstance call gives none.
     */
    private static final Class defaultCollectionClass =
        NdModifiableIndexedCollection.class;

    private NdAdvisorExternalJavaCollectionTypeDescriptor(
        Class klass,
        NdExternalTypeDescriptor containedType) {
        // The class provider is always NdExternalJavaClassProvider, whatever the collection class.
        super(
            NdExternalJavaClassProvider.class,
            klass,
            containedType);
    }

    private NdAdvisorExternalJavaCollectionTypeDescriptor(
        Class klass,
        NdExternalTypeDescriptor containedType,
        NdExternalTypeDescriptor keyType) {
        super(
            NdExternalJavaClassProvider.class,
            klass,
            containedType,
            keyType);
    }

    private NdAdvisorExternalJavaCollectionTypeDescriptor(NdExternalTypeDescriptor containedType) {
        this(
            defaultCollectionClass,
            containedType);
    }

    private NdAdvisorExternalJavaCollectionTypeDescriptor(
        NdExternalTypeDescriptor containedType,
        NdExternalTypeDescriptor keyType) {
        this(
            defaultCollectionClass,
            containedType,
            keyType);
    }

    /**
     * Creates a descriptor for a collection of the default collection class.
     * @param containedType the class of the elements in this collection.
     */
    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(NdExternalTypeDescriptor containedType) {
        // The constructors are private, so instances are created only through the createInstance
        // methods.
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(containedType);
    }

    /**
     * Creates a descriptor for a collection of the default collection class.
     * @param   containedType    the class of the elements in this collection.
     * @param   keyType          the class of the key used to index elements in
     * this collection.
     */
    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(
        NdExternalTypeDescriptor containedType,
        NdExternalTypeDescriptor keyType) {
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(
            containedType,
            keyType);
    }

    /**
     * Creates a descriptor for a collection of the specified collection class.
     * @param containedType the class of the elements in this collection.
     * @param collectionClass the collection class.
     */
    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(
        Class collectionClass,
        NdExternalTypeDescriptor containedType) {
        // These overloads take the collection class first, then the contained type, then the
        // optional key type.
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(
            collectionClass,
            containedType);
    }

    /**
     * Creates a descriptor for a collection of the specified collection class.
     * @param   containedType    the class of the elements in this collection.
     * @param   keyType          the class of the key used to index elements in
     * this collection.
     * @param collectionClass the collection class.
     */
    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(
        Class collectionClass,
        NdExternalTypeDescriptor containedType,
        NdExternalTypeDescriptor keyType) {
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(
            collectionClass,
            containedType,
            keyType);
    }

    /**
     * Returns the name of the Java class provider "Java".
     */
    public String getClassProviderName() {
        // The provider name is always "Java", independent of the collection or element types.
        return "Java";
    }

    /**
     * Returns the full Java type signature of the collection.
     */
    public String getTypeName() {

        NdExternalTypeDescriptor containedType = getContainedTypeDescriptor();
        NdExternalTypeDescriptor keyType = getKeyTypeDescriptor();

        String signature;

        // Without a key type, the signature names only the element type. A keyed collection adds
        // the key type name as the last argument.
        if (keyType == null) {
            signature =
                NdCollection.getCollectionClassSignature(
                    getCollectionClass(),
                    TypeDescriptionFormatter.getTypeName(containedType));
        } else {
            signature =
                NdCollection.getCollectionClassSignature(
                    getCollectionClass(),
                    TypeDescriptionFormatter.getTypeName(containedType),
                    TypeDescriptionFormatter.getTypeName(keyType));
        }

        return signature;
    }

    /**
     * Returns the collection Java class.
     */
    public Class getCollectionClass() {
        // The container native descriptor is the Class given at construction, so this cast returns
        // that collection class.
        return (Class) getContainerNativeTypeDescriptor();
    }

    /**
     * Returns the collection Java class.
     */
    public Class getJavaClass() {
        // For NdExternalJavaType, the Java class is the collection class, not the element class.
        return getCollectionClass();
    }

}
