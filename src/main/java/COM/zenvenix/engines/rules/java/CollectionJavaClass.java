/*
 * A Java external class standing for one typed collection: it holds the collection type descriptor
 * (contained type plus optional key type) and a superclass type, and wraps every inherited method
 * and property so its accessors work in terms of that descriptor. The main constructor stores the
 * descriptors, takes a generated name and imports classes for the contained and key types. It then
 * copies members from a prototype under a collection signature and enumerates methods once. That
 * enumeration fills the contains and enumeration caches as a side effect. Lookups of contains and
 * enumeration methods fall back to the superclass while the caches are empty. Enumeration next and
 * hasNext come from the class of the enumeration method's return type, and factory method wrappers
 * are kept in a hashtable keyed by class and method descriptor.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.objects.base.NdAmbiguousMethodException;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalCollectionClass;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalEnumerationClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalSupportClass;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalValueProperty;
import COM.zenvenix.objects.base.NdInconsistentMethodSignatureException;
import COM.zenvenix.objects.base.DuplicateExternalClassException;
import COM.zenvenix.objects.base.MemberImportException;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.base.InconsistentPropertyException;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdCollectionContainsMethodFeatureDescriptor;
import COM.zenvenix.objects.java.NdCollectionEnumerationMethodFeatureDescriptor;
import COM.zenvenix.objects.java.NdCollectionFactoryMethodDescriptor;
import COM.zenvenix.objects.java.NdCollectionFactoryMethodFeatureDescriptor;
import COM.zenvenix.objects.java.NdCollectionPropertyFeatureDescriptor;
import COM.zenvenix.objects.java.NdKeyedCollection;
import COM.zenvenix.objects.java.NdTemplateFeatureDescriptor;
import COM.zenvenix.util.NdBaseObject;

import java.beans.IndexedPropertyDescriptor;
import java.beans.MethodDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

class CollectionJavaClass extends NdAdvisorExternalJavaClass implements NdExternalCollectionClass, NdExternalEnumerationClass, NdExternalSupportClass {
    /**
     * Static, so numbering is shared by all instances and never reset; it is advanced only by
     * nextInitialName.
     */
    private static int initialNameCounter;
    /**
     * Resolved to a class through the provider on each getSuperclass call rather than stored as a
     * class.
     */
    private NdExternalTypeDescriptor superclassType;
    private NdAdvisorExternalJavaCollectionTypeDescriptor collectionTypeDescriptor;
    /**
     * Set by wrapMethod whenever a method with a contains or enumeration feature is wrapped; both
     * caches are cleared in cloneFor.
     */
    private NdExternalMethod containsMethodCache;
    private NdExternalMethod enumerationMethodCache;

    /**
     * Only stores the two descriptors. It must run before anything reads them, which is why the
     * main constructor calls it right after chaining.
     */
    void setDescriptors(NdAdvisorExternalJavaClassProvider tearoff, NdAdvisorExternalJavaCollectionTypeDescriptor collectionTypeDescriptor, NdExternalTypeDescriptor superclassType) {
        this.superclassType = superclassType;
        this.collectionTypeDescriptor = collectionTypeDescriptor;
    }

    /**
     * Imports only when the provider has no class yet for the type. On failure, a class that was
     * already created is removed from the provider again. A MemberImportException is rethrown
     * unchanged, and any other import error is wrapped in an ImportingMemberException naming the
     * type and this class.
     */
    void importRelatedClass(NdAdvisorExternalJavaClassProvider tearoff, NdExternalTypeDescriptor typeDescriptor) throws NdClassImportException {
        if (tearoff.getExternalClassForImplementation(typeDescriptor) == null) {
            NdAdvisorExternalJavaClass containedClass = null;
            try {
                containedClass = NdAdvisorExternalJavaClass.createFromDescriptor(tearoff, typeDescriptor);
                containedClass.resolve();
            } catch (NdClassImportException ndClassImportException) {
                // Null here means createFromDescriptor itself threw, so there is nothing to
                // remove.
                if (containedClass != null) {
                    tearoff.removeExternalClass(containedClass);
                }
                if (ndClassImportException instanceof MemberImportException) {
                    throw ndClassImportException;
                }
                throw new ImportingMemberException(NdStrings.formatWithTwoArgs("ErrorImportingRelatedClassForCollectionType", TypeDescriptionFormatter.describeType(typeDescriptor), this.getName()), ndClassImportException, null);
            }
        }
    }

    /**
     * A non-null key type selects the three-argument signature form; otherwise the signature is
     * built from the class and name alone.
     */
    protected String getCollectionSignature(Class class_, String string, String string2) {
        String string3;
        if (string2 != null) {
            string3 = NdCollection.getCollectionClassSignature(class_, string, string2);
        } else {
            string3 = NdCollection.getCollectionClassSignature(class_, string);
        }
        return string3;
    }

    /**
     * Produces "$initial_collection_name$0", then "$initial_collection_name$1" and so on across
     * all instances.
     */
    protected String nextInitialName() {
        return new StringBuffer("$initial_collection_name$").append(initialNameCounter++).toString();
    }

    CollectionJavaClass(NdAdvisorExternalJavaClassProvider tearoff, Class javaClass) {
        this.reinitialize(tearoff, javaClass);
    }

    /**
     * The order matters. Descriptors must be set before related classes are imported and before
     * copyFrom builds the signature, and method wrapping at the end needs the collection
     * descriptor in place.
     */
    CollectionJavaClass(NdAdvisorExternalJavaClassProvider tearoff, NdAdvisorExternalJavaClass prototype, NdAdvisorExternalJavaCollectionTypeDescriptor collectionTypeDescriptor, NdExternalTypeDescriptor superTypeDescriptor, Class collectionClass, String collectionName, String keyTypeDescriptor) throws NdClassImportException {
        this(tearoff, collectionClass);
        this.setDescriptors(tearoff, collectionTypeDescriptor, superTypeDescriptor);
        try {
            // A duplicate name is reported as a class import error naming the collection type.
            this.setName(this.nextInitialName());
        } catch (DuplicateExternalClassException duplicateExternalClassException) {
            throw new NdClassImportException(NdStrings.formatWithTwoArgs("ErrorProvidingInitialNameToCollectionClass", collectionTypeDescriptor.getTypeName(), this.getName()), duplicateExternalClassException);
        }
        // Without a provider no related classes are imported, though the rest of the setup still
        // runs.
        if (tearoff != null) {
            NdExternalTypeDescriptor containedType = collectionTypeDescriptor.getContainedTypeDescriptor();
            if (NdAdvisorExternalJavaClass.isJavaTypeDescriptor(containedType)) {
                this.importRelatedClass(tearoff, containedType);
            }
            NdExternalTypeDescriptor keyType = collectionTypeDescriptor.getKeyTypeDescriptor();
            if (keyType != null && NdAdvisorExternalJavaClass.isJavaTypeDescriptor(keyType)) {
                this.importRelatedClass(tearoff, keyType);
            }
        }
        // The signature passed here includes the key type text when one is given.
        this.copyFrom(tearoff, prototype, this.getCollectionSignature(collectionClass, collectionName, keyTypeDescriptor));
        // The result is discarded; the call is made so that wrapMethod runs over all methods and
        // fills the contains and enumeration caches.
        this.getDeclaredMethods();
        this.setSharedInstances(true);
        this.setCustomizable(false);
        this.setHidden(false);
    }

    NdAdvisorExternalJavaClass cloneFor(NdAdvisorExternalJavaClassProvider tearoff, String string) {
        // The clone's caches would otherwise point at accessors built for the original; they are
        // refilled the next time the clone's methods are wrapped.
        CollectionJavaClass collectionJavaClass = (CollectionJavaClass)super.cloneFor(tearoff, string);
        collectionJavaClass.containsMethodCache = null;
        collectionJavaClass.enumerationMethodCache = null;
        return collectionJavaClass;
    }

    /**
     * Returns at once if already resolved. After the inherited resolution, it also imports the
     * class of the enumeration method's return type, which getEnumerationDelegate later looks up.
     * That method may come from the superclass when this class has none cached.
     */
    public synchronized void resolve() throws NdClassImportException {
        if (this.isResolved()) {
            return;
        }
        super.resolve();
        NdAdvisorExternalJavaClassProvider tearoff = this.getProvider();
        if (tearoff == null) {
            return;
        }
        NdExternalMethod enumerationMethod = this.getEnumerationMethod();
        if (enumerationMethod != null) {
            NdExternalTypeDescriptor typeDescriptor = enumerationMethod.getReturnType();
            if (NdAdvisorExternalJavaClass.isJavaTypeDescriptor(typeDescriptor)) {
                this.importRelatedClass(tearoff, typeDescriptor);
            }
        }
    }

    /**
     * Null and objects that are not NdCollection pass unchecked. A collection whose contained type
     * differs from the required one, including a null contained type, raises
     * IllegalArgumentException, and the message shows "null" for the missing type.
     */
    protected void checkIsInstance(Object object) throws InvocationTargetException {
        if (object == null || !(object instanceof NdCollection)) {
            return;
        }
        NdExternalTypeDescriptor type = ((NdCollection)object).getContainedType();
        NdExternalTypeDescriptor requiredType = this.collectionTypeDescriptor.getContainedTypeDescriptor();
        if (!requiredType.equals(type)) {
            throw new IllegalArgumentException(NdStrings.formatWithArray("ErrorMappingExternalCollectionObject", new Object[]{this.getName(), type == null ? "null" : TypeDescriptionFormatter.getTypeName(type), type == null ? "null" : TypeDescriptionFormatter.getProviderName(type), TypeDescriptionFormatter.getTypeName(requiredType), TypeDescriptionFormatter.getProviderName(requiredType)}));
        }
    }

    /**
     * Null when there is no superclass type, no provider, or the provider has no class for that
     * type.
     */
    public synchronized NdExternalClass getSuperclass() {
        NdExternalClass superclass = null;
        if (this.superclassType != null && this.getProvider() != null) {
            superclass = this.getProvider().getExternalClassForImplementation(this.superclassType);
        }
        return superclass;
    }

    /**
     * The collection type descriptor serves as the implementation type, the same one the provider
     * is asked about in importRelatedClass.
     */
    public NdExternalTypeDescriptor getImplementationClass() {
        return this.collectionTypeDescriptor;
    }

    /**
     * Fills in the contained type and key type on the collection object only when they are unset,
     * so types already present are kept. It then hands off to the inherited proxy creation. The
     * object must be an NdCollection or the cast fails.
     */
    protected NdAdvisorExternalObject createProxy(NdExternalClassMapper tearoff, NdClass ndclass, Object object, Object object2) throws InvocationTargetException {
        NdCollection collection = (NdCollection)object2;
        if (collection.getContainedType() == null) {
            collection.setContainedType(this.collectionTypeDescriptor.getContainedTypeDescriptor());
        }
        if (collection instanceof NdKeyedCollection) {
            NdKeyedCollection keyedCollection = (NdKeyedCollection)collection;
            NdExternalTypeDescriptor keyType = this.collectionTypeDescriptor.getKeyTypeDescriptor();
            if (keyType != null && keyedCollection.getKeyType() == null) {
                keyedCollection.setKeyType(keyType);
            }
        }
        return super.createProxy(tearoff, ndclass, object, object2);
    }

    /**
     * Delegates method matching to NdAdvisorJavaTypes instead of the inherited lookup.
     */
    int lookupMethod(NdExternalClassMapper tearoff, NdExternalMethod[] externalMethods, String string, NdExternalTypeDescriptor[] externalTypeDescriptors) throws NoSuchMethodException, NdAmbiguousMethodException {
        return NdAdvisorJavaTypes.lookupMethod(tearoff, externalMethods, string, externalTypeDescriptors);
    }

    /**
     * A method whose template feature is a factory method feature is replaced by the feature's own
     * factory method descriptor, and its wrapper is reused through getOrCreateWrapper. Any other
     * method gets a fresh CollectionMethodAccessor on every call.
     */
    private NdExternalMethod wrapMethod(ExternalJavaMethod externalMethod) {
        NdCollectionFactoryMethodDescriptor factoryMethodDescriptor;
        CollectionMethodAccessor collectionMethodAccessor;
        MethodDescriptor methodDescriptor = externalMethod.getMethodDescriptor();
        NdTemplateFeatureDescriptor templateFeatureDescriptor = (NdTemplateFeatureDescriptor)methodDescriptor.getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
        if (templateFeatureDescriptor instanceof NdCollectionFactoryMethodFeatureDescriptor) {
            factoryMethodDescriptor = ((NdCollectionFactoryMethodFeatureDescriptor)templateFeatureDescriptor).getFactoryMethodDescriptor();
            // A factory feature without a factory method descriptor is a broken invariant, caught
            // by this assertion.
            NdBaseObject.assert_(factoryMethodDescriptor != null);
            collectionMethodAccessor = this.getOrCreateWrapper((NdAdvisorExternalJavaClass)externalMethod.getDeclaringClass(), factoryMethodDescriptor, this.collectionTypeDescriptor);
        } else {
            collectionMethodAccessor = new CollectionMethodAccessor((NdAdvisorExternalJavaClass)externalMethod.getDeclaringClass(), methodDescriptor, this.collectionTypeDescriptor);
        }
        // When several methods carry the same feature, the one wrapped last is what the cache
        // keeps.
        if (templateFeatureDescriptor instanceof NdCollectionContainsMethodFeatureDescriptor) {
            this.containsMethodCache = collectionMethodAccessor;
        } else if (templateFeatureDescriptor instanceof NdCollectionEnumerationMethodFeatureDescriptor) {
            this.enumerationMethodCache = collectionMethodAccessor;
        }
        return collectionMethodAccessor;
    }

    /**
     * Two passes: count the non-constructors, then fill. Example: 5 methods of which 2 are
     * constructors gives an array of 3. Every element must be an AdvisorJavaMethodBase.
     */
    private NdExternalMethod[] wrapMethods(NdExternalMethod[] externalMethods) {
        AdvisorJavaMethodBase method;
        int n = 0;
        for (int i = 0; i < externalMethods.length; ++i) {
            method = (AdvisorJavaMethodBase)externalMethods[i];
            if (method instanceof JavaConstructorMethod) continue;
            ++n;
        }
        NdExternalMethod[] externalMethods2 = new NdExternalMethod[n];
        n = 0;
        for (int i = 0; i < externalMethods.length; ++i) {
            method = (AdvisorJavaMethodBase)externalMethods[i];
            // ExternalJavaMethods are wrapped, constructors are dropped, and any other kind of
            // method is passed through as is.
            if (method instanceof ExternalJavaMethod) {
                externalMethods2[n++] = this.wrapMethod((ExternalJavaMethod)method);
                continue;
            }
            if (method instanceof JavaConstructorMethod) continue;
            externalMethods2[n++] = method;
        }
        return externalMethods2;
    }

    /**
     * Every call wraps again, so callers get new accessor objects and the caches are refreshed
     * each time.
     */
    public NdExternalMethod[] getDeclaredMethods() {
        NdExternalMethod[] externalMethods = null;
        externalMethods = super.getDeclaredMethods();
        externalMethods = this.wrapMethods(externalMethods);
        return externalMethods;
    }

    public NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException {
        NdExternalMethod[] externalMethods = null;
        externalMethods = super.getAllDeclaredMethods();
        externalMethods = this.wrapMethods(externalMethods);
        return externalMethods;
    }

    /**
     * Without overrides, the indexed constructor is used, so the property descriptor must be an
     * IndexedPropertyDescriptor or the cast fails. With either override present, the overrides are
     * used instead.
     */
    private NdExternalProperty wrapIndexedProperty(AliasedValueProperty aliasedValueProperty, ExternalJavaMethod externalJavaMethod, ExternalJavaMethod externalJavaMethod2) {
        CollectionAliasedValueProperty collectionAliasedValueProperty;
        if (externalJavaMethod == null && externalJavaMethod2 == null) {
            collectionAliasedValueProperty = new CollectionAliasedValueProperty((NdAdvisorExternalJavaClass)aliasedValueProperty.getDeclaringClass(), (IndexedPropertyDescriptor)aliasedValueProperty.getPropertyDescriptor(), this.collectionTypeDescriptor);
        } else {
            collectionAliasedValueProperty = new CollectionAliasedValueProperty((NdAdvisorExternalJavaClass)aliasedValueProperty.getDeclaringClass(), aliasedValueProperty.getPropertyDescriptor(), externalJavaMethod, externalJavaMethod2, this.collectionTypeDescriptor);
        }
        return collectionAliasedValueProperty;
    }

    /**
     * Same choice as wrapIndexedProperty, but for bean-style indexed properties, producing a
     * CollectionPropertyAccessor.
     */
    private NdExternalProperty wrapIndexedBeanProperty(IndexedPropertyAccessor indexedPropertyAccessor, ExternalJavaMethod externalJavaMethod, ExternalJavaMethod externalJavaMethod2) {
        CollectionPropertyAccessor collectionPropertyAccessor;
        if (externalJavaMethod == null && externalJavaMethod2 == null) {
            collectionPropertyAccessor = new CollectionPropertyAccessor((NdAdvisorExternalJavaClass)indexedPropertyAccessor.getDeclaringClass(), (IndexedPropertyDescriptor)indexedPropertyAccessor.getPropertyDescriptor(), this.collectionTypeDescriptor);
        } else {
            collectionPropertyAccessor = new CollectionPropertyAccessor((NdAdvisorExternalJavaClass)indexedPropertyAccessor.getDeclaringClass(), indexedPropertyAccessor.getPropertyDescriptor(), externalJavaMethod, externalJavaMethod2, this.collectionTypeDescriptor);
        }
        return collectionPropertyAccessor;
    }

    /**
     * The flag marks overrides that take index arguments. In that case a plain JavaValueProperty
     * becomes an indexed CollectionAliasedValueProperty; otherwise it becomes a
     * TemplatePropertyDescriptor, built with or without the overrides.
     */
    private NdExternalProperty wrapMethodProperty(JavaValueProperty javaValueProperty, ExternalJavaMethod externalJavaMethod, ExternalJavaMethod externalJavaMethod2, boolean bl) {
        AdvisorJavaProperty templatePropertyDescriptor;
        if (bl) {
            templatePropertyDescriptor = new CollectionAliasedValueProperty((NdAdvisorExternalJavaClass)javaValueProperty.getDeclaringClass(), javaValueProperty.getPropertyDescriptor(), externalJavaMethod, externalJavaMethod2, this.collectionTypeDescriptor);
        } else if (externalJavaMethod == null && externalJavaMethod2 == null) {
            templatePropertyDescriptor = new TemplatePropertyDescriptor((NdAdvisorExternalJavaClass)javaValueProperty.getDeclaringClass(), javaValueProperty.getPropertyDescriptor(), this.collectionTypeDescriptor);
        } else {
            templatePropertyDescriptor = new TemplatePropertyDescriptor((NdAdvisorExternalJavaClass)javaValueProperty.getDeclaringClass(), javaValueProperty.getPropertyDescriptor(), externalJavaMethod, externalJavaMethod2, this.collectionTypeDescriptor);
        }
        return templatePropertyDescriptor;
    }

    /**
     * The flag marks overrides that take index arguments. In that case the result is an indexed
     * CollectionPropertyAccessor; otherwise it is a CollectionPropertyDescriptor, built with or
     * without the overrides.
     */
    private NdExternalProperty wrapValueProperty(AdvisorJavaProperty valuePropertyBase, ExternalJavaMethod externalJavaMethod, ExternalJavaMethod externalJavaMethod2, boolean bl) {
        AdvisorJavaProperty collectionPropertyDescriptor;
        if (bl) {
            collectionPropertyDescriptor = new CollectionPropertyAccessor((NdAdvisorExternalJavaClass)valuePropertyBase.getDeclaringClass(), valuePropertyBase.getPropertyDescriptor(), externalJavaMethod, externalJavaMethod2, this.collectionTypeDescriptor);
        } else if (externalJavaMethod == null && externalJavaMethod2 == null) {
            collectionPropertyDescriptor = new CollectionPropertyDescriptor((NdAdvisorExternalJavaClass)valuePropertyBase.getDeclaringClass(), valuePropertyBase.getPropertyDescriptor(), this.collectionTypeDescriptor);
        } else {
            collectionPropertyDescriptor = new CollectionPropertyDescriptor((NdAdvisorExternalJavaClass)valuePropertyBase.getDeclaringClass(), valuePropertyBase.getPropertyDescriptor(), externalJavaMethod, externalJavaMethod2, this.collectionTypeDescriptor);
        }
        return collectionPropertyDescriptor;
    }

    /**
     * Getter and setter overrides come only from a NdCollectionPropertyFeatureDescriptor on a
     * AdvisorJavaProperty. They become ExternalJavaMethods of the same declaring class.
     */
    private NdExternalProperty wrapProperty(JavaPropertyBase javaPropertyBase) {
        ExternalJavaMethod externalJavaMethod = null;
        ExternalJavaMethod externalJavaMethod2 = null;
        if (javaPropertyBase instanceof AdvisorJavaProperty) {
            AdvisorJavaProperty valuePropertyBase = (AdvisorJavaProperty)javaPropertyBase;
            NdTemplateFeatureDescriptor templateFeatureDescriptor = (NdTemplateFeatureDescriptor)valuePropertyBase.getPropertyDescriptor().getValue("ND_TEMPLATE_FEATURE_DESCRIPTOR");
            if (templateFeatureDescriptor instanceof NdCollectionPropertyFeatureDescriptor) {
                NdCollectionPropertyFeatureDescriptor collectionPropertyFeatureDescriptor = (NdCollectionPropertyFeatureDescriptor)templateFeatureDescriptor;
                Method method = collectionPropertyFeatureDescriptor.getGetterOverride();
                Method method2 = collectionPropertyFeatureDescriptor.getSetterOverride();
                if (method != null) {
                    externalJavaMethod = new ExternalJavaMethod((NdAdvisorExternalJavaClass)javaPropertyBase.getDeclaringClass(), new MethodDescriptor(method));
                }
                if (method2 != null) {
                    externalJavaMethod2 = new ExternalJavaMethod((NdAdvisorExternalJavaClass)javaPropertyBase.getDeclaringClass(), new MethodDescriptor(method2));
                }
            }
        }
        // overrides that take index arguments turn the property into an indexed one
        boolean bl = false;
        if (externalJavaMethod != null || externalJavaMethod2 != null) {
            // A getter needs at least one parameter and a setter at least two, the value plus an
            // index. For example, get(int) gives true, set(Object) gives false and set(int,
            // Object) gives true.
            bl = externalJavaMethod != null && externalJavaMethod.getRawParameterTypes().length > 0 || externalJavaMethod2 != null && externalJavaMethod2.getRawParameterTypes().length > 1;
        }
        NdExternalProperty ndExternalProperty;
        // AliasedValueProperty is itself an AdvisorJavaProperty, so the more specific tests must come
        // before the AdvisorJavaProperty test. Properties of any other kind are returned unwrapped.
        if (javaPropertyBase instanceof AliasedValueProperty) {
            ndExternalProperty = this.wrapIndexedProperty((AliasedValueProperty)javaPropertyBase, externalJavaMethod, externalJavaMethod2);
        } else if (javaPropertyBase instanceof IndexedPropertyAccessor) {
            ndExternalProperty = this.wrapIndexedBeanProperty((IndexedPropertyAccessor)javaPropertyBase, externalJavaMethod, externalJavaMethod2);
        } else if (javaPropertyBase instanceof JavaValueProperty) {
            ndExternalProperty = this.wrapMethodProperty((JavaValueProperty)javaPropertyBase, externalJavaMethod, externalJavaMethod2, bl);
        } else if (javaPropertyBase instanceof AdvisorJavaProperty) {
            ndExternalProperty = this.wrapValueProperty((AdvisorJavaProperty)javaPropertyBase, externalJavaMethod, externalJavaMethod2, bl);
        } else {
            ndExternalProperty = javaPropertyBase;
        }
        return ndExternalProperty;
    }

    private NdExternalProperty[] wrapProperties(NdExternalProperty[] ndExternalPropertyArray) {
        // Keeps length and order; every element must be a JavaPropertyBase or the cast fails.
        NdExternalProperty[] ndExternalPropertyArray2 = new NdExternalProperty[ndExternalPropertyArray.length];
        for (int i = 0; i < ndExternalPropertyArray.length; ++i) {
            ndExternalPropertyArray2[i] = this.wrapProperty((JavaPropertyBase)ndExternalPropertyArray[i]);
        }
        return ndExternalPropertyArray2;
    }

    public NdExternalProperty[] getDeclaredProperties() {
        NdExternalProperty[] ndExternalPropertyArray = super.getDeclaredProperties();
        return this.wrapProperties(ndExternalPropertyArray);
    }

    public NdExternalProperty[] getAllDeclaredProperties() throws InconsistentPropertyException {
        NdExternalProperty[] ndExternalPropertyArray = super.getAllDeclaredProperties();
        return this.wrapProperties(ndExternalPropertyArray);
    }

    public NdExternalProperty[] getDeclaredStaticProperties() {
        NdExternalProperty[] ndExternalPropertyArray = super.getDeclaredStaticProperties();
        return this.wrapProperties(ndExternalPropertyArray);
    }

    public NdExternalProperty[] getAllDeclaredStaticProperties() throws InconsistentPropertyException {
        NdExternalProperty[] ndExternalPropertyArray = super.getAllDeclaredStaticProperties();
        return this.wrapProperties(ndExternalPropertyArray);
    }

    public NdExternalValueProperty getDeclaredValueProperty() {
        // The inherited value property must be an AdvisorJavaProperty. It is wrapped like any
        // other property, and the wrapped result must again be a value property for the final
        // cast.
        NdExternalProperty valuePropertyBase = (AdvisorJavaProperty)super.getDeclaredValueProperty();
        if (valuePropertyBase != null) {
            valuePropertyBase = this.wrapProperty((AdvisorJavaProperty)valuePropertyBase);
        }
        return (NdExternalValueProperty)valuePropertyBase;
    }

    public NdExternalValueProperty getAllDeclaredValueProperties() throws InconsistentPropertyException {
        NdExternalProperty valuePropertyBase = (AdvisorJavaProperty)super.getAllDeclaredValueProperties();
        if (valuePropertyBase != null) {
            valuePropertyBase = this.wrapProperty((AdvisorJavaProperty)valuePropertyBase);
        }
        return (NdExternalValueProperty)valuePropertyBase;
    }

    /**
     * Null when there is no enumeration method, no provider, or the return type's class is not an
     * enumeration class; next and hasNext then return null.
     */
    private NdExternalEnumerationClass getEnumerationDelegate() {
        NdExternalEnumerationClass enumerationClass = null;
        NdAdvisorExternalJavaClassProvider tearoff = this.getProvider();
        NdExternalMethod enumerationMethod = this.getEnumerationMethod();
        if (enumerationMethod != null && tearoff != null) {
            NdExternalClass returnClass = tearoff.getExternalClassForImplementation(enumerationMethod.getReturnType());
            if (returnClass instanceof NdExternalEnumerationClass) {
                enumerationClass = (NdExternalEnumerationClass)returnClass;
            }
        }
        return enumerationClass;
    }

    /**
     * Returns itself, so next and hasNext are served by the methods below rather than by another
     * class.
     */
    public NdExternalEnumerationClass getEnumerationClass() {
        return this;
    }

    /**
     * While the cache is empty, the superclass's contains method is returned without being cached.
     * With no collection superclass, the empty cache value, null, is returned.
     */
    public NdExternalMethod getContainsMethod() {
        if (this.containsMethodCache == null) {
            NdExternalClass superclass = this.getSuperclass();
            if (superclass instanceof NdExternalCollectionClass) {
                NdExternalCollectionClass collectionClass = (NdExternalCollectionClass)superclass;
                return collectionClass.getContainsMethod();
            }
        }
        return this.containsMethodCache;
    }

    public NdExternalMethod getEnumerationMethod() {
        if (this.enumerationMethodCache == null) {
            NdExternalClass superclass = this.getSuperclass();
            if (superclass instanceof NdExternalCollectionClass) {
                NdExternalCollectionClass collectionClass = (NdExternalCollectionClass)superclass;
                return collectionClass.getEnumerationMethod();
            }
        }
        return this.enumerationMethodCache;
    }

    /**
     * The delegate's next method must be an ExternalJavaMethod. It is rewrapped with the contained
     * type as its result type, so items come out typed as this collection's elements.
     */
    public NdExternalMethod getNextMethod() {
        NdExternalEnumerationClass enumerationClass = this.getEnumerationDelegate();
        if (enumerationClass == null) {
            return null;
        }
        ExternalJavaMethod externalJavaMethod = (ExternalJavaMethod)enumerationClass.getNextMethod();
        MethodDescriptor methodDescriptor = externalJavaMethod.getMethodDescriptor();
        return new CollectionMethodAccessor((NdAdvisorExternalJavaClass)externalJavaMethod.getDeclaringClass(), methodDescriptor, this.collectionTypeDescriptor, this.collectionTypeDescriptor.getContainedTypeDescriptor());
    }

    /**
     * Unlike next, hasNext is returned as the delegate gives it, with no rewrapping.
     */
    public NdExternalMethod getHasNextMethod() {
        NdExternalEnumerationClass enumerationClass = this.getEnumerationDelegate();
        if (enumerationClass == null) {
            return null;
        }
        return enumerationClass.getHasNextMethod();
    }

    /**
     * Always reports item change notification and lists no contents modification methods, whatever
     * the underlying Java class.
     */
    public boolean notifiesOnItemChanges() {
        return true;
    }

    public NdExternalMethod[] getContentsModificationMethods() {
        return new NdExternalMethod[0];
    }

    /**
     * Stores the wrapper under the pair of declaring class and method descriptor, the same key
     * used by getOrCreateWrapper and findWrapper.
     */
    void putWrapper(FactoryMethodAccessor collectionMethodWrapper, NdAdvisorExternalJavaClass cls, MethodDescriptor md) {
        this.methodWrappers2.put(new ClassObjectKey(cls, md), collectionMethodWrapper);
    }

    /**
     * A newly created wrapper is not stored by this method; later lookups find it only if
     * putWrapper is called for the same key.
     */
    FactoryMethodAccessor getOrCreateWrapper(NdAdvisorExternalJavaClass cls, MethodDescriptor methodDescriptor, NdExternalCollectionTypeDescriptor collectionTypeDescriptor) {
        FactoryMethodAccessor collectionMethodWrapper = (FactoryMethodAccessor)this.methodWrappers2.get(new ClassObjectKey(cls, methodDescriptor));
        if (collectionMethodWrapper == null) {
            collectionMethodWrapper = new FactoryMethodAccessor(this, cls, methodDescriptor, collectionTypeDescriptor);
        }
        return collectionMethodWrapper;
    }

    /**
     * Returns null when no wrapper was stored for this class and descriptor.
     */
    FactoryMethodAccessor findWrapper(NdAdvisorExternalJavaClass cls, MethodDescriptor md) {
        return (FactoryMethodAccessor)this.methodWrappers2.get(new ClassObjectKey(cls, md));
    }

    /**
     * Initialized at declaration, so it already exists when the constructor body runs and copyFrom
     * or method wrapping can reach it.
     */
    private Hashtable methodWrappers2 = new Hashtable();
}
