/*
 * Imports a Java class into the engine's external-class model. initializeClass introspects it with
 * java.beans and wraps its constructors, bean properties, accessor pairs, public static final
 * fields, default property, methods and public instance fields, then declares the subset that the
 * mapping options and CustomClassSettings allow. Each member kind has a wrapper layer holding
 * every importable member, keyed by Method identifier, Constructor, Field or descriptor key, and a
 * declared layer holding what is mapped, plus lazily merged caches across interfaces and
 * superclass. The shared provider registers every class, so ancestors are imported first, and
 * later add and remove calls validate and clear caches down the subclass or implementor tree.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalClass;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdAdvisorExternalObjectFactory;
import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.base.DuplicateExternalClassException;
import COM.zenvenix.objects.base.ExternalMappingException;
import COM.zenvenix.objects.base.InconsistentPropertyException;
import COM.zenvenix.objects.base.MemberImportException;
import COM.zenvenix.objects.base.NdAmbiguousMethodException;
import COM.zenvenix.objects.base.NdBoundPropertyBindException;
import COM.zenvenix.objects.base.NdClassImportException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassBase;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalIndexedProperty;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalMethodSignatureDescriptor;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalProperty;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalValueProperty;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.base.NdInconsistentMethodSignatureException;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.objects.corba.CorbaException;
import COM.zenvenix.objects.corba.CorbaHelperBinding;
import COM.zenvenix.objects.corba.CorbaBridge;
import COM.zenvenix.objects.java.EventSetInfo;
import COM.zenvenix.objects.java.NdBeanInfo;
import COM.zenvenix.objects.java.NdCollectionItemAddedEvent;
import COM.zenvenix.objects.java.NdCollectionItemListModifiedEvent;
import COM.zenvenix.objects.java.NdCollectionItemModifiedEvent;
import COM.zenvenix.objects.java.NdCollectionItemRemovedEvent;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.FeatureDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdAdvisorExternalJavaClass extends NdAdvisorExternalClass implements Cloneable
{
/**
 * Values for customMappingOption and classMemberMappingOption. 0 leaves a member's own mapping
 * decision unchanged, 1 forces the member to be mapped and 2 forces it unmapped;
 * applyCustomMapping and applyMemberMapping throw IllegalArgumentException for any other value.
 */
private static final int MAPPING_DEFAULT = 0;
private static final int MAPPING_INCLUDE = 1;
private static final int MAPPING_EXCLUDE = 2;

// The Java class whose information will be imported
private Class javaClass;

/**
 * Type descriptor for javaClass, rebuilt by setJavaClass whenever the class changes. The provider
 * indexes classes by such descriptors, which is how getSuperclass, getDeclaredInterfaces and the
 * import helpers find the mapping of a related Java type.
 */
private NdExternalTypeDescriptor implementationDescriptor;

/**
 * Filled from the BeanDescriptor in initializeClass, or copied in copyFrom. shortDescription
 * becomes the empty string when the bean gives none or only repeats the short class name;
 * customizable is set to true by reset.
 */
private String shortDescription;
private boolean expert;
private boolean hidden;
private boolean customizable;

/**
 * sharedInstances is only stored and reported by this class. hasDefaultConstructor is set by
 * importConstructors when javaClass is public and has a public no-argument constructor, and
 * isInstantiable reads it.
 */
private boolean sharedInstances;
private boolean hasDefaultConstructor;

/**
 * Registry holding every imported class. When it is null the class stands alone: no interfaces or
 * superclass are imported, getDeclaredInterfaces is empty, getSuperclass is null and setName
 * performs no duplicate check.
 */
private NdAdvisorExternalJavaClassProvider provider;

/**
 * Mapped class name. It is changed only through setName, which keeps the provider's registration
 * in step with it.
 */
private String name;

/**
 * Display name from the BeanDescriptor passed through the mapping convention, or the
 * convention-adjusted short class name; initializeClass uses it as the name when neither an
 * explicit name nor a custom advisor class name is given.
 */
private String displayName;

/**
 * Every importable method wrapped for this class, in import order, whether or not it is currently
 * declared; indexed accessors added during importProperties are included.
 */
private Vector methodWrappers;

/**
 * The same wrappers keyed by NdBeanInfo.createIdentifierString of the underlying Method, so a
 * MethodDescriptor built separately for that Method, as createProperty and
 * synthesizePropertyFromMethod do, still finds the existing wrapper.
 */
private Hashtable methodWrappersByKey;

/**
 * declaredMethods holds the methods and constructors currently mapped. The two caches stay null
 * until first requested, and the declared cache is cleared whenever a declaration changes here or
 * in an ancestor.
 */
private Vector declaredMethods;
private NdExternalMethod[] allDeclaredMethodsCache;
private ExternalJavaMethod[] allMappableMethodsCache;
/**
 * Static no-argument method or constructor that createInstance calls instead of Beans.instantiate;
 * set only through setInstantiationMethod, which checks its shape and return type.
 */
private AdvisorJavaMethodBase instantiationMethod;

/**
 * Wrappers for public constructors that take parameters; the no-argument constructor is not
 * wrapped and only sets hasDefaultConstructor. The table is keyed by the Constructor object.
 */
private JavaConstructorMethod[] constructorWrappers;
private Hashtable constructorWrappersByKey;

/**
 * Wrappers for bean properties, synthesized accessor-pair properties and public instance fields,
 * kept whether or not they are declared.
 */
private Vector propertyWrappers;

/**
 * Keyed by each wrapper's getTypeDescriptor; findPropertyWrapperByDescriptor and
 * isValuePropertyDefined look up with JavaPropertyBase.getDescriptorIdentifier of a
 * PropertyDescriptor, so those two keys must agree for a wrapper to be found.
 */
private Hashtable propertyWrappersByKey;

/**
 * Currently mapped instance properties, plus merged caches over the hierarchy that follow the same
 * clearing rules as the method caches.
 */
private Vector declaredProperties;
private NdExternalProperty[] allDeclaredPropertiesCache;
private JavaPropertyBase[] allMappablePropertiesCache;

/**
 * One wrapper per public static final field declared by javaClass itself, built in
 * importStaticFields or cloned in copyFrom.
 */
private StaticFieldProperty[] staticPropertyWrappers;

/**
 * The same static wrappers keyed by their Field, so recordDeclaredStaticProperty and
 * removeDeclaredStaticProperty can map any StaticFieldProperty back to this class's own wrapper.
 */
private Hashtable staticPropertyWrappersByField;

/**
 * Mapped static properties and their merged caches; kept apart from declaredProperties, but
 * getAllPropertiesArray joins both for name-conflict checks.
 */
private Vector declaredStaticProperties;
private NdExternalProperty[] allDeclaredStaticPropertiesCache;
private StaticFieldProperty[] allMappableStaticPropertiesCache;

/**
 * This class's wrapper for the bean's default property, created by createValueProperty. It is
 * enabled only while it is the declared value property, as decided in recordValueProperty.
 */
private AdvisorJavaProperty valueProperty;

/**
 * The single declared value property, or null; unlike methods and properties there is one slot
 * rather than a list.
 */
private NdExternalValueProperty declaredValueProperty;
private NdExternalValueProperty allDeclaredValuePropertiesCache;
private AdvisorJavaProperty[] allMappableValuePropertiesCache;

/**
 * Lazily built map from PropertyDescriptor name to bound-capable AdvisorJavaProperty, shared by
 * every BoundPropertyListener this class creates. eventSetInfo is the generic property-change
 * event set from NdBeanInfo; when it is null, addBoundPropertyListeners attaches nothing.
 */
private Hashtable boundProperties;
private EventSetInfo eventSetInfo;

/**
 * mappingConvention comes from the provider for the class's package. Value 1 enables synthesizing
 * properties from accessor pairs and makes a declared accessor and its property exclude each
 * other; value 2 makes names drop one leading underscore.
 */
private int mappingConvention;
private int customMappingOption = MAPPING_DEFAULT;
private int classMemberMappingOption = MAPPING_DEFAULT;

/**
 * False until resolve has imported the types used by declared members; every recorded declaration
 * sets it back to false.
 */
private boolean resolved;

/**
 * Re-entrancy guards for the getAllMappable methods. If a merge comes back to a class that is
 * still collecting, the hierarchy is circular and IllegalStateException is thrown instead of
 * recursing without end.
 */
private boolean collectingMethods;
private boolean collectingProperties;
private boolean collectingStaticProperties;
private boolean collectingValueProperties;

/**
 * Created on the first getCorbaClassInfo call, and only when corbaCompatible is set.
 */
private CorbaHelperBinding corbaClassInfo;

/**
 * Decided in setJavaClass; it stays false whenever CorbaBridge reports itself unavailable, so
 * isInstance then skips its remote type check.
 */
private boolean corbaCompatible;

// Lazily resolved class references
static Class objectClass;

/**
 * Like objectClass, each of these is filled by classForName on first use and then reused; a class
 * that cannot be found surfaces as NoClassDefFoundError at that first use.
 */
static Class voidClass;

static Class templateJavaClass;

static Class enumerationClass;

static Class comObjectClass;

/**
 * Message builders for the three failure paths of this class: cloning a mapping, importing a Java
 * class and removing a listener when an object resets.
 */
private static String errorCloningMessage(String s)
{
    return NdStrings.formatWithArg("ErrorCloningExternalJavaClass",s);
}

private static String importFailureMessage(String s)
{
    return NdStrings.formatWithArg("CouldNotImportJavaClass",s);
}

private static String resetFailureMessage(Object o)
{
    return NdStrings.formatWithArg("ErrorResettingExternalJavaObjectAnd",o);
}

/**
 * Removes exactly one leading underscore: "__x" becomes "_x", "_" becomes the empty string and "x"
 * is returned unchanged. applyNamingConvention uses it for convention 2.
 */
private static String stripLeadingUnderscore(String s)
{
    int start = 0;
    if (s.startsWith("_")) {
        start = 1;
    }
    return s.substring(start);
}

/**
 * Linear search for the first method whose signature descriptor equals one built from only a name
 * and parameter types, so methods that differ only in return type or declaring class count as a
 * match. Returns null for an empty array or when nothing matches.
 */
private static NdExternalMethod findMethodBySignature(NdExternalMethod[] ndExternalMethodArray, String string, NdExternalTypeDescriptor[] ndExternalTypeDescriptorArray)
{
    NdExternalMethod ndExternalMethod = null;
    int n = ndExternalMethodArray.length;
    // An empty array returns null at once, without building a signature descriptor.
    if (n < 1) {
        return ndExternalMethod;
    }
    NdExternalMethodSignatureDescriptor ndExternalMethodSignatureDescriptor = NdExternalMethodSignatureDescriptor.createDescriptor(string,ndExternalTypeDescriptorArray);
    for (int i = 0; i < n; i++) {
        NdExternalMethod ndExternalMethod2 = ndExternalMethodArray[i];
        NdExternalMethodSignatureDescriptor ndExternalMethodSignatureDescriptor2 = NdExternalMethodSignatureDescriptor.createDescriptor(ndExternalMethod2);
        if (!ndExternalMethodSignatureDescriptor2.equals(ndExternalMethodSignatureDescriptor)) continue;
        ndExternalMethod = ndExternalMethod2;
        break;
    }
    return ndExternalMethod;
}

/**
 * Returns the first property whose name equals the given string exactly, case included, or null.
 * The string must not be null because equals is called on it.
 */
private static NdExternalProperty findPropertyByName(NdExternalProperty[] ndExternalPropertyArray, String string)
{
    NdExternalProperty ndExternalProperty = null;
    int n = ndExternalPropertyArray.length;
    if (n < 1) {
        return ndExternalProperty;
    }
    for (int i = 0; i < n; i++) {
        NdExternalProperty ndExternalProperty2 = ndExternalPropertyArray[i];
        if (!string.equals(ndExternalProperty2.getName())) continue;
        ndExternalProperty = ndExternalProperty2;
        break;
    }
    return ndExternalProperty;
}

/**
 * Ensures every Java type that a method returns or takes has its own external class in the
 * provider. A type with no mapping yet is created from its descriptor and resolved, which recurses
 * into that class's own members; non-Java descriptors and registered types are skipped.
 */
private static void importMethodTypes(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdExternalMethod[] ndExternalMethodArray)
throws NdClassImportException
{
    for (NdExternalMethod ndExternalMethod : ndExternalMethodArray) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass;
        NdExternalTypeDescriptor ndExternalTypeDescriptor = ndExternalMethod.getReturnType();
        if (NdAdvisorExternalJavaClass.isJavaTypeDescriptor(ndExternalTypeDescriptor) && ndAdvisorExternalJavaClassProvider.getExternalClassForImplementation(ndExternalTypeDescriptor) == null) {
            ndAdvisorExternalJavaClass = null;
            try {
                // If resolve fails, the just-created class is removed from the provider; if
                // createFromDescriptor itself throws, the variable is still null here and the
                // failed constructor has already removed its own registration in initializeClass.
                ndAdvisorExternalJavaClass = NdAdvisorExternalJavaClass.createFromDescriptor(ndAdvisorExternalJavaClassProvider,ndExternalTypeDescriptor);
                ndAdvisorExternalJavaClass.resolve();
            }
            catch (NdClassImportException ndClassImportException) {
                if (ndAdvisorExternalJavaClass != null) {
                    ndAdvisorExternalJavaClassProvider.removeExternalClass(ndAdvisorExternalJavaClass);
                }
                // A MemberImportException from deeper in the chain is rethrown unchanged, so the
                // innermost failing member stays the one reported; any other import failure is
                // wrapped with this method as context.
                if (ndClassImportException instanceof MemberImportException) {
                    throw ndClassImportException;
                }
                throw new ImportingMemberException(NdStrings.getString("ErrorImportingJavaClassForReturnType"),ndClassImportException,ndExternalMethod);
            }
        }
        NdExternalTypeDescriptor[] ndExternalTypeDescriptorArray = ndExternalMethod.getParameterTypes();
        int n = ndExternalTypeDescriptorArray.length;
        for (int i = 0; i < n; i++) {
            if (!NdAdvisorExternalJavaClass.isJavaTypeDescriptor(ndExternalTypeDescriptorArray[i]) || ndAdvisorExternalJavaClassProvider.getExternalClassForImplementation(ndExternalTypeDescriptorArray[i]) != null) continue;
            ndAdvisorExternalJavaClass = null;
            try {
                ndAdvisorExternalJavaClass = NdAdvisorExternalJavaClass.createFromDescriptor(ndAdvisorExternalJavaClassProvider,ndExternalTypeDescriptorArray[i]);
                ndAdvisorExternalJavaClass.resolve();
            }
            catch (NdClassImportException ndClassImportException) {
                if (ndAdvisorExternalJavaClass != null) {
                    ndAdvisorExternalJavaClassProvider.removeExternalClass(ndAdvisorExternalJavaClass);
                }
                if (ndClassImportException instanceof MemberImportException) {
                    throw ndClassImportException;
                }
                // Argument positions are reported counting from 1: a failure on the first
                // parameter, i = 0, produces "1".
                throw new ImportingMemberException(NdStrings.formatWithArg("ErrorImportingJavaClassForArgument",Integer.toString(i + 1)),ndClassImportException,ndExternalMethod);
            }
        }
    }
}

/**
 * Counterpart of importMethodTypes for properties: the property type and, for indexed properties,
 * each index type must have an external class before the declaring class counts as resolved. The
 * same removal and rethrow rules apply.
 */
private static void importPropertyTypes(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdExternalProperty[] ndExternalPropertyArray)
throws NdClassImportException
{
    for (NdExternalProperty ndExternalProperty : ndExternalPropertyArray) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass;
        NdExternalTypeDescriptor ndExternalTypeDescriptor = ndExternalProperty.getPropertyType();
        if (NdAdvisorExternalJavaClass.isJavaTypeDescriptor(ndExternalTypeDescriptor) && ndAdvisorExternalJavaClassProvider.getExternalClassForImplementation(ndExternalTypeDescriptor) == null) {
            ndAdvisorExternalJavaClass = null;
            try {
                ndAdvisorExternalJavaClass = NdAdvisorExternalJavaClass.createFromDescriptor(ndAdvisorExternalJavaClassProvider,ndExternalTypeDescriptor);
                ndAdvisorExternalJavaClass.resolve();
            }
            catch (NdClassImportException ndClassImportException) {
                if (ndAdvisorExternalJavaClass != null) {
                    ndAdvisorExternalJavaClassProvider.removeExternalClass(ndAdvisorExternalJavaClass);
                }
                if (ndClassImportException instanceof MemberImportException) {
                    throw ndClassImportException;
                }
                throw new ImportingMemberException(NdStrings.getString("ErrorImportingJavaClassForProperty"),ndClassImportException,ndExternalProperty);
            }
        }
        // Only indexed properties carry index types; any other property is finished once its own
        // type is handled.
        if (!(ndExternalProperty instanceof NdExternalIndexedProperty)) continue;
        NdExternalTypeDescriptor[] ndExternalTypeDescriptorArray = ((NdExternalIndexedProperty)ndExternalProperty).getIndexTypes();
        int n = ndExternalTypeDescriptorArray.length;
        for (int i = 0; i < n; i++) {
            if (!NdAdvisorExternalJavaClass.isJavaTypeDescriptor(ndExternalTypeDescriptorArray[i]) || ndAdvisorExternalJavaClassProvider.getExternalClassForImplementation(ndExternalTypeDescriptorArray[i]) != null) continue;
            ((NdAdvisorExternalJavaTypeDescriptor)ndExternalTypeDescriptorArray[i]).getJavaClass();
            ndAdvisorExternalJavaClass = null;
            try {
                ndAdvisorExternalJavaClass = NdAdvisorExternalJavaClass.createFromDescriptor(ndAdvisorExternalJavaClassProvider,ndExternalTypeDescriptorArray[i]);
                ndAdvisorExternalJavaClass.resolve();
            }
            catch (NdClassImportException ndClassImportException) {
                if (ndAdvisorExternalJavaClass != null) {
                    ndAdvisorExternalJavaClassProvider.removeExternalClass(ndAdvisorExternalJavaClass);
                }
                if (ndClassImportException instanceof MemberImportException) {
                    throw ndClassImportException;
                }
                // Index type failures reuse the argument message with a 1-based position, so the
                // second index type is reported as "2".
                throw new ImportingMemberException(NdStrings.formatWithArg("ErrorImportingJavaClassForArgument",Integer.toString(i + 1)),ndClassImportException,ndExternalProperty);
            }
        }
    }
}

/**
 * Default mapped name: the short class name passed through the mapping convention; under
 * convention 2 a short name "_Rate" becomes "Rate".
 */
private String getDefaultClassName()
{
    return conventionName(javaClass.getName());
}

private String conventionName(String string)
{
    // Applies the convention to the short form of any class or display name, so deriveDisplayName
    // and getDefaultClassName produce names in the same form.
    return NdAdvisorExternalJavaClass.applyNamingConvention(NdBeanInfo.getShortClassName(string),getMappingConvention());
}

/**
 * Uses the BeanDescriptor's display name when it has one, otherwise the default class name; both
 * pass through the mapping convention.
 */
private String deriveDisplayName(BeanDescriptor beanDescriptor)
{
    String string = null;
    if (beanDescriptor != null) {
        string = beanDescriptor.getDisplayName();
    }
    String string2 = string == null ? this.getDefaultClassName() : this.conventionName(string);
    return string2;
}

/**
 * Keeps javaClass, implementationDescriptor and corbaCompatible in step; every path that changes
 * javaClass goes through here via reset.
 */
private void setJavaClass(Class clazz)
{
    this.javaClass = clazz;
    this.implementationDescriptor = NdAdvisorExternalJavaTypeDescriptor.createInstance(this.javaClass);
    if (CorbaBridge.isAvailable()) {
        this.corbaCompatible = CorbaBridge.isCorbaObjectClass(this.javaClass);
    } else {
        this.corbaCompatible = false;
    }
}

/**
 * Returns the instance to an unimported state for clazz: declared vectors become empty, wrapper
 * tables and caches become null and the object factory is chosen again. mappingConvention, the
 * mapping options, shortDescription, expert, hidden, displayName, sharedInstances and
 * hasDefaultConstructor are left as they were, so callers must set them afterwards, as
 * initializeClass and copyFrom do.
 */
private void reset(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class clazz)
{
    this.setJavaClass(clazz);
    this.provider = ndAdvisorExternalJavaClassProvider;
    this.declaredMethods = new Vector();
    this.declaredProperties = new Vector();
    this.declaredStaticProperties = new Vector();
    this.declaredValueProperty = null;
    this.customizable = true;
    // The factory choice depends only on javaClass, which setJavaClass has just set above.
    this.chooseObjectFactory();
    this.name = null;
    // The method and property wrapper tables stay null until importProperties or copyFrom rebuilds
    // them; findMethodWrapper and findPropertyWrapper fail if called before that.
    this.methodWrappers = null;
    this.methodWrappersByKey = null;
    this.allDeclaredMethodsCache = null;
    this.allMappableMethodsCache = null;
    this.instantiationMethod = null;
    this.constructorWrappers = null;
    this.constructorWrappersByKey = null;
    this.propertyWrappers = null;
    this.propertyWrappersByKey = null;
    this.allDeclaredPropertiesCache = null;
    this.allMappablePropertiesCache = null;
    this.staticPropertyWrappers = null;
    this.staticPropertyWrappersByField = null;
    this.allDeclaredStaticPropertiesCache = null;
    this.allMappableStaticPropertiesCache = null;
    this.valueProperty = null;
    this.allDeclaredValuePropertiesCache = null;
    this.allMappableValuePropertiesCache = null;
    this.boundProperties = null;
    this.eventSetInfo = null;
    this.resolved = false;
    this.collectingMethods = false;
    this.collectingProperties = false;
    this.collectingStaticProperties = false;
    this.collectingValueProperties = false;
    this.corbaClassInfo = null;
}

/**
 * Package-level entry to reset. Afterwards the instance has no declared members and no wrapper
 * tables until it is imported or copied into again.
 */
void reinitialize(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class clazz)
{
    this.reset(ndAdvisorExternalJavaClassProvider,clazz);
}

/**
 * Full import of clazz into this instance. On any failure the instance is removed from the
 * provider and an NdClassImportException is thrown, except for Errors unrelated to introspection,
 * which pass through unchanged.
 */
private void initializeClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class clazz, String string)
throws NdClassImportException
{
    BeanInfo beanInfo;
    // A private class is refused before any state changes, so the provider is left untouched on
    // this failure.
    if (Modifier.isPrivate(clazz.getModifiers())) {
        throw new NdClassImportException(NdStrings.formatWithArg("CannotImportJavaClassBecauseClassIs",clazz.getName()));
    }
    this.reset(ndAdvisorExternalJavaClassProvider,clazz);
    // Before this class's own custom settings are read, the provider is asked to drop custom class
    // info stored under the package name.
    String string2 = NdBeanInfo.getPackageName(this.javaClass);
    if (this.provider != null) {
        this.provider.removeCustomClassInfoByName(string2);
    }
    CustomClassSettings ndExternalClassCustomInfo = null;
    // The mapping convention is looked up per package, the member mapping option is provider-wide,
    // and the custom option comes from this class's own CustomClassSettings when there is any.
    if (this.provider != null) {
        this.mappingConvention = this.provider.getPackageDefaultMappingConvention(string2);
        this.classMemberMappingOption = this.provider.getClassMemberMappingOption();
        ndExternalClassCustomInfo = this.provider.getCustomClassInfo(this.javaClass);
        if (ndExternalClassCustomInfo != null) {
            this.customMappingOption = ndExternalClassCustomInfo.getMappingOption();
        }
    }
    try {
        // Interfaces and superclass are imported before this class's members, so the conflict
        // checks, the inconsistency resolution and the isMethodDefinedBy and isPropertyDefinedBy
        // lookups below can reach them through the provider.
        if (this.provider != null) {
            this.importInterfaces();
            this.importSuperclass();
        }
        beanInfo = Introspector.getBeanInfo(this.javaClass);
        BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
        if (beanDescriptor != null) {
            this.expert = beanDescriptor.isExpert();
            this.hidden = beanDescriptor.isHidden();
            this.shortDescription = beanDescriptor.getShortDescription();
            // A short description equal to the short class name carries no information and is
            // cleared; that case and a missing descriptor both end up as the empty string.
            if (this.shortDescription != null && this.shortDescription.equals(NdBeanInfo.getShortClassName(this.javaClass))) {
                this.shortDescription = null;
            }
        }
        if (this.shortDescription == null) {
            this.shortDescription = "";
        }
        this.displayName = this.deriveDisplayName(beanDescriptor);
        // Name precedence: the explicit argument, then the custom settings' advisor class name,
        // then the display name. setName also registers this class with the provider and throws if
        // another mapping already owns the name.
        if (string == null) {
            string = ndExternalClassCustomInfo != null ? ndExternalClassCustomInfo.getAdvisorClassName() : this.displayName;
        }
        this.setName(string);
        NdBeanInfo ndBeanInfo = new NdBeanInfo(beanInfo);
        this.eventSetInfo = ndBeanInfo.getGenericPropertyChangeEventSetInfo();
        // Inherited declarations that conflict between interfaces are removed before this class
        // adds any members of its own.
        this.resolveInconsistentMethods();
        this.resolveInconsistentProperties();
        this.resolveInconsistentValueProperties();
        // Order matters: constructors have their own tables; importProperties creates
        // methodWrappers and methodWrappersByKey, which every later method import needs; methods
        // come after properties so accessors already owned by an enabled property stay undeclared;
        // public instance fields are added last.
        this.importConstructors(ndBeanInfo,ndExternalClassCustomInfo);
        this.importProperties(ndBeanInfo,ndExternalClassCustomInfo);
        this.importStaticFields(ndBeanInfo,ndExternalClassCustomInfo);
        this.importDefaultPropertyIndex(ndBeanInfo,ndExternalClassCustomInfo);
        this.importMethods(ndBeanInfo,ndExternalClassCustomInfo);
        this.importPublicFields(ndBeanInfo,ndExternalClassCustomInfo);
        // Both vectors are trimmed once all wrappers are in; neither is modified again during this
        // import.
        this.methodWrappers.trimToSize();
        this.propertyWrappers.trimToSize();
        if (this.provider != null) {
            // When the provider forces member mapping, the custom settings are created and added
            // if missing, or updated from this class if present, and then stamped with the
            // provider's option.
            if (this.classMemberMappingOption != 0) {
                if (ndExternalClassCustomInfo == null) {
                    ndExternalClassCustomInfo = new CustomClassSettings(this);
                    this.provider.addCustomClassInfo(ndExternalClassCustomInfo);
                } else {
                    ndExternalClassCustomInfo.applyAdvisorClass(this);
                }
                ndExternalClassCustomInfo.setMappingOption(this.classMemberMappingOption);
                return;
            }
            // With no forced option, existing custom settings are updated from the imported class
            // and no new settings are created.
            if (ndExternalClassCustomInfo != null) {
                ndExternalClassCustomInfo.applyAdvisorClass(this);
            }
            return;
        }
        if (ndExternalClassCustomInfo != null) {
            ndExternalClassCustomInfo.applyAdvisorClass(this);
        }
    }
    catch (Exception exception) {
        // Removal runs even if the failure came before setName registered the class; import
        // exceptions keep their type, anything else is printed and wrapped.
        if (this.provider != null) {
            this.provider.removeExternalClass(this);
        }
        if (exception instanceof NdClassImportException) {
            throw (NdClassImportException)exception;
        }
        exception.printStackTrace();
        throw new NdClassImportException(NdAdvisorExternalJavaClass.importFailureMessage(this.javaClass.getName()),exception);
    }
    catch (LinkageError linkageError) {
        if (this.provider != null) {
            this.provider.removeExternalClass(this);
        }
        linkageError.printStackTrace();
        throw new NdClassImportException(NdAdvisorExternalJavaClass.importFailureMessage(this.javaClass.getName()),linkageError);
    }
    catch (Error error) {
        // Other Errors propagate unchanged, except those whose message begins with the
        // IntrospectionException class name, which are treated as import failures.
        if (error.getMessage() != null && error.getMessage().startsWith("java.beans.IntrospectionException:")) {
            if (this.provider != null) {
                this.provider.removeExternalClass(this);
            }
            error.printStackTrace();
            throw new NdClassImportException(NdAdvisorExternalJavaClass.importFailureMessage(this.javaClass.getName()),error);
        }
        throw error;
    }
}

/**
 * Entry point for subclasses and callers that import into an existing instance; it runs the whole
 * initializeClass sequence, including registration and cleanup on failure.
 */
protected void importClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class clazz, String string)
throws NdClassImportException
{
    this.initializeClass(ndAdvisorExternalJavaClassProvider,clazz,string);
}

/**
 * Picks the factory that wraps Java instances. With CorbaBridge available, CORBA object classes
 * get a CORBA wrapper factory, and java.lang.Object gets one built around a ComAwareObjectFactory
 * or around null when ComInterop is unavailable. Otherwise, with ComInterop available, Object and
 * COM classes get ComAwareObjectFactory and variant classes ComVariantObjectFactory; in every
 * other case the current factory is left unchanged.
 */
private void chooseObjectFactory()
{
    if (CorbaBridge.isAvailable()) {
        if (CorbaBridge.isCorbaObjectClass(this.javaClass)) {
            this.setExternalObjectFactory(new NdCORBAJavaWrapperExternalObjectFactory());
            return;
        }
        // java.lang.Object is resolved lazily and cached in the static field by this assignment
        // expression.
        Class clazz = objectClass != null ? objectClass : (NdAdvisorExternalJavaClass.objectClass = NdAdvisorExternalJavaClass.classForName("java.lang.Object"));
        if (clazz.equals(this.javaClass)) {
            ComAwareObjectFactory ndExternalObjectFactory = null;
            if (ComInterop.isComAvailable()) {
                ndExternalObjectFactory = new ComAwareObjectFactory();
            }
            this.setExternalObjectFactory(new NdCORBAJavaWrapperExternalObjectFactory(ndExternalObjectFactory));
            return;
        }
    }
    if (ComInterop.isComAvailable()) {
        Class clazz = objectClass != null ? objectClass : (NdAdvisorExternalJavaClass.objectClass = NdAdvisorExternalJavaClass.classForName("java.lang.Object"));
        if (clazz.equals(this.javaClass)) {
            this.setExternalObjectFactory(new ComAwareObjectFactory());
            return;
        }
        if (ComInterop.isComClass(this.javaClass)) {
            this.setExternalObjectFactory(new ComAwareObjectFactory());
            return;
        }
        if (ComInterop.isVariantClass(this.javaClass)) {
            this.setExternalObjectFactory(new ComVariantObjectFactory());
            return;
        }
    }
}

/**
 * Interfaces report java.lang.Object as their superclass here, while Class.getSuperclass gives
 * null for them, so interface hierarchies still reach the Object mapping. Object itself and
 * primitive types yield null.
 */
private Class getSuperJavaClass()
{
    Class clazz;
    if (this.javaClass.isInterface()) {
        clazz = objectClass != null ? objectClass : (objectClass = NdAdvisorExternalJavaClass.classForName("java.lang.Object"));
    } else {
        clazz = this.javaClass.getSuperclass();
    }
    return clazz;
}

/**
 * Applies the provider-wide option last: 0 keeps the given decision, 1 forces true, 2 forces
 * false. Callers pass the result of applyCustomMapping as possibly replaced by a custom entry, so
 * this option has the final word.
 */
private boolean applyMemberMapping(boolean bl)
{
    boolean bl2 = bl;
    switch (this.classMemberMappingOption) {
        case 0: {
            break;
        }
        case 1: {
            bl2 = true;
            break;
        }
        case 2: {
            bl2 = false;
            break;
        }
        default: {
            throw new IllegalArgumentException(NdStrings.formatWithArg("UnsupportedClassMemberMappingOption",Integer.toString(this.classMemberMappingOption)));
        }
    }
    return bl2;
}

/**
 * Same rule with the class's own customMappingOption, but its result is only a starting value: a
 * matching custom entry replaces it before applyMemberMapping runs.
 */
private boolean applyCustomMapping(boolean bl)
{
    boolean bl2 = bl;
    switch (this.customMappingOption) {
        case 0: {
            break;
        }
        case 1: {
            bl2 = true;
            break;
        }
        case 2: {
            bl2 = false;
            break;
        }
        default: {
            throw new IllegalArgumentException(NdStrings.formatWithArg("UnsupportedClassMemberMappingOption",Integer.toString(this.customMappingOption)));
        }
    }
    return bl2;
}

/**
 * Creates the superclass mapping when the provider has none; that creation runs initializeClass
 * for the superclass, which imports its ancestors in turn. A superclass that fails to import
 * aborts this import with its exception.
 */
private void importSuperclass()
throws NdClassImportException
{
    if (this.provider != null) {
        NdExternalTypeDescriptor ndExternalTypeDescriptor;
        Class clazz = this.getSuperJavaClass();
        if (clazz != null) {
            ndExternalTypeDescriptor = NdAdvisorExternalJavaTypeDescriptor.createInstance(clazz);
            if (this.provider.getExternalClassForImplementation(ndExternalTypeDescriptor) == null) {
                NdAdvisorExternalJavaClass.createForClass(this.provider,clazz);
            }
        }
    }
}

/**
 * Creates a mapping for each direct interface the provider lacks, in getInterfaces order; each
 * creation imports that interface's own superinterfaces first.
 */
private void importInterfaces()
throws NdClassImportException
{
    if (this.provider != null) {
        Class[] classArray = this.javaClass.getInterfaces();
        int n = classArray.length;
        for (int i = 0; i < n; i++) {
            NdExternalTypeDescriptor ndExternalTypeDescriptor = NdAdvisorExternalJavaTypeDescriptor.createInstance(classArray[i]);
            if (this.provider.getExternalClassForImplementation(ndExternalTypeDescriptor) != null) continue;
            NdAdvisorExternalJavaClass.createForClass(this.provider,classArray[i]);
        }
    }
}

/**
 * Flattens the per-class arrays from NdExternalClassBase.getAllMethods into one array: lengths are
 * summed to size it, then each array is copied in order. Groups of 3, 0 and 2 methods give a
 * 5-element array, the first group at 0 to 2 and the last at 3 and 4.
 */
private NdExternalMethod[] getAllMethodsArray()
throws NdInconsistentMethodSignatureException
{
    Vector vector = NdExternalClassBase.getAllMethods(this);
    int n = vector.size();
    int n2 = 0;
    for (int i = 0; i < n; i++) {
        n2 += ((NdExternalMethod[])vector.elementAt(i)).length;
    }
    NdExternalMethod[] ndExternalMethodArray = new NdExternalMethod[n2];
    int n3 = 0;
    for (int i = 0; i < n; i++) {
        NdExternalMethod[] ndExternalMethodArray2 = (NdExternalMethod[])vector.elementAt(i);
        System.arraycopy(ndExternalMethodArray2,0,ndExternalMethodArray,n3,ndExternalMethodArray2.length);
        n3 += ndExternalMethodArray2.length;
    }
    return ndExternalMethodArray;
}

/**
 * Walks the superclass chain upward from the given class and adds each class's
 * getAllMappableMethods, nearest ancestor first. Interfaces of those ancestors are reached through
 * their own merged arrays.
 */
private static void collectMappableMethods(Vector vector, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass)
{
    vector.addElement(ndAdvisorExternalJavaClass.getAllMappableMethods());
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = (NdAdvisorExternalJavaClass)ndAdvisorExternalJavaClass.getSuperclass();
    if (ndAdvisorExternalJavaClass2 != null) {
        NdAdvisorExternalJavaClass.collectMappableMethods(vector,ndAdvisorExternalJavaClass2);
    }
}

/**
 * Adds two arrays per ancestor, instance then static, so a chain of two ancestors yields four
 * entries in the vector.
 */
private static void collectMappableProperties(Vector vector, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass)
{
    vector.addElement(ndAdvisorExternalJavaClass.getAllMappableProperties());
    vector.addElement(ndAdvisorExternalJavaClass.getAllMappableStaticProperties());
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = (NdAdvisorExternalJavaClass)ndAdvisorExternalJavaClass.getSuperclass();
    if (ndAdvisorExternalJavaClass2 != null) {
        NdAdvisorExternalJavaClass.collectMappableProperties(vector,ndAdvisorExternalJavaClass2);
    }
}

/**
 * Each ancestor's value-property array is copied into a new NdExternalValueProperty array of the
 * same length before being added, so every vector entry has that element type.
 */
private static void collectMappableValueProperties(Vector vector, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass)
{
    AdvisorJavaProperty[] ndExternalValuePropertyArray = ndAdvisorExternalJavaClass.getAllMappableValueProperties();
    int n = ndExternalValuePropertyArray.length;
    NdExternalValueProperty[] ndExternalValuePropertyArray2 = new NdExternalValueProperty[n];
    System.arraycopy(ndExternalValuePropertyArray,0,ndExternalValuePropertyArray2,0,n);
    vector.addElement(ndExternalValuePropertyArray2);
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = (NdAdvisorExternalJavaClass)ndAdvisorExternalJavaClass.getSuperclass();
    if (ndAdvisorExternalJavaClass2 != null) {
        NdAdvisorExternalJavaClass.collectMappableValueProperties(vector,ndAdvisorExternalJavaClass2);
    }
}

/**
 * Looks up by the Method's identifier string, so two descriptors of the same Method reach the same
 * wrapper; returns null if the method was never wrapped.
 */
private ExternalJavaMethod findMethodWrapper(MethodDescriptor methodDescriptor)
{
    String string = NdBeanInfo.createIdentifierString(methodDescriptor.getMethod());
    return (ExternalJavaMethod)this.methodWrappersByKey.get(string);
}

/**
 * Used by addDeclaredMethod. The method must be declared by this class; it is then checked here
 * and, for a class, in every registered subclass, or, for an interface, in every implementor. One
 * visited table is shared, so a class reached along two paths is checked only once.
 */
private void validateMethodAcrossHierarchy(NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException, IllegalArgumentException
{
    Hashtable hashtable;
    if (!ndExternalMethod.getDeclaringClass().equals(this)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("MethodMustBeDeclaredBy",AdvisorJavaMethodBase.nameOf(ndExternalMethod),this.getName()));
    }
    this.checkMethodConflictsOnce(hashtable = new Hashtable(this.provider.getNumExternalClasses()),ndExternalMethod);
    if (!this.isInterface()) {
        this.checkMethodConflictsInSubclasses(hashtable,ndExternalMethod);
    } else {
        this.checkMethodConflictsInImplementors(hashtable,ndExternalMethod);
    }
}

/**
 * Import-time variant used by declareMethod: it requires the same ownership but checks only this
 * class, not its subclasses or implementors.
 */
private void validateMethodDeclaration(NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException, IllegalArgumentException
{
    if (!ndExternalMethod.getDeclaringClass().equals(this)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("MethodMustBeDeclaredBy",AdvisorJavaMethodBase.nameOf(ndExternalMethod),this.getName()));
    }
    this.checkMethodConflicts(ndExternalMethod);
}

/**
 * Looks for a visible method with the same name and parameter types anywhere in the hierarchy. A
 * match is a duplicate when either side is declared here, unless the new method is static and the
 * match comes from another class. Otherwise a match whose signature
 * NdInconsistentMethodSignatureException.areInconsistent rejects raises that exception.
 */
private void checkMethodConflicts(NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException, IllegalArgumentException
{
    NdExternalMethod[] ndExternalMethodArray = this.getAllMethodsArray();
    // Static methods are refused for interfaces before any search.
    if (ndExternalMethod.isStatic() && ndExternalMethod.getDeclaringClass().isInterface()) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("MethodsOfInterfacesCannotBeStatic",AdvisorJavaMethodBase.nameOf(ndExternalMethod),ndExternalMethod.getDeclaringClass().getName()));
    }
    NdExternalMethod ndExternalMethod2 = NdAdvisorExternalJavaClass.findMethodBySignature(ndExternalMethodArray,ndExternalMethod.getName(),ndExternalMethod.getParameterTypes());
    if (ndExternalMethod2 != null) {
        NdExternalClass ndExternalClass = ndExternalMethod2.getDeclaringClass();
        NdExternalClass ndExternalClass2 = ndExternalMethod.getDeclaringClass();
        // Example: a static method added here that matches an inherited static passes this test
        // and goes on to the consistency check, while a matching instance method inherited by this
        // class is a duplicate.
        if ((ndExternalClass2.equals(this) || ndExternalClass.equals(this)) && (!ndExternalMethod.isStatic() || ndExternalMethod.isStatic() && ndExternalClass2.equals(ndExternalClass))) {
            throw new ExternalMappingException(NdAdvisorExternalJavaClass.methodAlreadyDefinedMessage(AdvisorJavaMethodBase.nameOf(ndExternalMethod2),ndExternalClass.getName()));
        }
        if (NdInconsistentMethodSignatureException.areInconsistent(ndExternalMethod2,ndExternalMethod)) {
            throw new NdInconsistentMethodSignatureException(this,ndExternalMethod,ndExternalMethod2);
        }
    }
}

/**
 * The class itself is the key in the visited table. The mark is set only after the check returns,
 * so a class whose check throws is not marked.
 */
private void checkMethodConflictsOnce(Hashtable hashtable, NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.checkMethodConflicts(ndExternalMethod);
    hashtable.put(this,this);
}

/**
 * Descends only through subclasses that are not interfaces; an interface listed as a subclass is
 * checked but its children are not visited from here.
 */
private void checkMethodConflictsInSubclasses(Hashtable hashtable, NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.checkMethodConflictsOnce(hashtable,ndExternalMethod);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.checkMethodConflictsInSubclasses(hashtable,ndExternalMethod);
    }
}

/**
 * For each implementor, classes are followed into their subclasses, and interfaces that extend
 * this one into their own implementors.
 */
private void checkMethodConflictsInImplementors(Hashtable hashtable, NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.checkMethodConflictsOnce(hashtable,ndExternalMethod);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.checkMethodConflictsInSubclasses(hashtable,ndExternalMethod);
            continue;
        }
        ndAdvisorExternalJavaClass.checkMethodConflictsInImplementors(hashtable,ndExternalMethod);
    }
}

/**
 * Clears allDeclaredMethodsCache here and on every class below that may have merged this class's
 * methods, using the same walk as validation. The allMappable caches are not touched.
 */
private void invalidateMethodCaches()
{
    Hashtable hashtable;
    this.clearMethodCacheVisited(hashtable = new Hashtable(this.provider.getNumExternalClasses()));
    if (!this.isInterface()) {
        this.invalidateSubclassMethodCaches(hashtable);
    } else {
        this.invalidateImplementorMethodCaches(hashtable);
    }
}

/**
 * Clears the cache once per class, using the same visited-table rule as the conflict checks.
 */
private void clearMethodCacheVisited(Hashtable hashtable)
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.allDeclaredMethodsCache = null;
    hashtable.put(this,this);
}

/**
 * Same descent rule as checkMethodConflictsInSubclasses: interfaces are cleared but not descended.
 */
private void invalidateSubclassMethodCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearMethodCacheVisited(hashtable);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.invalidateSubclassMethodCaches(hashtable);
    }
}

/**
 * Mirrors checkMethodConflictsInImplementors, clearing caches instead of checking.
 */
private void invalidateImplementorMethodCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearMethodCacheVisited(hashtable);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.invalidateSubclassMethodCaches(hashtable);
            continue;
        }
        ndAdvisorExternalJavaClass.invalidateImplementorMethodCaches(hashtable);
    }
}

/**
 * Constructor.equals compares declaring class and parameter types, so a Constructor for the same
 * class and parameters finds the wrapper even when it is a different object.
 */
private JavaConstructorMethod findConstructorWrapper(Constructor constructor)
{
    return (JavaConstructorMethod)this.constructorWrappersByKey.get(constructor);
}

/**
 * Joins instance and static properties of the whole hierarchy, so a name clash between an instance
 * and a static property is detected as well.
 */
private NdExternalProperty[] getAllPropertiesArray()
throws InconsistentPropertyException
{
    Vector vector = NdExternalClassBase.getAllPropertiesAndStaticProperties(this);
    int n = vector.size();
    int n2 = 0;
    for (int i = 0; i < n; i++) {
        n2 += ((NdExternalProperty[])vector.elementAt(i)).length;
    }
    NdExternalProperty[] ndExternalPropertyArray = new NdExternalProperty[n2];
    int n3 = 0;
    for (int i = 0; i < n; i++) {
        NdExternalProperty[] ndExternalPropertyArray2 = (NdExternalProperty[])vector.elementAt(i);
        System.arraycopy(ndExternalPropertyArray2,0,ndExternalPropertyArray,n3,ndExternalPropertyArray2.length);
        n3 += ndExternalPropertyArray2.length;
    }
    return ndExternalPropertyArray;
}

/**
 * Maps any wrapper, such as one from the source of a copy, to this class's own wrapper with the
 * same key, or null.
 */
private JavaPropertyBase findPropertyWrapper(JavaPropertyBase javaPropertyBase)
{
    return (JavaPropertyBase)this.propertyWrappersByKey.get(javaPropertyBase.getTypeDescriptor());
}

private JavaPropertyBase findPropertyWrapperByDescriptor(PropertyDescriptor propertyDescriptor)
{
    return (JavaPropertyBase)this.propertyWrappersByKey.get(JavaPropertyBase.getDescriptorIdentifier(propertyDescriptor));
}

/**
 * Returns null when the method wrapper has no PropertyDescriptor or no property wrapper matches
 * it.
 */
private JavaPropertyBase findPropertyWrapperForMethod(ExternalJavaMethod externalJavaMethod)
{
    JavaPropertyBase javaPropertyBase = null;
    PropertyDescriptor propertyDescriptor = externalJavaMethod.getPropertyDescriptor();
    if (propertyDescriptor != null) {
        javaPropertyBase = this.findPropertyWrapperByDescriptor(propertyDescriptor);
    }
    return javaPropertyBase;
}

/**
 * Used by addDeclaredProperty and addDeclaredStaticProperty; same walk and visited-table rules as
 * validateMethodAcrossHierarchy.
 */
private void validatePropertyAcrossHierarchy(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    Hashtable hashtable;
    if (!ndExternalProperty.getDeclaringClass().equals(this)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("PropertyMustBeDeclaredBy",JavaPropertyBase.getPropertyDisplayName(ndExternalProperty),this.getName()));
    }
    this.checkPropertyConflictsOnce(hashtable = new Hashtable(this.provider.getNumExternalClasses()),ndExternalProperty);
    if (!this.isInterface()) {
        this.checkPropertyConflictsInSubclasses(hashtable,ndExternalProperty);
    } else {
        this.checkPropertyConflictsInImplementors(hashtable,ndExternalProperty);
    }
}

/**
 * Import-time variant: checks ownership and this class only.
 */
private void validatePropertyDeclaration(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    if (!ndExternalProperty.getDeclaringClass().equals(this)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("PropertyMustBeDeclaredBy",JavaPropertyBase.getPropertyDisplayName(ndExternalProperty),this.getName()));
    }
    this.checkPropertyConflicts(ndExternalProperty);
}

/**
 * Properties collide by name alone; the first match in hierarchy order decides. A duplicate occurs
 * when either side is declared here, unless the new property is static and the match comes from
 * another class; otherwise the pair must pass InconsistentPropertyException.areInconsistent.
 */
private void checkPropertyConflicts(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    NdExternalProperty[] ndExternalPropertyArray = this.getAllPropertiesArray();
    NdExternalProperty ndExternalProperty2 = NdAdvisorExternalJavaClass.findPropertyByName(ndExternalPropertyArray,ndExternalProperty.getName());
    if (ndExternalProperty2 != null) {
        NdExternalClass ndExternalClass = ndExternalProperty2.getDeclaringClass();
        NdExternalClass ndExternalClass2 = ndExternalProperty.getDeclaringClass();
        if ((ndExternalClass2.equals(this) || ndExternalClass.equals(this)) && (!ndExternalProperty.isStatic() || ndExternalProperty.isStatic() && ndExternalClass2.equals(ndExternalClass))) {
            throw new ExternalMappingException(NdStrings.formatWithTwoArgs("PropertyIsAlreadyDefinedInClass",JavaPropertyBase.getPropertyDisplayName(ndExternalProperty2),ndExternalClass.getName()));
        }
        if (InconsistentPropertyException.areInconsistent(ndExternalProperty2,ndExternalProperty)) {
            throw new InconsistentPropertyException(this,ndExternalProperty,ndExternalProperty2);
        }
    }
}

/**
 * Checks a class once per walk and marks it only after success.
 */
private void checkPropertyConflictsOnce(Hashtable hashtable, NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.checkPropertyConflicts(ndExternalProperty);
    hashtable.put(this,this);
}

/**
 * Descends only through subclasses that are not interfaces.
 */
private void checkPropertyConflictsInSubclasses(Hashtable hashtable, NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.checkPropertyConflictsOnce(hashtable,ndExternalProperty);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.checkPropertyConflictsInSubclasses(hashtable,ndExternalProperty);
    }
}

/**
 * Classes lead into their subclasses, interfaces into their implementors.
 */
private void checkPropertyConflictsInImplementors(Hashtable hashtable, NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.checkPropertyConflictsOnce(hashtable,ndExternalProperty);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.checkPropertyConflictsInSubclasses(hashtable,ndExternalProperty);
            continue;
        }
        ndAdvisorExternalJavaClass.checkPropertyConflictsInImplementors(hashtable,ndExternalProperty);
    }
}

/**
 * Clears allDeclaredPropertiesCache here and below, once per class.
 */
private void invalidatePropertyCaches()
{
    Hashtable hashtable;
    this.clearPropertyCacheVisited(hashtable = new Hashtable(this.provider.getNumExternalClasses()));
    if (!this.isInterface()) {
        this.invalidateSubclassPropertyCaches(hashtable);
    } else {
        this.invalidateImplementorPropertyCaches(hashtable);
    }
}

/**
 * Clears the instance-property cache of a single class on its first visit.
 */
private void clearPropertyCacheVisited(Hashtable hashtable)
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.allDeclaredPropertiesCache = null;
    hashtable.put(this,this);
}

/**
 * Descends only through subclasses that are not interfaces.
 */
private void invalidateSubclassPropertyCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearPropertyCacheVisited(hashtable);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.invalidateSubclassPropertyCaches(hashtable);
    }
}

/**
 * Same walk as checkPropertyConflictsInImplementors.
 */
private void invalidateImplementorPropertyCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearPropertyCacheVisited(hashtable);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.invalidateSubclassPropertyCaches(hashtable);
            continue;
        }
        ndAdvisorExternalJavaClass.invalidateImplementorPropertyCaches(hashtable);
    }
}

/**
 * Same walk for allDeclaredStaticPropertiesCache; instance-property caches are left alone.
 */
private void invalidateStaticPropertyCaches()
{
    Hashtable hashtable;
    this.clearStaticPropertyCacheVisited(hashtable = new Hashtable(this.provider.getNumExternalClasses()));
    if (!this.isInterface()) {
        this.invalidateSubclassStaticPropertyCaches(hashtable);
    } else {
        this.invalidateImplementorStaticPropertyCaches(hashtable);
    }
}

/**
 * Clears the static-property cache of a single class on its first visit.
 */
private void clearStaticPropertyCacheVisited(Hashtable hashtable)
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.allDeclaredStaticPropertiesCache = null;
    hashtable.put(this,this);
}

/**
 * Descends only through subclasses that are not interfaces.
 */
private void invalidateSubclassStaticPropertyCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearStaticPropertyCacheVisited(hashtable);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.invalidateSubclassStaticPropertyCaches(hashtable);
    }
}

/**
 * Same walk as the other implementor invalidations.
 */
private void invalidateImplementorStaticPropertyCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearStaticPropertyCacheVisited(hashtable);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.invalidateSubclassStaticPropertyCaches(hashtable);
            continue;
        }
        ndAdvisorExternalJavaClass.invalidateImplementorStaticPropertyCaches(hashtable);
    }
}

/**
 * Used by setDeclaredValueProperty; same ownership rule and walk as properties.
 */
private void validateValuePropertyAcrossHierarchy(NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    Hashtable hashtable;
    if (!ndExternalValueProperty.getDeclaringClass().equals(this)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("PropertyMustBeDeclaredBy",JavaPropertyBase.getPropertyDisplayName(ndExternalValueProperty),this.getName()));
    }
    this.checkValuePropertyConflictsOnce(hashtable = new Hashtable(this.provider.getNumExternalClasses()),ndExternalValueProperty);
    if (!this.isInterface()) {
        this.checkValuePropertyConflictsInSubclasses(hashtable,ndExternalValueProperty);
    } else {
        this.checkValuePropertyConflictsInImplementors(hashtable,ndExternalValueProperty);
    }
}

/**
 * Import-time variant: checks ownership and this class only.
 */
private void validateValuePropertyDeclaration(NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    if (!ndExternalValueProperty.getDeclaringClass().equals(this)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("PropertyMustBeDeclaredBy",JavaPropertyBase.getPropertyDisplayName(ndExternalValueProperty),this.getName()));
    }
    this.checkValuePropertyConflicts(ndExternalValueProperty);
}

/**
 * There is a single value-property slot, so names play no part. When the value property visible
 * here is declared by this class, or the new one is, it is a duplicate; from a subclass in the
 * walk, a value property inherited from elsewhere only has to be consistent with the new one.
 */
private void checkValuePropertyConflicts(NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    NdExternalValueProperty ndExternalValueProperty2 = this.lookupValueProperty();
    if (ndExternalValueProperty2 != null) {
        NdExternalClass ndExternalClass = ndExternalValueProperty2.getDeclaringClass();
        if (ndExternalValueProperty.getDeclaringClass().equals(this) || ndExternalClass.equals(this)) {
            throw new ExternalMappingException(NdStrings.formatWithArg("ValuePropertyIsAlreadyDefinedInClass",ndExternalClass.getName()));
        }
        if (InconsistentPropertyException.areInconsistent(ndExternalValueProperty2,ndExternalValueProperty)) {
            throw new InconsistentPropertyException(this,ndExternalValueProperty,ndExternalValueProperty2);
        }
    }
}

/**
 * Checks a class once per walk and marks it only after success.
 */
private void checkValuePropertyConflictsOnce(Hashtable hashtable, NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.checkValuePropertyConflicts(ndExternalValueProperty);
    hashtable.put(this,this);
}

/**
 * Descends only through subclasses that are not interfaces.
 */
private void checkValuePropertyConflictsInSubclasses(Hashtable hashtable, NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.checkValuePropertyConflictsOnce(hashtable,ndExternalValueProperty);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.checkValuePropertyConflictsInSubclasses(hashtable,ndExternalValueProperty);
    }
}

/**
 * Classes lead into their subclasses, interfaces into their implementors.
 */
private void checkValuePropertyConflictsInImplementors(Hashtable hashtable, NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.checkValuePropertyConflictsOnce(hashtable,ndExternalValueProperty);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.checkValuePropertyConflictsInSubclasses(hashtable,ndExternalValueProperty);
            continue;
        }
        ndAdvisorExternalJavaClass.checkValuePropertyConflictsInImplementors(hashtable,ndExternalValueProperty);
    }
}

/**
 * Clears allDeclaredValuePropertiesCache here and on every class below, once each.
 */
private void invalidateValuePropertyCaches()
{
    Hashtable hashtable;
    this.clearValuePropertyCacheVisited(hashtable = new Hashtable(this.provider.getNumExternalClasses()));
    if (!this.isInterface()) {
        this.invalidateSubclassValuePropertyCaches(hashtable);
    } else {
        this.invalidateImplementorValuePropertyCaches(hashtable);
    }
}

/**
 * Clears the value-property cache of a single class on its first visit.
 */
private void clearValuePropertyCacheVisited(Hashtable hashtable)
{
    if (hashtable.containsKey(this)) {
        return;
    }
    this.allDeclaredValuePropertiesCache = null;
    hashtable.put(this,this);
}

/**
 * Descends only through subclasses that are not interfaces.
 */
private void invalidateSubclassValuePropertyCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getSubclasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearValuePropertyCacheVisited(hashtable);
        if (ndAdvisorExternalJavaClass.isInterface()) continue;
        ndAdvisorExternalJavaClass.invalidateSubclassValuePropertyCaches(hashtable);
    }
}

/**
 * Same walk as the other implementor invalidations.
 */
private void invalidateImplementorValuePropertyCaches(Hashtable hashtable)
{
    NdExternalClass[] ndExternalClassArray = this.provider.getImplementingClasses(this);
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        ndAdvisorExternalJavaClass.clearValuePropertyCacheVisited(hashtable);
        if (!ndAdvisorExternalJavaClass.isInterface()) {
            ndAdvisorExternalJavaClass.invalidateSubclassValuePropertyCaches(hashtable);
            continue;
        }
        ndAdvisorExternalJavaClass.invalidateImplementorValuePropertyCaches(hashtable);
    }
}

/**
 * Returns null for a field that has no static wrapper in this class, such as an inherited one.
 */
private StaticFieldProperty getStaticPropertyByField(Field field)
{
    return (StaticFieldProperty)this.staticPropertyWrappersByField.get(field);
}

/**
 * True when this class wraps the method or any interface or the superclass defines it, checked
 * recursively in that order, so isMethodImportable skips methods an ancestor already wraps.
 */
private boolean isMethodDefined(MethodDescriptor methodDescriptor)
{
    boolean bl = this.findMethodWrapper(methodDescriptor) != null ? true : this.isMethodDefinedByInterfaces(methodDescriptor);
    if (!bl) {
        bl = this.isMethodDefinedBySuperclass(methodDescriptor);
    }
    return bl;
}

/**
 * The superclass is queried while holding its monitor, the same lock its synchronized methods
 * take.
 */
private boolean isMethodDefinedBySuperclass(MethodDescriptor methodDescriptor)
{
    boolean bl = false;
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
    if (ndAdvisorExternalJavaClass != null) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = ndAdvisorExternalJavaClass;
        synchronized (ndAdvisorExternalJavaClass2) {
            bl = ndAdvisorExternalJavaClass.isMethodDefined(methodDescriptor);
        }
    }
    return bl;
}

/**
 * Stops at the first interface that defines the method; each interface is queried under its own
 * monitor.
 */
private boolean isMethodDefinedByInterfaces(MethodDescriptor methodDescriptor)
{
    boolean bl = false;
    NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = ndAdvisorExternalJavaClass;
        synchronized (ndAdvisorExternalJavaClass2) {
            bl = ndAdvisorExternalJavaClass.isMethodDefined(methodDescriptor);
        }
        if (!bl) continue;
        break;
    }
    return bl;
}

/**
 * Same order for properties: own wrapper, then interfaces, then superclass.
 */
private boolean isPropertyDefined(PropertyDescriptor propertyDescriptor)
{
    boolean bl = this.findPropertyWrapperByDescriptor(propertyDescriptor) != null ? true : this.isPropertyDefinedByInterfaces(propertyDescriptor);
    if (!bl) {
        bl = this.isPropertyDefinedBySuperclass(propertyDescriptor);
    }
    return bl;
}

/**
 * Queries the superclass under its own monitor.
 */
private boolean isPropertyDefinedBySuperclass(PropertyDescriptor propertyDescriptor)
{
    boolean bl = false;
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
    if (ndAdvisorExternalJavaClass != null) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = ndAdvisorExternalJavaClass;
        synchronized (ndAdvisorExternalJavaClass2) {
            bl = ndAdvisorExternalJavaClass.isPropertyDefined(propertyDescriptor);
        }
    }
    return bl;
}

/**
 * Stops at the first interface that defines the property.
 */
private boolean isPropertyDefinedByInterfaces(PropertyDescriptor propertyDescriptor)
{
    boolean bl = false;
    NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = ndAdvisorExternalJavaClass;
        synchronized (ndAdvisorExternalJavaClass2) {
            bl = ndAdvisorExternalJavaClass.isPropertyDefined(propertyDescriptor);
        }
        if (!bl) continue;
        break;
    }
    return bl;
}

/**
 * If this class has a value-property wrapper, the answer depends only on whether its key matches;
 * ancestors are asked only when it has none.
 */
private boolean isValuePropertyDefined(PropertyDescriptor propertyDescriptor)
{
    boolean bl = false;
    if (this.valueProperty != null) {
        if (JavaPropertyBase.getDescriptorIdentifier(propertyDescriptor).equals(this.valueProperty.getTypeDescriptor())) {
            bl = true;
        }
    } else {
        bl = this.isValuePropertyDefinedByInterfaces(propertyDescriptor);
        if (!bl) {
            bl = this.isValuePropertyDefinedBySuperclass(propertyDescriptor);
        }
    }
    return bl;
}

/**
 * Queries the superclass under its own monitor.
 */
private boolean isValuePropertyDefinedBySuperclass(PropertyDescriptor propertyDescriptor)
{
    boolean bl = false;
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
    if (ndAdvisorExternalJavaClass != null) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = ndAdvisorExternalJavaClass;
        synchronized (ndAdvisorExternalJavaClass2) {
            bl = ndAdvisorExternalJavaClass.isValuePropertyDefined(propertyDescriptor);
        }
    }
    return bl;
}

/**
 * Stops at the first interface whose value property matches.
 */
private boolean isValuePropertyDefinedByInterfaces(PropertyDescriptor propertyDescriptor)
{
    boolean bl = false;
    NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
    int n = ndExternalClassArray.length;
    for (int i = 0; i < n; i++) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalClassArray[i];
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass2 = ndAdvisorExternalJavaClass;
        synchronized (ndAdvisorExternalJavaClass2) {
            bl = ndAdvisorExternalJavaClass.isValuePropertyDefined(propertyDescriptor);
        }
        if (!bl) continue;
        break;
    }
    return bl;
}

/**
 * Keeps computing the merged method list; each NdInconsistentMethodSignatureException removes the
 * first method of the reported pair from its declaring class, which may be a shared interface, and
 * the loop retries until the merge succeeds. Classes with no interfaces skip this.
 */
private void resolveInconsistentMethods()
{
    if (this.getDeclaredInterfaces().length < 1) {
        return;
    }
    // Loop flag: 1 repeats, 0 ends once getAllDeclaredMethods returns without an exception.
    int n = 1;
    while (n == 1) {
        try {
            this.getAllDeclaredMethods();
            n = 0;
        }
        catch (NdInconsistentMethodSignatureException ndInconsistentMethodSignatureException) {
            NdExternalMethod ndExternalMethod = ndInconsistentMethodSignatureException.getMethod1();
            ((NdAdvisorExternalJavaClass)ndExternalMethod.getDeclaringClass()).removeDeclaredMethod(ndExternalMethod);
        }
    }
}

/**
 * Wraps every importable plain method descriptor, then decides per wrapper, including those added
 * as indexed accessors: when an existing or newly synthesized property covers it and that property
 * is enabled, the method stays undeclared; otherwise its custom mapping decides.
 */
private void importMethods(NdBeanInfo ndBeanInfo, CustomClassSettings ndExternalClassCustomInfo)
{
    MethodDescriptor[] methodDescriptorArray = ndBeanInfo.getOnlyMethodDescriptors();
    for (MethodDescriptor methodDescriptor : methodDescriptorArray) {
        this.classifyAccessor(methodDescriptor);
    }
    ExternalJavaMethod[] externalJavaMethodArray = this.getMethodWrappers();
    for (ExternalJavaMethod externalJavaMethod : externalJavaMethodArray) {
        JavaPropertyBase javaPropertyBase = this.findPropertyWrapperForMethod(externalJavaMethod);
        if (javaPropertyBase == null) {
            javaPropertyBase = this.synthesizePropertyFromMethod(externalJavaMethod,externalJavaMethodArray,ndExternalClassCustomInfo);
        }
        // bl means the wrapper should be offered for declaration as a method.
        boolean bl = true;
        if (javaPropertyBase != null && javaPropertyBase.isEnabled()) {
            bl = false;
        }
        if (!bl) continue;
        this.applyMethodCustomInfo(externalJavaMethod,ndExternalClassCustomInfo);
    }
}

/**
 * Adds to both the list and the table; a second wrapper for the same Method replaces the first in
 * the table while both stay in the list.
 */
private void addMethodWrapper(ExternalJavaMethod externalJavaMethod)
{
    this.methodWrappers.addElement(externalJavaMethod);
    this.methodWrappersByKey.put(NdBeanInfo.createIdentifierString(externalJavaMethod.getMethodDescriptor().getMethod()),externalJavaMethod);
}

/**
 * Wraps one descriptor and applies its mapping; returns true only when the method ended up
 * declared, false when it is not importable or the declaration was refused.
 */
private boolean importMethod(MethodDescriptor methodDescriptor, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    ExternalJavaMethod externalJavaMethod = this.classifyAccessor(methodDescriptor);
    if (externalJavaMethod != null) {
        bl = this.applyMethodCustomInfo(externalJavaMethod,ndExternalClassCustomInfo);
    }
    return bl;
}

/**
 * Same as importMethod for an accessor of an indexed property, which gets a
 * DeprecatedIndexedPropertyMethod wrapper.
 */
private boolean importIndexedAccessor(MethodDescriptor methodDescriptor, IndexedPropertyDescriptor indexedPropertyDescriptor, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    ExternalJavaMethod externalJavaMethod = this.createIndexedMethodWrapper(methodDescriptor,indexedPropertyDescriptor);
    if (externalJavaMethod != null) {
        bl = this.applyMethodCustomInfo(externalJavaMethod,ndExternalClassCustomInfo);
    }
    return bl;
}

/**
 * Decision chain: customMappingOption applied to true, then a matching CustomClassSettings entry,
 * which also renames the method, then the provider-wide option. Conflicts raised while declaring
 * are swallowed, so a clashing method stays undeclared and the result is false.
 */
private boolean applyMethodCustomInfo(ExternalJavaMethod externalJavaMethod, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    boolean bl2 = this.applyCustomMapping(true);
    if (ndExternalClassCustomInfo != null) {
        MethodDescriptor methodDescriptor = externalJavaMethod.getMethodDescriptor();
        AdvisorMappingEntry ndMappingEntry = ndExternalClassCustomInfo.getMethodInfo(this.javaClass,methodDescriptor);
        if (ndMappingEntry != null) {
            externalJavaMethod.setName(ndMappingEntry.getAdvisorName());
            bl2 = ndMappingEntry.isMapped();
        }
    }
    if (this.applyMemberMapping(bl2)) {
        try {
            this.declareMethod(externalJavaMethod);
            bl = true;
        }
        catch (ExternalMappingException externalMappingException) {
        }
        catch (NdInconsistentMethodSignatureException ndInconsistentMethodSignatureException) {
        }
    }
    return bl;
}

/**
 * Validates against this class only and clears only this class's merged cache before recording.
 */
private void declareMethod(NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException
{
    this.validateMethodDeclaration(ndExternalMethod);
    this.allDeclaredMethodsCache = null;
    this.recordDeclaredMethod(ndExternalMethod);
}

/**
 * Marks the matching wrapper through setOverridden(true). Under convention 1 a declared accessor
 * and its property exclude each other: declaring the method removes the enabled property that owns
 * it. Constructors only get their flag set.
 */
private void recordDeclaredMethod(NdExternalMethod ndExternalMethod)
{
    this.declaredMethods.addElement(ndExternalMethod);
    this.resolved = false;
    if (ndExternalMethod instanceof ExternalJavaMethod) {
        ExternalJavaMethod externalJavaMethod = this.findMethodWrapper(((ExternalJavaMethod)ndExternalMethod).getMethodDescriptor());
        if (externalJavaMethod != null) {
            externalJavaMethod.setOverridden(true);
            if (this.getMappingConvention() == 1) {
                JavaPropertyBase javaPropertyBase = this.findPropertyWrapperForMethod(externalJavaMethod);
                if (javaPropertyBase != null && javaPropertyBase.isEnabled()) {
                    this.removeDeclaredProperty(javaPropertyBase);
                    return;
                }
            }
        }
    } else if (ndExternalMethod instanceof JavaConstructorMethod) {
        AdvisorJavaMethodBase javaMethodBase = this.findConstructorWrapper(((JavaConstructorMethod)ndExternalMethod).getConstructor());
        if (javaMethodBase != null) {
            javaMethodBase.setOverridden(true);
        }
    }
}

/**
 * Convention 1 only: for an instance getter or setter, finds the partner with the same method name
 * and matching type among the wrappers, builds a PropertyDescriptor named after the method, and
 * wraps and offers it for declaration. Color tint() and void tint(Color) pair; a getter alone
 * gives a read-only property; a setter without a getter gives nothing.
 */
private AdvisorJavaProperty synthesizePropertyFromMethod(ExternalJavaMethod externalJavaMethod, ExternalJavaMethod[] externalJavaMethodArray, CustomClassSettings ndExternalClassCustomInfo)
{
    AdvisorJavaProperty javaBeanProperty = null;
    if (this.getMappingConvention() != 1) {
        return javaBeanProperty;
    }
    MethodDescriptor methodDescriptor = externalJavaMethod.getMethodDescriptor();
    // Static methods never lead to a synthesized property.
    if (Modifier.isStatic(methodDescriptor.getMethod().getModifiers())) {
        return javaBeanProperty;
    }
    int n = this.classifyAccessorKind(methodDescriptor);
    if (n == 0) {
        return javaBeanProperty;
    }
    ExternalJavaMethod externalJavaMethod2 = null;
    ExternalJavaMethod externalJavaMethod3 = null;
    String string = null;
    Method method = methodDescriptor.getMethod();
    int n2 = externalJavaMethodArray.length;
    if (n == 1) {
        Class clazz = method.getReturnType();
        string = method.getName();
        externalJavaMethod2 = externalJavaMethod;
        for (int i = 0; i < n2; ++i) {
            MethodDescriptor methodDescriptor2 = externalJavaMethodArray[i].getMethodDescriptor();
            int n3 = this.classifyAccessorKind(methodDescriptor2);
            if (n3 != 2) continue;
            Method method2 = methodDescriptor2.getMethod();
            // The setter's single parameter type must equal the getter's return type exactly; a
            // subtype or boxed form does not pair.
            if (!method2.getParameterTypes()[0].equals(clazz) || !method2.getName().equals(string)) continue;
            externalJavaMethod3 = externalJavaMethodArray[i];
            break;
        }
    } else if (n == 2) {
        Class clazz = method.getParameterTypes()[0];
        externalJavaMethod3 = externalJavaMethod;
        string = method.getName();
        for (int i = 0; i < n2; ++i) {
            MethodDescriptor methodDescriptor2 = externalJavaMethodArray[i].getMethodDescriptor();
            int n4 = this.classifyAccessorKind(methodDescriptor2);
            if (n4 != 1) continue;
            Method method3 = methodDescriptor2.getMethod();
            // Mirror test from the setter's side: the getter's return type must equal the setter's
            // parameter type and the names must match.
            if (!method3.getReturnType().equals(clazz) || !method3.getName().equals(string)) continue;
            externalJavaMethod2 = externalJavaMethodArray[i];
            break;
        }
    }
    if (externalJavaMethod2 != null) {
        Method method4 = externalJavaMethod2.getMethodDescriptor().getMethod();
        Method method5 = null;
        if (externalJavaMethod3 != null) {
            method5 = externalJavaMethod3.getMethodDescriptor().getMethod();
        }
        PropertyDescriptor propertyDescriptor = null;
        try {
            // If java.beans rejects the accessors, no property is synthesized and the method is
            // treated as a plain method.
            propertyDescriptor = new PropertyDescriptor(string,method4,method5);
        }
        catch (IntrospectionException introspectionException) {
            return javaBeanProperty;
        }
        javaBeanProperty = this.createProperty(propertyDescriptor,externalJavaMethod2,externalJavaMethod3,ndExternalClassCustomInfo);
        if (javaBeanProperty != null) {
            this.applyPropertyCustomInfo(javaBeanProperty,ndExternalClassCustomInfo);
        }
    }
    return javaBeanProperty;
}

/**
 * Returns 1 for a getter shape (no parameters, non-void return), 2 for a setter shape (one
 * non-void parameter, void return) and 0 otherwise; primitive void and java.lang.Void both count
 * as void. int size() gives 1, void size(int) gives 2, int size(int) and void reset() give 0.
 */
private int classifyAccessorKind(MethodDescriptor methodDescriptor)
{
    int n = 0;
    Method method = methodDescriptor.getMethod();
    Class[] clazzArray = method.getParameterTypes();
    // Two or more parameters rule out both shapes at once.
    if (clazzArray.length > 1) {
        return n;
    }
    Class clazz = method.getReturnType();
    if (clazzArray.length == 1) {
        if (!(clazzArray[0] == Void.TYPE || clazzArray[0] == (voidClass != null ? voidClass : (NdAdvisorExternalJavaClass.voidClass = NdAdvisorExternalJavaClass.classForName("java.lang.Void"))) || clazz != Void.TYPE && clazz != (voidClass != null ? voidClass : (NdAdvisorExternalJavaClass.voidClass = NdAdvisorExternalJavaClass.classForName("java.lang.Void"))))) {
            n = 2;
        }
    } else if (clazz != Void.TYPE && clazz != (voidClass != null ? voidClass : (NdAdvisorExternalJavaClass.voidClass = NdAdvisorExternalJavaClass.classForName("java.lang.Void")))) {
        n = 1;
    }
    return n;
}

/**
 * A method whose declaring class is not public is never imported, since reflective calls through
 * such a class fail access checks, nor is a static method of an interface. Instance methods already wrapped by an imported interface or
 * superclass are skipped, so the wrapper stays with the ancestor that has it. Static methods
 * declared by this class are always imported. Inherited statics are imported only when no
 * superclass defines them, and interfaces are not consulted for them.
 */
private boolean isMethodImportable(MethodDescriptor methodDescriptor)
{
    // bl starts true; each test below can only clear it.
    boolean bl = true;
    Class clazz = methodDescriptor.getMethod().getDeclaringClass();
    if (!Modifier.isPublic(clazz.getModifiers())) {
        bl = false;
    } else if (clazz.isInterface() && ExternalJavaMethod.isStaticMethod(methodDescriptor.getMethod())) {
        // Interfaces of newer JDKs declare static methods, which an interface may not map.
        bl = false;
    } else if (!ExternalJavaMethod.isStaticMethod(methodDescriptor.getMethod())) {
        if (this.isMethodDefinedByInterfaces(methodDescriptor)) {
            bl = false;
        } else if (this.isMethodDefinedBySuperclass(methodDescriptor)) {
            bl = false;
        }
    } else if (!clazz.equals(this.javaClass) && this.isMethodDefinedBySuperclass(methodDescriptor)) {
        bl = false;
    }
    return bl;
}

/**
 * Only wraps and registers the method when it is importable; returns the wrapper or null.
 * Declaration is decided separately.
 */
private ExternalJavaMethod classifyAccessor(MethodDescriptor methodDescriptor)
{
    ExternalJavaMethod externalJavaMethod = null;
    if (this.isMethodImportable(methodDescriptor)) {
        externalJavaMethod = new ExternalJavaMethod(this,methodDescriptor);
        this.addMethodWrapper(externalJavaMethod);
    }
    return externalJavaMethod;
}

/**
 * Same gate as classifyAccessor, with a wrapper that keeps the indexed descriptor.
 */
private ExternalJavaMethod createIndexedMethodWrapper(MethodDescriptor methodDescriptor, IndexedPropertyDescriptor indexedPropertyDescriptor)
{
    DeprecatedIndexedPropertyMethod deprecatedIndexedPropertyMethod = null;
    if (this.isMethodImportable(methodDescriptor)) {
        deprecatedIndexedPropertyMethod = new DeprecatedIndexedPropertyMethod(this,methodDescriptor,indexedPropertyDescriptor);
        this.addMethodWrapper(deprecatedIndexedPropertyMethod);
    }
    return deprecatedIndexedPropertyMethod;
}

/**
 * Only direct interfaces are compared, so a class that gets NdTemplateJavaClass through a
 * superclass or a superinterface is not treated as a template.
 */
private boolean isTemplateClass()
{
    boolean bl = false;
    Class clazz = templateJavaClass != null ? templateJavaClass : (NdAdvisorExternalJavaClass.templateJavaClass = NdAdvisorExternalJavaClass.classForName("COM.zenvenix.objects.java.NdTemplateJavaClass"));
    Class[] classArray = this.javaClass.getInterfaces();
    for (int i = 0; i < classArray.length; ++i) {
        if (!classArray[i].equals(clazz)) continue;
        bl = true;
        break;
    }
    return bl;
}

/**
 * Template classes get no constructor wrappers, only hasDefaultConstructor. Other public classes
 * wrap each public constructor that takes parameters and declare those the mapping allows,
 * ignoring conflicts; non-public classes get empty tables.
 */
private void importConstructors(NdBeanInfo ndBeanInfo, CustomClassSettings ndExternalClassCustomInfo)
{
    Constructor[] constructorArray;
    if (!this.isTemplateClass()) {
        Vector vector;
        if (Modifier.isPublic(this.javaClass.getModifiers())) {
            constructorArray = this.javaClass.getConstructors();
            int n = constructorArray.length;
            vector = new Vector(n);
            for (int i = 0; i < n; ++i) {
                Constructor constructor = constructorArray[i];
                if (constructor.getParameterTypes().length == 0) {
                    this.hasDefaultConstructor = true;
                    continue;
                }
                vector.addElement(new JavaConstructorMethod(this,constructor));
            }
        } else {
            vector = new Vector(0);
        }
        int n = vector.size();
        this.constructorWrappers = new JavaConstructorMethod[n];
        vector.copyInto(this.constructorWrappers);
        // Table capacity follows the constructor count with a floor of 1.
        int n2 = n;
        if (n2 < 1) {
            n2 = 1;
        }
        this.constructorWrappersByKey = new Hashtable(n2);
        for (int i = 0; i < n; ++i) {
            this.constructorWrappersByKey.put(this.constructorWrappers[i].getConstructor(),this.constructorWrappers[i]);
        }
        for (int i = 0; i < n; ++i) {
            JavaConstructorMethod javaConstructorMethod = this.constructorWrappers[i];
            // Constructors start as mapped, then customMappingOption, any custom entry and the
            // provider-wide option apply as for methods.
            boolean bl = this.applyCustomMapping(true);
            if (ndExternalClassCustomInfo != null) {
                AdvisorMappingEntry ndMappingEntry = ndExternalClassCustomInfo.getConstructorInfo(this.javaClass,javaConstructorMethod.getConstructor());
                if (ndMappingEntry != null) {
                    javaConstructorMethod.setName(ndMappingEntry.getAdvisorName());
                    bl = ndMappingEntry.isMapped();
                }
            }
            if (!this.applyMemberMapping(bl)) continue;
            try {
                this.declareMethod(javaConstructorMethod);
            }
            catch (ExternalMappingException externalMappingException) {
            }
            catch (NdInconsistentMethodSignatureException ndInconsistentMethodSignatureException) {
            }
        }
        return;
    }
    // Template path: empty tables, and hasDefaultConstructor reset and recomputed from the public
    // constructors.
    this.constructorWrappers = new JavaConstructorMethod[0];
    this.constructorWrappersByKey = new Hashtable();
    this.hasDefaultConstructor = false;
    if (!Modifier.isPublic(this.javaClass.getModifiers())) {
        return;
    }
    constructorArray = this.javaClass.getConstructors();
    for (Constructor constructor : constructorArray) {
        if (constructor.getParameterTypes().length != 0) continue;
        this.hasDefaultConstructor = true;
        break;
    }
}

/**
 * Wraps one bean property and applies its mapping; returns true only when it was declared.
 */
private boolean importProperty(PropertyDescriptor propertyDescriptor, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    AdvisorJavaProperty javaBeanProperty = this.createPropertyWrapper(propertyDescriptor,ndExternalClassCustomInfo);
    if (javaBeanProperty != null) {
        bl = this.applyPropertyCustomInfo(javaBeanProperty,ndExternalClassCustomInfo);
    }
    return bl;
}

/**
 * The starting decision is isIndexed(): with no forcing option, indexed properties start mapped
 * and plain ones unmapped, unless a custom entry says otherwise. A custom entry also sets the name
 * and bound flag; conflicts are swallowed and give false.
 */
private boolean applyPropertyCustomInfo(JavaPropertyBase javaPropertyBase, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    boolean bl2 = this.applyCustomMapping(javaPropertyBase.isIndexed());
    if (ndExternalClassCustomInfo != null) {
        NdExternalJavaPropertyCustomInfo ndExternalJavaPropertyCustomInfo = ndExternalClassCustomInfo.getPropertyInfo(javaPropertyBase);
        if (ndExternalJavaPropertyCustomInfo != null) {
            javaPropertyBase.setName(ndExternalJavaPropertyCustomInfo.getAdvisorName());
            javaPropertyBase.setBound(ndExternalJavaPropertyCustomInfo.isBound());
            bl2 = ndExternalJavaPropertyCustomInfo.isMapped();
        }
    }
    if (this.applyMemberMapping(bl2)) {
        try {
            this.declareProperty(javaPropertyBase);
            bl = true;
        }
        catch (ExternalMappingException externalMappingException) {
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
        }
    }
    return bl;
}

/**
 * Entry for properties reported by BeanInfo, which have no pre-existing accessor wrappers.
 */
private AdvisorJavaProperty createPropertyWrapper(PropertyDescriptor propertyDescriptor, CustomClassSettings ndExternalClassCustomInfo)
{
    return this.createProperty(propertyDescriptor,null,null,ndExternalClassCustomInfo);
}

/**
 * Returns null when the accessor's declaring class is not public, a check skipped when accessor
 * wrappers are passed, or when this class or an ancestor already has the property. Indexed
 * properties also wrap their indexed accessors as hidden methods named get or set plus the
 * capitalized display name, so "item" gives getItem and setItem.
 */
private AdvisorJavaProperty createProperty(PropertyDescriptor propertyDescriptor, ExternalJavaMethod externalJavaMethod, ExternalJavaMethod externalJavaMethod2, CustomClassSettings ndExternalClassCustomInfo)
{
    AdvisorJavaProperty javaBeanProperty = null;
    PropertyDescriptor propertyDescriptor2 = propertyDescriptor;
    if (externalJavaMethod == null && externalJavaMethod2 == null && !Modifier.isPublic(this.getPropertyDeclaringClass(propertyDescriptor2).getModifiers())) {
        return javaBeanProperty;
    }
    if (this.isPropertyDefined(propertyDescriptor2)) {
        return javaBeanProperty;
    }
    if (propertyDescriptor2 instanceof IndexedPropertyDescriptor) {
        MethodDescriptor methodDescriptor;
        IndexedPropertyDescriptor indexedPropertyDescriptor = (IndexedPropertyDescriptor)propertyDescriptor2;
        Method method = indexedPropertyDescriptor.getIndexedReadMethod();
        if (method != null) {
            methodDescriptor = new MethodDescriptor(method);
            methodDescriptor.setHidden(true);
            methodDescriptor.setDisplayName(new StringBuffer("get").append(NdBeanInfo.capitalize(propertyDescriptor2.getDisplayName())).toString());
            this.importIndexedAccessor(methodDescriptor,indexedPropertyDescriptor,ndExternalClassCustomInfo);
        }
        method = indexedPropertyDescriptor.getIndexedWriteMethod();
        if (method != null) {
            methodDescriptor = new MethodDescriptor(method);
            methodDescriptor.setHidden(true);
            methodDescriptor.setDisplayName(new StringBuffer("set").append(NdBeanInfo.capitalize(propertyDescriptor2.getDisplayName())).toString());
            this.importIndexedAccessor(methodDescriptor,indexedPropertyDescriptor,ndExternalClassCustomInfo);
        }
        // The indexed accessor wrappers are created before the property wrapper, so importMethods
        // later finds them among the method wrappers.
        javaBeanProperty = new IndexedPropertyAccessor(this,indexedPropertyDescriptor);
        this.addPropertyWrapper(javaBeanProperty);
    } else {
        javaBeanProperty = new AdvisorJavaProperty(this,propertyDescriptor2,externalJavaMethod,externalJavaMethod2);
        this.addPropertyWrapper(javaBeanProperty);
    }
    return javaBeanProperty;
}

/**
 * Adds to list and table; a later wrapper with the same key replaces the earlier one in the table
 * only.
 */
private void addPropertyWrapper(JavaPropertyBase javaPropertyBase)
{
    this.propertyWrappers.addElement(javaPropertyBase);
    this.propertyWrappersByKey.put(javaPropertyBase.getTypeDescriptor(),javaPropertyBase);
}

/**
 * Validates against this class only, clears its own merged cache and records.
 */
private void declareProperty(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    this.validatePropertyDeclaration(ndExternalProperty);
    this.allDeclaredPropertiesCache = null;
    this.recordDeclaredProperty(ndExternalProperty);
}

/**
 * Enables the matching wrapper. Under convention 1 the property's read and write accessors are
 * also removed from the declared methods when they were declared, the counterpart of
 * recordDeclaredMethod. Other JavaPropertyBase wrappers are only enabled.
 */
private void recordDeclaredProperty(NdExternalProperty ndExternalProperty)
{
    this.declaredProperties.addElement(ndExternalProperty);
    this.resolved = false;
    if (ndExternalProperty instanceof AdvisorJavaProperty) {
        JavaPropertyBase javaPropertyBase = this.findPropertyWrapper((AdvisorJavaProperty)ndExternalProperty);
        if (javaPropertyBase != null) {
            javaPropertyBase.setEnabled(true);
            if (this.getMappingConvention() == 1) {
                // Read and write methods of an AdvisorJavaProperty are ExternalJavaMethod
                // wrappers; they are mapped back to this class's wrappers by Method.
                ExternalJavaMethod externalJavaMethod = (ExternalJavaMethod)javaPropertyBase.getReadMethod();
                if (externalJavaMethod != null) {
                    AdvisorJavaMethodBase jmb = this.findMethodWrapper(externalJavaMethod.getMethodDescriptor());
                    if (jmb != null && jmb.isOverridden()) {
                        this.removeDeclaredMethod(jmb);
                    }
                }
                if ((externalJavaMethod = (ExternalJavaMethod)javaPropertyBase.getWriteMethod()) != null) {
                    AdvisorJavaMethodBase jmb = this.findMethodWrapper(externalJavaMethod.getMethodDescriptor());
                    if (jmb != null && jmb.isOverridden()) {
                        this.removeDeclaredMethod(jmb);
                        return;
                    }
                }
            }
        }
    } else if (ndExternalProperty instanceof JavaPropertyBase) {
        JavaPropertyBase javaPropertyBase = this.findPropertyWrapper((JavaPropertyBase)ndExternalProperty);
        if (javaPropertyBase != null) {
            javaPropertyBase.setEnabled(true);
        }
    }
}

/**
 * Prefers the read method, indexed for indexed properties, and falls back to the write method;
 * null when neither exists.
 */
private Class getPropertyDeclaringClass(PropertyDescriptor propertyDescriptor)
{
    Class clazz = null;
    Method method = null;
    method = propertyDescriptor instanceof IndexedPropertyDescriptor ? ((IndexedPropertyDescriptor)propertyDescriptor).getIndexedReadMethod() : propertyDescriptor.getReadMethod();
    if (method != null) {
        clazz = method.getDeclaringClass();
    } else {
        method = propertyDescriptor instanceof IndexedPropertyDescriptor ? ((IndexedPropertyDescriptor)propertyDescriptor).getIndexedWriteMethod() : propertyDescriptor.getWriteMethod();
        if (method != null) {
            clazz = method.getDeclaringClass();
        }
    }
    return clazz;
}

/**
 * Uses the same name check as instance properties, so a static field cannot share a name with any
 * visible property.
 */
private void declareStaticProperty(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    this.validatePropertyDeclaration(ndExternalProperty);
    this.allDeclaredStaticPropertiesCache = null;
    this.recordDeclaredStaticProperty(ndExternalProperty);
}

/**
 * Adds the property and enables this class's wrapper for the same Field, if there is one.
 */
private void recordDeclaredStaticProperty(NdExternalProperty ndExternalProperty)
{
    this.declaredStaticProperties.addElement(ndExternalProperty);
    this.resolved = false;
    if (ndExternalProperty instanceof StaticFieldProperty) {
        JavaPropertyBase javaPropertyBase = this.getStaticPropertyByField(((StaticFieldProperty)ndExternalProperty).getField());
        if (javaPropertyBase != null) {
            javaPropertyBase.setEnabled(true);
        }
    }
}

/**
 * Builds the class's single value-property wrapper and stores it in valueProperty before any
 * declaration; returns null when the declaring class is not public or the value property is
 * already defined. Indexed descriptors get AliasedValueProperty, others JavaValueProperty.
 */
private AdvisorJavaProperty createValueProperty(PropertyDescriptor propertyDescriptor)
{
    AdvisorJavaProperty javaBeanProperty = null;
    if (!Modifier.isPublic(this.getPropertyDeclaringClass(propertyDescriptor).getModifiers())) {
        return javaBeanProperty;
    }
    if (this.isValuePropertyDefined(propertyDescriptor)) {
        return javaBeanProperty;
    }
    if (propertyDescriptor instanceof IndexedPropertyDescriptor) {
        javaBeanProperty = new AliasedValueProperty(this,(IndexedPropertyDescriptor)propertyDescriptor);
        this.valueProperty = javaBeanProperty;
    } else {
        javaBeanProperty = new JavaValueProperty(this,propertyDescriptor);
        this.valueProperty = javaBeanProperty;
    }
    return javaBeanProperty;
}

/**
 * A null argument clears the slot and disables the wrapper without validation; otherwise
 * validation runs against this class only.
 */
private void declareValueProperty(NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    if (ndExternalValueProperty == null) {
        this.declaredValueProperty = null;
        this.allDeclaredValuePropertiesCache = null;
        if (this.valueProperty != null) {
            this.valueProperty.setEnabled(false);
        }
        return;
    }
    this.validateValuePropertyDeclaration(ndExternalValueProperty);
    this.allDeclaredValuePropertiesCache = null;
    this.recordValueProperty(ndExternalValueProperty);
}

/**
 * Enables this class's wrapper only when the declared property has the same key; any other
 * declared value property disables it.
 */
private void recordValueProperty(NdExternalValueProperty ndExternalValueProperty)
{
    this.declaredValueProperty = ndExternalValueProperty;
    this.resolved = false;
    if (this.valueProperty != null) {
        if (ndExternalValueProperty instanceof AdvisorJavaProperty) {
            if (((AdvisorJavaProperty)ndExternalValueProperty).getTypeDescriptor().equals(this.valueProperty.getTypeDescriptor())) {
                this.valueProperty.setEnabled(true);
                return;
            }
            this.valueProperty.setEnabled(false);
        } else {
            this.valueProperty.setEnabled(false);
        }
    }
}

/**
 * Creates the value-property wrapper and applies its mapping; returns true only when it was
 * declared.
 */
private boolean importDefaultProperty(PropertyDescriptor propertyDescriptor, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    AdvisorJavaProperty javaBeanProperty = this.createValueProperty(propertyDescriptor);
    if (javaBeanProperty != null) {
        bl = this.applyValuePropertyCustomInfo(javaBeanProperty,ndExternalClassCustomInfo);
    }
    return bl;
}

/**
 * Same decision chain as applyPropertyCustomInfo, but the custom entry is the class-wide
 * value-property entry rather than one looked up per property.
 */
private boolean applyValuePropertyCustomInfo(JavaPropertyBase javaPropertyBase, CustomClassSettings ndExternalClassCustomInfo)
{
    boolean bl = false;
    boolean bl2 = this.applyCustomMapping(javaPropertyBase.isIndexed());
    if (ndExternalClassCustomInfo != null) {
        NdExternalJavaValuePropertyCustomInfo ndExternalJavaValuePropertyCustomInfo = ndExternalClassCustomInfo.getValuePropertyInfo();
        if (ndExternalJavaValuePropertyCustomInfo != null) {
            javaPropertyBase.setName(ndExternalJavaValuePropertyCustomInfo.getAdvisorName());
            javaPropertyBase.setBound(ndExternalJavaValuePropertyCustomInfo.isBound());
            bl2 = ndExternalJavaValuePropertyCustomInfo.isMapped();
        }
    }
    if (this.applyMemberMapping(bl2)) {
        try {
            this.declareValueProperty((NdExternalValueProperty)javaPropertyBase);
            bl = true;
        }
        catch (ExternalMappingException externalMappingException) {
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
        }
    }
    return bl;
}

/**
 * Like resolveInconsistentMethods for properties: the first property of each inconsistent pair is
 * removed from its declaring class, through the static or the instance removal, until the merge
 * succeeds.
 */
private void resolveInconsistentProperties()
{
    if (this.getDeclaredInterfaces().length < 1) {
        return;
    }
    int n = 1;
    while (n == 1) {
        try {
            this.getAllDeclaredProperties();
            n = 0;
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
            NdExternalProperty ndExternalProperty = inconsistentPropertyException.getFirstProperty();
            NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)ndExternalProperty.getDeclaringClass();
            if (ndExternalProperty.isStatic()) {
                ndAdvisorExternalJavaClass.removeDeclaredStaticProperty(ndExternalProperty);
                continue;
            }
            ndAdvisorExternalJavaClass.removeDeclaredProperty(ndExternalProperty);
        }
    }
}

/**
 * Clears the whole declared value property of the class owning the first conflicting property,
 * then retries; checked exceptions from clearing are rethrown wrapped in
 * NdWrappedRuntimeException.
 */
private void resolveInconsistentValueProperties()
{
    if (this.getDeclaredInterfaces().length < 1) {
        return;
    }
    int n = 1;
    while (n == 1) {
        try {
            this.getAllDeclaredValueProperties();
            n = 0;
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
            NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)inconsistentPropertyException.getFirstProperty().getDeclaringClass();
            try {
                ndAdvisorExternalJavaClass.setDeclaredValueProperty(null);
            }
            catch (ExternalMappingException externalMappingException) {
                throw new NdWrappedRuntimeException(externalMappingException);
            }
            catch (InconsistentPropertyException inconsistentPropertyException2) {
                throw new NdWrappedRuntimeException(inconsistentPropertyException2);
            }
        }
    }
}

/**
 * Besides importing every bean property, this creates the property and method wrapper vectors and
 * tables, each sized by the property count with the tables at least 1, which the method imports
 * that follow depend on.
 */
private void importProperties(NdBeanInfo ndBeanInfo, CustomClassSettings ndExternalClassCustomInfo)
{
    PropertyDescriptor[] propertyDescriptorArray = ndBeanInfo.getPropertyDescriptors();
    int n = propertyDescriptorArray.length;
    this.propertyWrappers = new Vector(n);
    int n2 = n;
    if (n2 < 1) {
        n2 = 1;
    }
    this.propertyWrappersByKey = new Hashtable(n2);
    this.methodWrappers = new Vector(n);
    this.methodWrappersByKey = new Hashtable(n2);
    for (int i = 0; i < n; ++i) {
        this.importProperty(propertyDescriptorArray[i],ndExternalClassCustomInfo);
    }
}

/**
 * getFields also returns inherited public fields, so only constants declared by javaClass itself
 * are wrapped; inherited constants belong to their own declaring class's mapping. Static fields
 * start as mapped.
 */
private void importStaticFields(NdBeanInfo ndBeanInfo, CustomClassSettings ndExternalClassCustomInfo)
{
    Field[] fieldArray;
    if (Modifier.isPublic(this.javaClass.getModifiers())) {
        fieldArray = this.javaClass.getFields();
    } else {
        fieldArray = new Field[]{};
    }
    int n = fieldArray.length;
    Vector vector = new Vector(n);
    for (int i = 0; i < n; ++i) {
        Field field = fieldArray[i];
        // public static final fields declared by this class
        if (!this.javaClass.equals(field.getDeclaringClass()) || (field.getModifiers() & 25) != 25) continue;
        vector.addElement(new StaticFieldProperty(this,field));
    }
    int n2 = vector.size();
    this.staticPropertyWrappers = new StaticFieldProperty[n2];
    vector.copyInto(this.staticPropertyWrappers);
    int n3 = n2;
    if (n3 < 1) {
        n3 = 1;
    }
    this.staticPropertyWrappersByField = new Hashtable(n3);
    for (int i = 0; i < n2; ++i) {
        this.staticPropertyWrappersByField.put(this.staticPropertyWrappers[i].getField(),this.staticPropertyWrappers[i]);
    }
    for (int i = 0; i < n2; ++i) {
        StaticFieldProperty staticFieldProperty = this.staticPropertyWrappers[i];
        boolean bl = this.applyCustomMapping(true);
        if (ndExternalClassCustomInfo != null) {
            AdvisorMappingEntry ndMappingEntry = ndExternalClassCustomInfo.getStaticPropertyInfo(this.javaClass,staticFieldProperty.getField());
            if (ndMappingEntry != null) {
                staticFieldProperty.setName(ndMappingEntry.getAdvisorName());
                bl = ndMappingEntry.isMapped();
            }
        }
        if (!this.applyMemberMapping(bl)) continue;
        try {
            this.declareStaticProperty(staticFieldProperty);
        }
        catch (ExternalMappingException externalMappingException) {
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
        }
    }
}

/**
 * A negative index means no default property; otherwise that descriptor is imported a second time
 * as the value property, in addition to its import as a regular property.
 */
private void importDefaultPropertyIndex(NdBeanInfo ndBeanInfo, CustomClassSettings ndExternalClassCustomInfo)
{
    int n = ndBeanInfo.getDefaultPropertyIndex();
    if (n < 0) {
        return;
    }
    this.importDefaultProperty(ndBeanInfo.getPropertyDescriptors()[n],ndExternalClassCustomInfo);
}

/**
 * Public non-static fields declared by javaClass become InstanceFieldProperty wrappers and pass
 * through the same mapping rules as bean properties; unlike createProperty, no check against
 * ancestors is made first.
 */
private void importPublicFields(NdBeanInfo ndBeanInfo, CustomClassSettings ndExternalClassCustomInfo)
{
    Field[] fieldArray;
    if (Modifier.isPublic(this.javaClass.getModifiers())) {
        fieldArray = this.javaClass.getFields();
    } else {
        fieldArray = new Field[]{};
    }
    int n = fieldArray.length;
    for (int i = 0; i < n; ++i) {
        Field field = fieldArray[i];
        if (!this.javaClass.equals(field.getDeclaringClass())) continue;
        int n2 = field.getModifiers();
        if (!Modifier.isPublic(n2)) continue;
        if (Modifier.isStatic(n2)) continue;
        InstanceFieldProperty instanceFieldProperty = new InstanceFieldProperty(this,field);
        this.addPropertyWrapper(instanceFieldProperty);
        this.applyPropertyCustomInfo(instanceFieldProperty,ndExternalClassCustomInfo);
    }
}

/**
 * On first use collects, from the whole hierarchy, every AdvisorJavaProperty that supportsBound
 * into boundProperties; later calls reuse that table, which is built once per instance. Returns a
 * listener sharing the table for the given object, or null when no property qualifies.
 */
private BoundPropertyListener createBoundPropertyListener(NdObject ndObject)
{
    BoundPropertyListener boundPropertyListener = null;
    if (this.boundProperties == null) {
        Vector vector;
        try {
            vector = NdExternalClassBase.getAllProperties(this);
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
            throw new NdWrappedRuntimeException(inconsistentPropertyException);
        }
        int n = vector.size();
        Vector boundCandidates = new Vector();
        for (int i = 0; i < n; ++i) {
            NdExternalProperty[] ndExternalPropertyArray = (NdExternalProperty[])vector.elementAt(i);
            for (NdExternalProperty ndExternalProperty : ndExternalPropertyArray) {
                if (ndExternalProperty instanceof AdvisorJavaProperty) {
                    AdvisorJavaProperty javaBeanProperty = (AdvisorJavaProperty)ndExternalProperty;
                    if (!javaBeanProperty.supportsBound()) continue;
                    boundCandidates.addElement(javaBeanProperty);
                    continue;
                }
                // Only AdvisorJavaProperty wrappers can receive change events. Any other property
                // marked bound makes binding fail for the whole class.
                if (!ndExternalProperty.isBound()) continue;
                throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("CannotBindPropertyInClass",ndExternalProperty.getName(),this.getName()));
            }
        }
        int n2 = boundCandidates.size();
        int n3 = n2;
        if (n3 < 1) {
            n3 = 1;
        }
        // The table is sized to the candidate count with a floor of 1.
        this.boundProperties = new Hashtable(n3);
        if (n2 > 0) {
            for (int i = 0; i < n2; ++i) {
                AdvisorJavaProperty javaBeanProperty = (AdvisorJavaProperty)boundCandidates.elementAt(i);
                FeatureDescriptor featureDescriptor = javaBeanProperty.getPropertyDescriptor();
                // Keyed by the programmatic bean name, which is what
                // PropertyChangeEvent.getPropertyName carries; the mapped name is what
                // valueChanged later receives.
                this.boundProperties.put(featureDescriptor.getName(),javaBeanProperty);
            }
        }
    }
    if (this.boundProperties.size() > 0) {
        boundPropertyListener = new BoundPropertyListener(ndObject,this.boundProperties);
    }
    return boundPropertyListener;
}

/**
 * Names the property when one is given, otherwise the class, and ends with a newline so the cause
 * follows on its own line.
 */
private String bindErrorPrefix(String string, String string2)
{
    String string3;
    String string4 = string3 = string != null ? NdStrings.formatWithArg("ErrorBindingProperty",string) : NdStrings.formatWithArg("ErrorBindingPropertyInClass",string2);
    return new StringBuffer(String.valueOf(string4)).append("\n").toString();
}

/**
 * Adds the listener through the event set's add method: types 0 and 2 pass only the listener, type
 * 1 also a property name. For an NdAdvisorExternalJavaObject a ListenerRemover is registered as
 * reset handler with the same arguments; reflection failures become NdBoundPropertyBindException.
 */
private void bindBoundProperty(BoundPropertyListener boundPropertyListener, EventSetInfo ndExternalJavaEventSetInfo, NdAdvisorExternalObject object, String string, String string3, String string2) throws NdBoundPropertyBindException {
    Object target = object.getImplementation();
    Method addListenerMethod = ndExternalJavaEventSetInfo.getEventSetDescriptor().getAddListenerMethod();
    NdAdvisorExternalJavaObject regularobj = null;
    Method removeListenerMethod = null;
    if (object instanceof NdAdvisorExternalJavaObject) {
        regularobj = (NdAdvisorExternalJavaObject)object;
        removeListenerMethod = ndExternalJavaEventSetInfo.getEventSetDescriptor().getRemoveListenerMethod();
    }
    // Any type other than 0, 1 or 2 is rejected inside the try with a bind error.
    int type = ndExternalJavaEventSetInfo.getType();

    try {
        switch(type) {
        case 0:
        case 2:
            addListenerMethod.invoke(
                target, new Object[]{(PropertyChangeListener)boundPropertyListener});
            // Only NdAdvisorExternalJavaObject supports reset handlers here, so other object kinds
            // keep the listener with no automatic removal.
            if (regularobj != null) {
                regularobj.addResetHandler(new ListenerRemover(removeListenerMethod, boundPropertyListener));
            }
            break;
        case 1:
            addListenerMethod.invoke(
                target, new Object[]{string, (PropertyChangeListener)boundPropertyListener});
            if (regularobj != null) {
                regularobj.addResetHandler(new ListenerRemover(removeListenerMethod, string, boundPropertyListener));
            }
            break;
        default:
            throw new NdBoundPropertyBindException(new StringBuffer(String.valueOf(bindErrorPrefix(string3, string2))).append(NdStrings.getString("UnknownPropertyChangeListenerType")).append(type).toString());
        }
    } catch (IllegalAccessException illegalaccessexception) {
        throw new NdBoundPropertyBindException(new StringBuffer(String.valueOf(bindErrorPrefix(string3, string2))).append(illegalaccessexception.getMessage()).toString());
    } catch (IllegalArgumentException illegalargumentexception) {
        throw new NdBoundPropertyBindException(new StringBuffer(String.valueOf(bindErrorPrefix(string3, string2))).append(illegalargumentexception.getMessage()).toString());
    } catch (InvocationTargetException invocationtargetexception) {
        // The target exception's message, when present, is appended on its own line after the
        // wrapper's message.
        Throwable throwable = invocationtargetexception.getTargetException();
        String s1;
        if (throwable != null)
            s1 = new StringBuffer("\n").append(throwable.getMessage()).toString();
        else
            s1 = new String("");
        throw new NdBoundPropertyBindException(new StringBuffer(String.valueOf(bindErrorPrefix(string3, string2))).append(invocationtargetexception.getMessage()).append(s1).toString());
    }
}

/**
 * Returns the part of Class.getName() after the last occurrence of the searched character, or the
 * whole name when it does not occur, because lastIndexOf returns -1 and n becomes 0.
 */
static String getSimpleClassName(Class clazz)
{
    String string = clazz.getName();
    int n = string.lastIndexOf(46) + 1;
    if (n < 1) {
        n = 0;
    }
    String string2 = string.substring(n);
    return string2;
}

/**
 * Only convention 2 changes the name, by removing one leading underscore; any other value returns
 * the input unchanged.
 */
static String applyNamingConvention(String string, int n)
{
    String string2 = string;
    if (n == 2) {
        string2 = NdAdvisorExternalJavaClass.stripLeadingUnderscore(string);
    }
    return string2;
}

/**
 * Makes this instance a copy of the source under this.provider, which reset set from
 * initializeFrom's argument: missing interface and superclass mappings are cloned first, then
 * settings and name are copied, wrappers are cloned and re-owned, and declarations are replayed
 * against the clones. Failures in naming or replay become Errors.
 */
void copyFrom(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass, String string)
{
    if (this.provider != null) {
        for (NdExternalClass ndExternalClass : ndAdvisorExternalJavaClass.getDeclaredInterfaces()) {
            NdExternalTypeDescriptor ndExternalTypeDescriptor = ndExternalClass.getImplementationClass();
            if (this.provider.getExternalClassForImplementation(ndExternalTypeDescriptor) == null) {
                NdAdvisorExternalJavaClass.cloneClass(this.provider,(NdAdvisorExternalJavaClass)ndExternalClass);
            }
        }
        NdExternalClass superclass = ndAdvisorExternalJavaClass.getSuperclass();
        if (superclass != null) {
            NdExternalTypeDescriptor ndExternalTypeDescriptor = superclass.getImplementationClass();
            if (this.provider.getExternalClassForImplementation(ndExternalTypeDescriptor) == null) {
                NdAdvisorExternalJavaClass.cloneClass(this.provider,(NdAdvisorExternalJavaClass)superclass);
            }
        }
    }
    // Scalar settings are copied by value because reset left them unchanged.
    this.shortDescription = ndAdvisorExternalJavaClass.shortDescription;
    this.expert = ndAdvisorExternalJavaClass.expert;
    this.hidden = ndAdvisorExternalJavaClass.hidden;
    this.customizable = ndAdvisorExternalJavaClass.customizable;
    this.sharedInstances = ndAdvisorExternalJavaClass.sharedInstances;
    this.hasDefaultConstructor = ndAdvisorExternalJavaClass.hasDefaultConstructor;
    this.displayName = ndAdvisorExternalJavaClass.displayName;
    this.mappingConvention = ndAdvisorExternalJavaClass.mappingConvention;
    this.customMappingOption = ndAdvisorExternalJavaClass.customMappingOption;
    this.classMemberMappingOption = ndAdvisorExternalJavaClass.classMemberMappingOption;
    try {
        // setName registers the copy with the provider; a clash with another mapping becomes an
        // Error naming the requested or source class.
        if (string != null) {
            this.setName(string);
        } else {
            this.setName(ndAdvisorExternalJavaClass.getName());
        }
    }
    catch (DuplicateExternalClassException duplicateExternalClassException) {
        throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(string != null ? string : ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + duplicateExternalClassException.toString());
    }
    ExternalJavaMethod[] externalJavaMethodArray = ndAdvisorExternalJavaClass.getMethodWrappers();
    int n = externalJavaMethodArray.length;
    this.methodWrappers = new Vector(n);
    int n2 = n;
    if (n2 < 1) {
        n2 = 1;
    }
    this.methodWrappersByKey = new Hashtable(n2);
    for (int i = 0; i < n; ++i) {
        // Each clone is re-owned by this class before being keyed into this class's tables, so
        // later lookups by Method, Constructor or Field return the copies rather than the source's
        // wrappers.
        ExternalJavaMethod externalJavaMethod = (ExternalJavaMethod)externalJavaMethodArray[i].clone();
        externalJavaMethod.setDeclaringClass(this);
        this.addMethodWrapper(externalJavaMethod);
    }
    JavaConstructorMethod[] constructorMethodArray = ndAdvisorExternalJavaClass.getConstructorWrappers();
    int n3 = constructorMethodArray.length;
    this.constructorWrappers = new JavaConstructorMethod[n3];
    int n4 = n3;
    if (n4 < 1) {
        n4 = 1;
    }
    this.constructorWrappersByKey = new Hashtable(n4);
    for (int i = 0; i < n3; ++i) {
        this.constructorWrappers[i] = (JavaConstructorMethod)constructorMethodArray[i].clone();
        this.constructorWrappers[i].setDeclaringClass(this);
        this.constructorWrappersByKey.put(this.constructorWrappers[i].getConstructor(),this.constructorWrappers[i]);
    }
    JavaPropertyBase[] javaPropertyBaseArray = ndAdvisorExternalJavaClass.getPropertyWrappers();
    int n5 = javaPropertyBaseArray.length;
    this.propertyWrappers = new Vector(n5);
    int n6 = n5;
    if (n6 < 1) {
        n6 = 1;
    }
    this.propertyWrappersByKey = new Hashtable(n6);
    for (int i = 0; i < n5; ++i) {
        JavaPropertyBase javaPropertyBase = (JavaPropertyBase)javaPropertyBaseArray[i].clone();
        javaPropertyBase.setOwnerClass(this);
        this.addPropertyWrapper(javaPropertyBase);
    }
    StaticFieldProperty[] staticFieldPropertyArray = ndAdvisorExternalJavaClass.getStaticPropertyWrappers();
    int n7 = staticFieldPropertyArray.length;
    this.staticPropertyWrappers = new StaticFieldProperty[n7];
    int n8 = n7;
    if (n8 < 1) {
        n8 = 1;
    }
    this.staticPropertyWrappersByField = new Hashtable(n8);
    for (int i = 0; i < n7; ++i) {
        this.staticPropertyWrappers[i] = (StaticFieldProperty)staticFieldPropertyArray[i].clone();
        this.staticPropertyWrappers[i].setOwnerClass(this);
        this.staticPropertyWrappersByField.put(this.staticPropertyWrappers[i].getField(),this.staticPropertyWrappers[i]);
    }
    // The value-property wrapper is cloned even when the source has it disabled; whether it is
    // declared is decided at the end.
    JavaPropertyBase javaPropertyBase = ndAdvisorExternalJavaClass.getValuePropertyWrapper();
    if (javaPropertyBase != null) {
        this.valueProperty = (AdvisorJavaProperty)javaPropertyBase.clone();
        this.valueProperty.setOwnerClass(this);
    }
    if (ndAdvisorExternalJavaClass.eventSetInfo != null) {
        this.eventSetInfo = (EventSetInfo)ndAdvisorExternalJavaClass.eventSetInfo.clone();
    }
    // The instantiation method is mapped to the copied wrapper with the same Constructor or
    // Method; setInstantiationMethod checks it again.
    AdvisorJavaMethodBase sourceInstantiationMethod = ndAdvisorExternalJavaClass.getInstantiationMethod();
    if (sourceInstantiationMethod != null) {
        AdvisorJavaMethodBase copiedInstantiationMethod;
        if (sourceInstantiationMethod instanceof JavaConstructorMethod) {
            copiedInstantiationMethod = this.findConstructorWrapper(((JavaConstructorMethod)sourceInstantiationMethod).getConstructor());
        } else {
            copiedInstantiationMethod = this.findMethodWrapper(((ExternalJavaMethod)sourceInstantiationMethod).getMethodDescriptor());
        }
        this.setInstantiationMethod(copiedInstantiationMethod);
    }
    // Replays method declarations in source order, finding each clone by Constructor or Method
    // key; the index advances only after a successful declaration and any failure throws, so each
    // element is handled once.
    NdExternalMethod[] ndExternalMethodArray = ndAdvisorExternalJavaClass.getDeclaredMethods();
    int n9 = ndExternalMethodArray.length;
    int methodIndex = 0;
    while (methodIndex < n9) {
        AdvisorJavaMethodBase jmb = (AdvisorJavaMethodBase)ndExternalMethodArray[methodIndex];
        AdvisorJavaMethodBase copiedMethod;
        if (jmb instanceof JavaConstructorMethod) {
            copiedMethod = this.findConstructorWrapper(((JavaConstructorMethod)jmb).getConstructor());
        } else {
            copiedMethod = this.findMethodWrapper(((ExternalJavaMethod)jmb).getMethodDescriptor());
        }
        try {
            this.declareMethod(copiedMethod);
            ++methodIndex;
        }
        catch (ExternalMappingException externalMappingException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + externalMappingException.toString());
        }
        catch (NdInconsistentMethodSignatureException ndInconsistentMethodSignatureException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + ndInconsistentMethodSignatureException.toString());
        }
    }
    NdExternalProperty[] ndExternalPropertyArray = ndAdvisorExternalJavaClass.getDeclaredProperties();
    int n10 = ndExternalPropertyArray.length;
    int propertyIndex = 0;
    while (propertyIndex < n10) {
        // Properties are mapped to this class's wrappers by key before being declared.
        JavaPropertyBase javaPropertyBase2 = this.findPropertyWrapper((JavaPropertyBase)ndExternalPropertyArray[propertyIndex]);
        try {
            this.declareProperty(javaPropertyBase2);
            ++propertyIndex;
        }
        catch (ExternalMappingException externalMappingException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + externalMappingException.toString());
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + inconsistentPropertyException.toString());
        }
    }
    NdExternalProperty[] ndExternalPropertyArray2 = ndAdvisorExternalJavaClass.getDeclaredStaticProperties();
    int n11 = ndExternalPropertyArray2.length;
    int staticIndex = 0;
    while (staticIndex < n11) {
        // Static properties are mapped by Field.
        StaticFieldProperty s1 = this.getStaticPropertyByField(((StaticFieldProperty)ndExternalPropertyArray2[staticIndex]).getField());
        try {
            this.declareStaticProperty(s1);
            ++staticIndex;
        }
        catch (ExternalMappingException externalMappingException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + externalMappingException.toString());
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + inconsistentPropertyException.toString());
        }
    }
    AdvisorJavaProperty javaBeanProperty = (AdvisorJavaProperty)ndAdvisorExternalJavaClass.getDeclaredValueProperty();
    // The value property is declared again only when the source declared its own wrapper, matched
    // by key; a source value property with any other key is not carried over.
    if (javaBeanProperty != null && this.valueProperty != null && javaBeanProperty.getTypeDescriptor().equals(this.valueProperty.getTypeDescriptor())) {
        try {
            this.declareValueProperty((NdExternalValueProperty)this.valueProperty);
        }
        catch (ExternalMappingException externalMappingException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + externalMappingException.toString());
        }
        catch (InconsistentPropertyException inconsistentPropertyException) {
            throw new Error(NdAdvisorExternalJavaClass.errorCloningMessage(ndAdvisorExternalJavaClass.getMappedJavaClass().getName()) + "\n" + inconsistentPropertyException.toString());
        }
    }
}

/**
 * reset binds javaClass and the provider and clears every table, which copyFrom then refills.
 */
void initializeFrom(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass, String string)
{
    this.reset(ndAdvisorExternalJavaClassProvider,ndAdvisorExternalJavaClass.javaClass);
    this.copyFrom(ndAdvisorExternalJavaClassProvider,ndAdvisorExternalJavaClass,string);
}

/**
 * Creates an unimported instance; declared collections and wrapper tables stay null until
 * importClass or reinitialize runs.
 */
protected NdAdvisorExternalJavaClass()
{
}

/**
 * Object.clone gives a shallow copy sharing every collection with this class; initializeFrom
 * replaces them through reset before copying, so the clone ends with its own tables. The class
 * implements Cloneable, so the catch is not expected to run.
 */
NdAdvisorExternalJavaClass cloneFor(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, String string)
{
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = null;
    try {
        ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)super.clone();
    }
    catch (CloneNotSupportedException cloneNotSupportedException) {
        throw new InternalError(cloneNotSupportedException.toString());
    }
    ndAdvisorExternalJavaClass.initializeFrom(ndAdvisorExternalJavaClassProvider,this,string);
    return ndAdvisorExternalJavaClass;
}

/**
 * Synchronized setter; isResolved reads the flag without locking.
 */
synchronized void setResolved(boolean bl)
{
    this.resolved = bl;
}

boolean isResolved()
{
    return this.resolved;
}

int getMappingConvention()
{
    return this.mappingConvention;
}

String displayNameValue()
{
    return this.displayName;
}

/**
 * Scans only properties declared by this class, comparing descriptor identifiers of
 * AdvisorJavaProperty entries; null when none matches.
 */
NdExternalProperty getPropertyByDescriptor(PropertyDescriptor propertyDescriptor)
{
    NdExternalProperty ndExternalProperty = null;
    String string = JavaPropertyBase.getDescriptorIdentifier(propertyDescriptor);
    NdExternalProperty[] ndExternalPropertyArray = this.getDeclaredProperties();
    for (NdExternalProperty ndExternalProperty2 : ndExternalPropertyArray) {
        if (!(ndExternalProperty2 instanceof AdvisorJavaProperty) || !JavaPropertyBase.getDescriptorIdentifier(((AdvisorJavaProperty)ndExternalProperty2).getPropertyDescriptor()).equals(string)) continue;
        ndExternalProperty = ndExternalProperty2;
        break;
    }
    return ndExternalProperty;
}

boolean isCorbaCompatible()
{
    return this.corbaCompatible;
}

/**
 * Built on first request for CORBA-compatible classes; returns null for any other class.
 */
CorbaHelperBinding getCorbaClassInfo()
throws CorbaException
{
    if (this.corbaClassInfo == null && this.corbaCompatible) {
        this.corbaClassInfo = new CorbaHelperBinding(this.javaClass);
    }
    return this.corbaClassInfo;
}

/**
 * Delegates to NdAdvisorJavaTypes, starting from the descriptor for Object.
 */
protected NdExternalClass getClosestExternalClass(NdExternalClassMapper ndExternalClassMapper, Object object)
{
    return NdAdvisorJavaTypes.findExternalClassForValue(ndExternalClassMapper,NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT,object);
}

/**
 * Uses the factory from chooseObjectFactory when one is set, otherwise a plain
 * NdAdvisorExternalJavaObject.
 */
protected NdAdvisorExternalObject newAdvisorExternalObject(NdClass ndClass, Object object, Object object2)
throws NdUnavailableValueException
{
    NdAdvisorExternalObjectFactory ndAdvisorExternalObjectFactory = this.getExternalObjectFactory();
    if (ndAdvisorExternalObjectFactory == null) {
        return new NdAdvisorExternalJavaObject(ndClass,object,object2);
    }
    return ndAdvisorExternalObjectFactory.createInstance(ndClass,object,object2);
}

/**
 * Classes without a generic property-change event set skip binding. Otherwise one listener
 * covering every bound property is attached, with the class name used in error messages.
 */
protected synchronized void addBoundPropertyListeners(NdExternalClassMapper ndExternalClassMapper, NdAdvisorExternalObject ndAdvisorExternalObject)
{
    if (this.eventSetInfo == null) {
        return;
    }
    BoundPropertyListener boundPropertyListener = this.createBoundPropertyListener(ndAdvisorExternalObject);
    if (boundPropertyListener != null) {
        this.bindBoundProperty(boundPropertyListener,this.eventSetInfo,ndAdvisorExternalObject,null,null,this.getName());
    }
}

/**
 * Message for a duplicate property, naming the class that declares the existing one.
 */
public static String propertyAlreadyDefinedMessage(NdExternalProperty ndExternalProperty)
{
    return NdStrings.formatWithTwoArgs("PropertyIsAlreadyDefinedInClass",JavaPropertyBase.getPropertyDisplayName(ndExternalProperty),ndExternalProperty.getDeclaringClass().getName());
}

public static String methodAlreadyDefinedMessage(String string, String string2)
{
    return NdStrings.formatWithTwoArgs("MethodIsAlreadyDefinedInClass",string,string2);
}

/**
 * Shortens a type name relative to clazz: types in clazz's package or in java.lang lose the
 * package prefix, and one array level becomes "[]". With clazz in com.x, com.x.Foo gives "Foo",
 * java.lang.String[] gives "String[]" and java.util.Date stays "java.util.Date".
 */
public static String getRelativeTypeName(Class clazz, Class typeClass)
{
    int n = 0;
    Class clazz2 = typeClass;
    if (typeClass.isArray()) {
        n = 1;
        clazz2 = typeClass.getComponentType();
    }
    String string = clazz2.getName();
    String string2 = NdBeanInfo.getPackageName(clazz2);
    String string3 = string;
    if (string2.length() > 0) {
        if (string2.equals(NdBeanInfo.getPackageName(clazz))) {
            // The extra 1 removes the separator after the package name.
            string3 = string.substring(string2.length() + 1);
        } else if (string2.equals("java.lang")) {
            string3 = string.substring(string2.length() + 1);
        }
    }
    if (n == 1) {
        string3 = new StringBuffer(String.valueOf(string3)).append("[]").toString();
    }
    return string3;
}

/**
 * Accepts the three Java descriptor kinds: collection, class and primitive; anything else is not
 * importable by this class.
 */
public static boolean isJavaTypeDescriptor(NdExternalTypeDescriptor ndExternalTypeDescriptor)
{
    boolean bl = false;
    if (ndExternalTypeDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
        bl = true;
    } else if (ndExternalTypeDescriptor instanceof NdAdvisorExternalJavaTypeDescriptor) {
        bl = true;
    } else if (ndExternalTypeDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor) {
        bl = true;
    }
    return bl;
}

/**
 * Chooses the subclass: Enumeration implementors get EnumerationJavaClass, NdCOMObject subtypes
 * ComObjectJavaClass, all others this class. The Enumeration test comes first, so a type matching
 * both is imported as an enumeration; each constructor runs the full import.
 */
public static NdAdvisorExternalJavaClass createNamedForClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class javaType, String string)
throws NdClassImportException
{
    Class clazz = enumerationClass != null ? enumerationClass : (NdAdvisorExternalJavaClass.enumerationClass = NdAdvisorExternalJavaClass.classForName("java.util.Enumeration"));
    if (NdBaseObject.isAssignableFrom(clazz,javaType)) {
        return new EnumerationJavaClass(ndAdvisorExternalJavaClassProvider,javaType,string);
    }
    clazz = comObjectClass != null ? comObjectClass : (NdAdvisorExternalJavaClass.comObjectClass = NdAdvisorExternalJavaClass.classForName("COM.zenvenix.objects.com.NdCOMObject"));
    if (NdBaseObject.isAssignableFrom(clazz,javaType)) {
        return new ComObjectJavaClass(ndAdvisorExternalJavaClassProvider,javaType,string);
    }
    return new NdAdvisorExternalJavaClass(ndAdvisorExternalJavaClassProvider,javaType,string);
}

public static NdAdvisorExternalJavaClass createForClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class javaType)
throws NdClassImportException
{
    return NdAdvisorExternalJavaClass.createNamedForClass(ndAdvisorExternalJavaClassProvider,javaType,null);
}

/**
 * Collection descriptors are accepted only when their innermost contained type is itself a Java
 * type. Class and primitive descriptors are imported by their Java class; anything else raises
 * IllegalArgumentException rather than an import exception.
 */
public static NdAdvisorExternalJavaClass createFromDescriptor(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdExternalTypeDescriptor ndExternalTypeDescriptor)
throws NdClassImportException
{
    if (!NdAdvisorExternalJavaClass.isJavaTypeDescriptor(ndExternalTypeDescriptor)) {
        throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("CannotCreateExternalJavaClassFromDesc",TypeDescriptionFormatter.getTypeName(ndExternalTypeDescriptor),TypeDescriptionFormatter.getProviderName(ndExternalTypeDescriptor)));
    }
    if (ndExternalTypeDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
        NdAdvisorExternalJavaCollectionTypeDescriptor ndAdvisorExternalJavaCollectionTypeDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)ndExternalTypeDescriptor;
        if (!NdAdvisorExternalJavaClass.isJavaTypeDescriptor(NdAdvisorJavaTypes.getInnermostContainedType(ndAdvisorExternalJavaCollectionTypeDescriptor))) {
            throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("CannotCreateExternalJavaClassFromDesc",TypeDescriptionFormatter.getTypeName(ndExternalTypeDescriptor),TypeDescriptionFormatter.getProviderName(ndExternalTypeDescriptor)));
        }
        return new CollectionClassImporter(ndAdvisorExternalJavaClassProvider,ndAdvisorExternalJavaClassProvider,ndAdvisorExternalJavaCollectionTypeDescriptor);
    }
    if (ndExternalTypeDescriptor instanceof NdAdvisorExternalJavaTypeDescriptor) {
        return NdAdvisorExternalJavaClass.createForClass(ndAdvisorExternalJavaClassProvider,((NdAdvisorExternalJavaTypeDescriptor)ndExternalTypeDescriptor).getJavaClass());
    }
    if (ndExternalTypeDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor) {
        return NdAdvisorExternalJavaClass.createForClass(ndAdvisorExternalJavaClassProvider,((NdAdvisorPrimitiveJavaTypeDescriptor)ndExternalTypeDescriptor).getJavaClass());
    }
    throw new IllegalArgumentException(NdStrings.formatWithTwoArgs("CannotCreateExternalJavaClassFromDesc",TypeDescriptionFormatter.getTypeName(ndExternalTypeDescriptor),TypeDescriptionFormatter.getProviderName(ndExternalTypeDescriptor)));
}

/**
 * Copies the mapping into the given provider under a new name; cloneClass keeps the source's name.
 */
public static NdAdvisorExternalJavaClass cloneWithName(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass, String string)
{
    return ndAdvisorExternalJavaClass.cloneFor(ndAdvisorExternalJavaClassProvider,string);
}

public static NdAdvisorExternalJavaClass cloneClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass)
{
    return ndAdvisorExternalJavaClass.cloneFor(ndAdvisorExternalJavaClassProvider,null);
}

/**
 * Imports immediately; on failure the instance has already been removed from the provider.
 */
protected NdAdvisorExternalJavaClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class javaType, String string)
throws NdClassImportException
{
    this.initializeClass(ndAdvisorExternalJavaClassProvider,javaType,string);
}

protected NdAdvisorExternalJavaClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class javaType)
throws NdClassImportException
{
    this(ndAdvisorExternalJavaClassProvider,javaType,null);
}

/**
 * Imports external classes for the types of declared methods, properties and static properties,
 * then resolves interfaces and superclass. The flag is set only after everything succeeds, so a
 * failed resolve runs again next time; each created class is registered before it resolves, so
 * member-type cycles stop at getExternalClassForImplementation.
 */
public synchronized void resolve()
throws NdClassImportException
{
    if (this.resolved) {
        return;
    }
    NdAdvisorExternalJavaClass.importMethodTypes(this.provider,this.getDeclaredMethods());
    NdAdvisorExternalJavaClass.importPropertyTypes(this.provider,this.getDeclaredProperties());
    NdAdvisorExternalJavaClass.importPropertyTypes(this.provider,this.getDeclaredStaticProperties());
    NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
    for (NdExternalClass ndExternalClass : ndExternalClassArray) {
        ((NdAdvisorExternalJavaClass)ndExternalClass).resolve();
    }
    NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
    if (ndAdvisorExternalJavaClass != null) {
        ndAdvisorExternalJavaClass.resolve();
    }
    this.resolved = true;
}

public NdAdvisorExternalJavaClassProvider getProvider()
{
    return this.provider;
}

public Class getMappedJavaClass()
{
    return this.javaClass;
}

/**
 * Runtime entry: unlike the import path it validates across subclasses or implementors and clears
 * their merged caches before recording.
 */
public synchronized void addDeclaredMethod(NdExternalMethod ndExternalMethod)
throws ExternalMappingException, NdInconsistentMethodSignatureException
{
    this.validateMethodAcrossHierarchy(ndExternalMethod);
    this.invalidateMethodCaches();
    this.recordDeclaredMethod(ndExternalMethod);
}

/**
 * Removing a method that is not declared does nothing. Otherwise caches below are cleared and the
 * wrapper's overridden flag is reset; a property displaced under convention 1 is not declared
 * again here.
 */
public synchronized void removeDeclaredMethod(NdExternalMethod ndExternalMethod)
{
    if (!this.declaredMethods.removeElement(ndExternalMethod)) {
        return;
    }
    this.invalidateMethodCaches();
    if (ndExternalMethod instanceof ExternalJavaMethod) {
        AdvisorJavaMethodBase jmb = this.findMethodWrapper(((ExternalJavaMethod)ndExternalMethod).getMethodDescriptor());
        if (jmb != null) {
            jmb.setOverridden(false);
            return;
        }
    } else if (ndExternalMethod instanceof JavaConstructorMethod) {
        AdvisorJavaMethodBase jmb = this.findConstructorWrapper(((JavaConstructorMethod)ndExternalMethod).getConstructor());
        if (jmb != null) {
            jmb.setOverridden(false);
        }
    }
}

/**
 * Searches only this class's own declarations, matching name and parameter types.
 */
public NdExternalMethod findDeclaredMethod(String string, NdExternalTypeDescriptor[] ndExternalTypeDescriptorArray)
{
    return NdAdvisorExternalJavaClass.findMethodBySignature(this.getDeclaredMethods(),string,ndExternalTypeDescriptorArray);
}

/**
 * Returns a fresh array, so callers may change it without affecting the vector.
 */
public synchronized ExternalJavaMethod[] getMethodWrappers()
{
    ExternalJavaMethod[] externalJavaMethodArray = new ExternalJavaMethod[this.methodWrappers.size()];
    this.methodWrappers.copyInto(externalJavaMethodArray);
    return externalJavaMethodArray;
}

/**
 * Cached merge of this class's wrappers with its interfaces and superclass chain. When no
 * interface contributes a method the result is only this class's wrappers and the superclass chain
 * is not consulted. The collecting flag is cleared in finally; the cache is set only on success.
 */
public synchronized ExternalJavaMethod[] getAllMappableMethods()
throws IllegalStateException
{
    ExternalJavaMethod[] externalJavaMethodArray;
    if (this.allMappableMethodsCache != null) {
        return this.allMappableMethodsCache;
    }
    try {
        if (this.collectingMethods) {
            throw new IllegalStateException(NdStrings.formatWithTwoArgs("CircularClassHierarchy","NdAdvisorExternalJavaClass.getAllMappableMethods",this.getName()));
        }
        this.collectingMethods = true;
        NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
        int n = ndExternalClassArray.length;
        if (n > 0) {
            NdExternalMethod[][] ndExternalMethodArrayArray = new NdExternalMethod[n][];
            int n2 = 0;
            for (int i = 0; i < n; ++i) {
                ndExternalMethodArrayArray[i] = ((NdAdvisorExternalJavaClass)ndExternalClassArray[i]).getAllMappableMethods();
                n2 += ndExternalMethodArrayArray[i].length;
            }
            if (n2 > 0) {
                NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
                Vector vector = new Vector();
                if (ndAdvisorExternalJavaClass != null) {
                    NdAdvisorExternalJavaClass.collectMappableMethods(vector,ndAdvisorExternalJavaClass);
                }
                // Superclass arrays, own wrappers and interface arrays go to NdExternalClassBase,
                // which builds the unique list.
                NdExternalMethod[] ndExternalMethodArray = NdExternalClassBase.createUniqueMappableMethodList(this,vector,this.getMethodWrappers(),ndExternalMethodArrayArray);
                int n3 = ndExternalMethodArray.length;
                externalJavaMethodArray = new ExternalJavaMethod[n3];
                System.arraycopy(ndExternalMethodArray,0,externalJavaMethodArray,0,n3);
            } else {
                externalJavaMethodArray = this.getMethodWrappers();
            }
        } else {
            externalJavaMethodArray = this.getMethodWrappers();
        }
    }
    finally {
        this.collectingMethods = false;
    }
    this.allMappableMethodsCache = externalJavaMethodArray;
    return externalJavaMethodArray;
}

/**
 * Filters the wrappers by isStatic into a new array, keeping import order.
 */
public synchronized ExternalJavaMethod[] getStaticMethodWrappers()
{
    Vector vector = new Vector();
    int n = this.methodWrappers.size();
    for (int i = 0; i < n; ++i) {
        ExternalJavaMethod externalJavaMethod = (ExternalJavaMethod)this.methodWrappers.elementAt(i);
        if (!externalJavaMethod.isStatic()) continue;
        vector.addElement(externalJavaMethod);
    }
    ExternalJavaMethod[] externalJavaMethodArray = new ExternalJavaMethod[vector.size()];
    vector.copyInto(externalJavaMethodArray);
    return externalJavaMethodArray;
}

/**
 * Complement of getStaticMethodWrappers: the non-static wrappers in import order.
 */
public synchronized ExternalJavaMethod[] getInstanceMethodWrappers()
{
    Vector vector = new Vector();
    int n = this.methodWrappers.size();
    for (int i = 0; i < n; ++i) {
        ExternalJavaMethod externalJavaMethod = (ExternalJavaMethod)this.methodWrappers.elementAt(i);
        if (externalJavaMethod.isStatic()) continue;
        vector.addElement(externalJavaMethod);
    }
    ExternalJavaMethod[] externalJavaMethodArray = new ExternalJavaMethod[vector.size()];
    vector.copyInto(externalJavaMethodArray);
    return externalJavaMethodArray;
}

/**
 * Returns the internal array itself, not a copy.
 */
public synchronized JavaConstructorMethod[] getConstructorWrappers()
{
    return this.constructorWrappers;
}

/**
 * Static properties must go through addDeclaredStaticProperty; validation spans subclasses or
 * implementors.
 */
public synchronized void addDeclaredProperty(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    if (ndExternalProperty.isStatic()) {
        throw new IllegalArgumentException(NdStrings.getString("PropertyPassedToAddDeclaredProperty"));
    }
    this.validatePropertyAcrossHierarchy(ndExternalProperty);
    this.invalidatePropertyCaches();
    this.recordDeclaredProperty(ndExternalProperty);
}

/**
 * Rejects static properties; removing one that is not declared does nothing, otherwise caches
 * below are cleared and the wrapper disabled.
 */
public synchronized void removeDeclaredProperty(NdExternalProperty ndExternalProperty)
{
    if (ndExternalProperty.isStatic()) {
        throw new IllegalArgumentException(NdStrings.getString("PropertyPassedToRemoveDeclaredProperty"));
    }
    if (!this.declaredProperties.removeElement(ndExternalProperty)) {
        return;
    }
    this.invalidatePropertyCaches();
    if (ndExternalProperty instanceof AdvisorJavaProperty) {
        JavaPropertyBase javaPropertyBase = this.findPropertyWrapper((AdvisorJavaProperty)ndExternalProperty);
        if (javaPropertyBase != null) {
            javaPropertyBase.setEnabled(false);
            return;
        }
    } else if (ndExternalProperty instanceof JavaPropertyBase) {
        JavaPropertyBase javaPropertyBase = this.findPropertyWrapper((JavaPropertyBase)ndExternalProperty);
        if (javaPropertyBase != null) {
            javaPropertyBase.setEnabled(false);
        }
    }
}

/**
 * Exact name match among this class's own declared properties; null if none.
 */
public NdExternalProperty findDeclaredProperty(String string)
{
    NdExternalProperty ndExternalProperty = null;
    NdExternalProperty[] ndExternalPropertyArray = this.getDeclaredProperties();
    for (NdExternalProperty ndExternalProperty2 : ndExternalPropertyArray) {
        if (!ndExternalProperty2.getName().equals(string)) continue;
        ndExternalProperty = ndExternalProperty2;
        break;
    }
    return ndExternalProperty;
}

/**
 * Returns a fresh array copy of the property wrappers.
 */
public synchronized JavaPropertyBase[] getPropertyWrappers()
{
    JavaPropertyBase[] javaPropertyBaseArray = new JavaPropertyBase[this.propertyWrappers.size()];
    this.propertyWrappers.copyInto(javaPropertyBaseArray);
    return javaPropertyBaseArray;
}

/**
 * Same merge rules as getAllMappableMethods. Interface lists are packed in one array: instance
 * lists at 0 to n-1 and static lists at n to 2n-1, so two interfaces use slots 0 and 1, then 2 and
 * 3. Interface statics and the superclass are considered only when some interface has instance
 * properties.
 */
public synchronized JavaPropertyBase[] getAllMappableProperties()
throws IllegalStateException
{
    JavaPropertyBase[] javaPropertyBaseArray;
    if (this.allMappablePropertiesCache != null) {
        return this.allMappablePropertiesCache;
    }
    try {
        if (this.collectingProperties) {
            throw new IllegalStateException(NdStrings.formatWithTwoArgs("CircularClassHierarchy","getAllMappableProperties",this.getName()));
        }
        this.collectingProperties = true;
        NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
        int n = ndExternalClassArray.length;
        if (n > 0) {
            NdExternalProperty[][] ndExternalPropertyArrayArray = new NdExternalProperty[n * 2][];
            int n2 = 0;
            for (int i = 0; i < n; ++i) {
                ndExternalPropertyArrayArray[i] = ((NdAdvisorExternalJavaClass)ndExternalClassArray[i]).getAllMappableProperties();
                n2 += ndExternalPropertyArrayArray[i].length;
            }
            if (n2 > 0) {
                for (int i = 0; i < n; ++i) {
                    ndExternalPropertyArrayArray[i + n] = ((NdAdvisorExternalJavaClass)ndExternalClassArray[i]).getAllMappableStaticProperties();
                }
                NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
                Vector vector = new Vector();
                if (ndAdvisorExternalJavaClass != null) {
                    NdAdvisorExternalJavaClass.collectMappableProperties(vector,ndAdvisorExternalJavaClass);
                }
                NdExternalProperty[] ndExternalPropertyArray = NdExternalClassBase.createUniqueMappablePropertyList(this,vector,this.getPropertyWrappers(),ndExternalPropertyArrayArray);
                int n3 = ndExternalPropertyArray.length;
                javaPropertyBaseArray = new JavaPropertyBase[n3];
                System.arraycopy(ndExternalPropertyArray,0,javaPropertyBaseArray,0,n3);
            } else {
                javaPropertyBaseArray = this.getPropertyWrappers();
            }
        } else {
            javaPropertyBaseArray = this.getPropertyWrappers();
        }
    }
    finally {
        this.collectingProperties = false;
    }
    this.allMappablePropertiesCache = javaPropertyBaseArray;
    return javaPropertyBaseArray;
}

/**
 * Only static properties are accepted; validation spans the hierarchy below this class.
 */
public synchronized void addDeclaredStaticProperty(NdExternalProperty ndExternalProperty)
throws ExternalMappingException, InconsistentPropertyException, IllegalArgumentException
{
    if (!ndExternalProperty.isStatic()) {
        throw new IllegalArgumentException(NdStrings.getString("PropertyPassedToAddDeclaredStatic"));
    }
    this.validatePropertyAcrossHierarchy(ndExternalProperty);
    this.invalidateStaticPropertyCaches();
    this.recordDeclaredStaticProperty(ndExternalProperty);
}

/**
 * Rejects instance properties; removing one that is not declared does nothing.
 */
public synchronized void removeDeclaredStaticProperty(NdExternalProperty ndExternalProperty)
{
    if (!ndExternalProperty.isStatic()) {
        throw new IllegalArgumentException(NdStrings.getString("PropertyPassedToRemoveDeclaredStatic"));
    }
    if (!this.declaredStaticProperties.removeElement(ndExternalProperty)) {
        return;
    }
    this.invalidateStaticPropertyCaches();
    if (ndExternalProperty instanceof StaticFieldProperty) {
        JavaPropertyBase javaPropertyBase = this.getStaticPropertyByField(((StaticFieldProperty)ndExternalProperty).getField());
        if (javaPropertyBase != null) {
            javaPropertyBase.setEnabled(false);
        }
    }
}

/**
 * Exact name match among this class's own declared static properties.
 */
public NdExternalProperty findDeclaredStaticProperty(String string)
{
    NdExternalProperty ndExternalProperty = null;
    NdExternalProperty[] ndExternalPropertyArray = this.getDeclaredStaticProperties();
    for (NdExternalProperty ndExternalProperty2 : ndExternalPropertyArray) {
        if (!ndExternalProperty2.getName().equals(string)) continue;
        ndExternalProperty = ndExternalProperty2;
        break;
    }
    return ndExternalProperty;
}

/**
 * Returns the internal array itself, not a copy.
 */
public synchronized StaticFieldProperty[] getStaticPropertyWrappers()
{
    return this.staticPropertyWrappers;
}

/**
 * Mirror of getAllMappableProperties with the roles swapped: interface static lists take slots 0
 * to n-1 and instance lists n to 2n-1, filled only when some interface has static properties.
 */
public synchronized StaticFieldProperty[] getAllMappableStaticProperties()
throws IllegalStateException
{
    StaticFieldProperty[] staticFieldPropertyArray;
    if (this.allMappableStaticPropertiesCache != null) {
        return this.allMappableStaticPropertiesCache;
    }
    try {
        if (this.collectingStaticProperties) {
            throw new IllegalStateException(NdStrings.formatWithTwoArgs("CircularClassHierarchy","getAllMappableStaticProperties",this.getName()));
        }
        this.collectingStaticProperties = true;
        NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
        int n = ndExternalClassArray.length;
        if (n > 0) {
            NdExternalProperty[][] ndExternalPropertyArrayArray = new NdExternalProperty[n * 2][];
            int n2 = 0;
            for (int i = 0; i < n; ++i) {
                ndExternalPropertyArrayArray[i] = ((NdAdvisorExternalJavaClass)ndExternalClassArray[i]).getAllMappableStaticProperties();
                n2 += ndExternalPropertyArrayArray[i].length;
            }
            if (n2 > 0) {
                for (int i = 0; i < n; ++i) {
                    ndExternalPropertyArrayArray[i + n] = ((NdAdvisorExternalJavaClass)ndExternalClassArray[i]).getAllMappableProperties();
                }
                NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
                Vector vector = new Vector();
                if (ndAdvisorExternalJavaClass != null) {
                    NdAdvisorExternalJavaClass.collectMappableProperties(vector,ndAdvisorExternalJavaClass);
                }
                NdExternalProperty[] ndExternalPropertyArray = NdExternalClassBase.createUniqueMappableStaticPropertyList(this,vector,this.getStaticPropertyWrappers(),ndExternalPropertyArrayArray);
                int n3 = ndExternalPropertyArray.length;
                staticFieldPropertyArray = new StaticFieldProperty[n3];
                System.arraycopy(ndExternalPropertyArray,0,staticFieldPropertyArray,0,n3);
            } else {
                staticFieldPropertyArray = this.getStaticPropertyWrappers();
            }
        } else {
            staticFieldPropertyArray = this.getStaticPropertyWrappers();
        }
    }
    finally {
        this.collectingStaticProperties = false;
    }
    this.allMappableStaticPropertiesCache = staticFieldPropertyArray;
    return staticFieldPropertyArray;
}

/**
 * Replaces the declared value property: the current one is cleared first so it cannot conflict
 * with the new one, and if validation fails the previous one is declared again before the
 * exception is rethrown. Passing null only clears it.
 */
public synchronized void setDeclaredValueProperty(NdExternalValueProperty ndExternalValueProperty)
throws ExternalMappingException, InconsistentPropertyException
{
    if (ndExternalValueProperty != null && ndExternalValueProperty.isStatic()) {
        throw new IllegalArgumentException(NdStrings.getString("PropertyPassedToSetDeclaredValueProperty"));
    }
    NdExternalValueProperty ndExternalValueProperty2 = this.getDeclaredValueProperty();
    try {
        this.declareValueProperty(null);
        if (ndExternalValueProperty == null) {
            return;
        }
        this.validateValuePropertyAcrossHierarchy(ndExternalValueProperty);
        this.invalidateValuePropertyCaches();
        this.recordValueProperty(ndExternalValueProperty);
    }
    catch (ExternalMappingException externalMappingException) {
        // Restoring goes through declareValueProperty, which checks this class only.
        this.declareValueProperty(ndExternalValueProperty2);
        throw externalMappingException;
    }
    catch (InconsistentPropertyException inconsistentPropertyException) {
        this.declareValueProperty(ndExternalValueProperty2);
        throw inconsistentPropertyException;
    }
}

public synchronized AdvisorJavaProperty getValuePropertyWrapper()
{
    return this.valueProperty;
}

/**
 * Result is empty, this class's own wrapper alone, or a merge with interfaces and superclass chain
 * when some interface contributes a value property; same cycle guard and caching as the other
 * merges.
 */
public synchronized AdvisorJavaProperty[] getAllMappableValueProperties()
throws IllegalStateException
{
    AdvisorJavaProperty[] result;
    if (this.allMappableValuePropertiesCache != null) {
        return this.allMappableValuePropertiesCache;
    }
    try {
        if (this.collectingValueProperties) {
            throw new IllegalStateException(NdStrings.formatWithTwoArgs("CircularClassHierarchy","getAllMappableValueProperties",this.getName()));
        }
        this.collectingValueProperties = true;
        AdvisorJavaProperty ownValueProperty = this.getValuePropertyWrapper();
        NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
        int n = ndExternalClassArray.length;
        if (n > 0) {
            NdExternalValueProperty[][] ndExternalValuePropertyArrayArray = new NdExternalValueProperty[n][];
            int n2 = 0;
            for (int i = 0; i < n; ++i) {
                AdvisorJavaProperty[] interfaceValueProperties = ((NdAdvisorExternalJavaClass)ndExternalClassArray[i]).getAllMappableValueProperties();
                int n3 = interfaceValueProperties.length;
                NdExternalValueProperty[] ndExternalValuePropertyArray = new NdExternalValueProperty[n3];
                System.arraycopy(interfaceValueProperties,0,ndExternalValuePropertyArray,0,n3);
                ndExternalValuePropertyArrayArray[i] = ndExternalValuePropertyArray;
                n2 += n3;
            }
            if (n2 > 0) {
                NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.getSuperclass();
                Vector vector = new Vector();
                if (ndAdvisorExternalJavaClass != null) {
                    NdAdvisorExternalJavaClass.collectMappableValueProperties(vector,ndAdvisorExternalJavaClass);
                }
                NdExternalValueProperty[] ndExternalValuePropertyArray = NdExternalClassBase.createUniqueMappableValuePropertyList(this,vector,(NdExternalValueProperty)ownValueProperty,ndExternalValuePropertyArrayArray);
                int n4 = ndExternalValuePropertyArray.length;
                result = new AdvisorJavaProperty[n4];
                System.arraycopy(ndExternalValuePropertyArray,0,result,0,n4);
            } else {
                result = ownValueProperty == null ? new AdvisorJavaProperty[0] : new AdvisorJavaProperty[]{ownValueProperty};
            }
        } else {
            result = ownValueProperty == null ? new AdvisorJavaProperty[0] : new AdvisorJavaProperty[]{ownValueProperty};
        }
    }
    finally {
        this.collectingValueProperties = false;
    }
    this.allMappableValuePropertiesCache = result;
    return result;
}

/**
 * Accepts only a static no-argument method whose return type passes NdBaseObject.isAssignableFrom
 * against javaClass; anything else raises IllegalArgumentException and the previous setting is
 * kept.
 */
public synchronized void setInstantiationMethod(AdvisorJavaMethodBase javaMethodBase)
{
    boolean bl = false;
    if (javaMethodBase.isStatic() && javaMethodBase.getParameterTypes().length == 0) {
        Class clazz = NdAdvisorJavaTypes.implementationTypeToJavaClass(javaMethodBase.getReturnType());
        if (NdBaseObject.isAssignableFrom(this.javaClass,clazz)) {
            bl = true;
        }
    }
    if (bl) {
        this.instantiationMethod = javaMethodBase;
    } else {
        throw new IllegalArgumentException(NdStrings.getString("InvalidInstantiationMethod"));
    }
}

public AdvisorJavaMethodBase getInstantiationMethod()
{
    return this.instantiationMethod;
}

public synchronized void setSharedInstances(boolean bl)
{
    this.sharedInstances = bl;
}

public boolean isSharedInstances()
{
    return this.sharedInstances;
}

public static String illegalNameMessage(String string)
{
    return NdStrings.formatWithArg("NameIsIllegal",string);
}

/**
 * Rejects null or empty names; setting the current name again does nothing. With a provider, a
 * name owned by another mapping raises JavaNameHolder; otherwise the class is removed while it
 * still has the old name and added again under the new one.
 */
public synchronized void setName(String string)
throws DuplicateExternalClassException
{
    if (string == null || string.length() < 1) {
        throw new IllegalArgumentException(NdAdvisorExternalJavaClass.illegalNameMessage(string));
    }
    if (this.name != null && this.name.equals(string)) {
        return;
    }
    if (this.provider != null) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.provider.getExternalClass(string);
        if (ndAdvisorExternalJavaClass != null && ndAdvisorExternalJavaClass != this) {
            throw new JavaNameHolder(NdStrings.formatWithThreeArgs("CannotSetNameOfExternalClassMapping",this.javaClass.getName(),string,ndAdvisorExternalJavaClass.getMappedJavaClass().getName()),this.javaClass.getName());
        }
    }
    if (this.provider != null) {
        this.provider.removeExternalClass(this);
        this.name = string;
        this.provider.addExternalClass(this);
    } else {
        this.name = string;
    }
}

/**
 * The class keeps its name, and the provider finds it under the alias as well. A name the class
 * already answers to adds nothing; a name held by any other mapping is refused as in setName.
 */
public synchronized void addAlias(String string)
throws DuplicateExternalClassException
{
    // Without a provider the alias is not recorded anywhere.
    if (this.provider != null) {
        NdAdvisorExternalJavaClass ndAdvisorExternalJavaClass = (NdAdvisorExternalJavaClass)this.provider.getExternalClass(string);
        if (ndAdvisorExternalJavaClass == null) {
            this.provider.putAlias(string,this);
        } else if (ndAdvisorExternalJavaClass != this) {
            throw new JavaNameHolder(NdStrings.formatWithThreeArgs("CannotSetNameOfExternalClassMapping",this.javaClass.getName(),string,ndAdvisorExternalJavaClass.getMappedJavaClass().getName()),this.javaClass.getName());
        }
    }
}

public String getName()
{
    return this.name;
}

public NdExternalTypeDescriptor getImplementationClass()
{
    return this.implementationDescriptor;
}

/**
 * Looked up in the provider on each call rather than stored; null when there is no provider, no
 * Java superclass, or the superclass has no mapping.
 */
public synchronized NdExternalClass getSuperclass()
{
    NdExternalTypeDescriptor ndExternalTypeDescriptor;
    NdExternalClass ndExternalClass = null;
    Class clazz = this.getSuperJavaClass();
    if (clazz != null && this.provider != null) {
        ndExternalTypeDescriptor = NdAdvisorExternalJavaTypeDescriptor.createInstance(clazz);
        ndExternalClass = this.provider.getExternalClassForImplementation(ndExternalTypeDescriptor);
    }
    return ndExternalClass;
}

/**
 * Returns a fresh copy of the declared methods.
 */
public synchronized NdExternalMethod[] getDeclaredMethods()
{
    NdExternalMethod[] ndExternalMethodArray = new NdExternalMethod[this.declaredMethods.size()];
    this.declaredMethods.copyInto(ndExternalMethodArray);
    return ndExternalMethodArray;
}

/**
 * Caches the merged result from the base class; declareMethod and the invalidation walks clear it.
 */
public synchronized NdExternalMethod[] getAllDeclaredMethods()
throws NdInconsistentMethodSignatureException, IllegalStateException
{
    if (this.allDeclaredMethodsCache == null) {
        this.allDeclaredMethodsCache = super.getAllDeclaredMethods();
    }
    return this.allDeclaredMethodsCache;
}

public synchronized NdExternalProperty[] getDeclaredProperties()
{
    NdExternalProperty[] ndExternalPropertyArray = new NdExternalProperty[this.declaredProperties.size()];
    this.declaredProperties.copyInto(ndExternalPropertyArray);
    return ndExternalPropertyArray;
}

/**
 * Same caching for properties, cleared by declareProperty and the property invalidation walks.
 */
public synchronized NdExternalProperty[] getAllDeclaredProperties()
throws InconsistentPropertyException, IllegalStateException
{
    if (this.allDeclaredPropertiesCache == null) {
        this.allDeclaredPropertiesCache = super.getAllDeclaredProperties();
    }
    return this.allDeclaredPropertiesCache;
}

public synchronized NdExternalProperty[] getDeclaredStaticProperties()
{
    NdExternalProperty[] ndExternalPropertyArray = new NdExternalProperty[this.declaredStaticProperties.size()];
    this.declaredStaticProperties.copyInto(ndExternalPropertyArray);
    return ndExternalPropertyArray;
}

/**
 * Same caching for static properties.
 */
public synchronized NdExternalProperty[] getAllDeclaredStaticProperties()
throws InconsistentPropertyException, IllegalStateException
{
    if (this.allDeclaredStaticPropertiesCache == null) {
        this.allDeclaredStaticPropertiesCache = super.getAllDeclaredStaticProperties();
    }
    return this.allDeclaredStaticPropertiesCache;
}

public NdExternalValueProperty getDeclaredValueProperty()
{
    return this.declaredValueProperty;
}

/**
 * Same caching for the value property; a single value, not an array.
 */
public synchronized NdExternalValueProperty getAllDeclaredValueProperties()
throws InconsistentPropertyException, IllegalStateException
{
    if (this.allDeclaredValuePropertiesCache == null) {
        this.allDeclaredValuePropertiesCache = super.getAllDeclaredValueProperties();
    }
    return this.allDeclaredValuePropertiesCache;
}

public String getShortDescription()
{
    return this.shortDescription;
}

public boolean isExpert()
{
    return this.expert;
}

public void setExpert(boolean bl)
{
    this.expert = bl;
}

public boolean isHidden()
{
    return this.hidden;
}

public void setHidden(boolean bl)
{
    this.hidden = bl;
}

public synchronized void setCustomizable(boolean bl)
{
    this.customizable = bl;
}

public boolean isCustomizable()
{
    return this.customizable;
}

/**
 * Advisor primitive types are not instantiable here. Otherwise an instantiation method suffices,
 * or a class with a public no-argument constructor.
 */
public synchronized boolean isInstantiable()
{
    boolean bl = false;
    if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(this.getMappedJavaClass())) {
        return false;
    }
    if (this.instantiationMethod != null) {
        bl = true;
    } else if ((this.javaClass.getModifiers() & 1536) == 0 && this.hasDefaultConstructor) {
        // neither an interface nor abstract
        bl = true;
    }
    return bl;
}

/**
 * Without an instantiation method, Beans.instantiate creates the object by class name through the
 * mapper's class loader; with one, it is invoked with no target and no arguments. A null result or
 * an object that is not an instance of javaClass is rejected before createProxy wraps it.
 */
public synchronized NdExternalObject createInstance(NdExternalClassMapper ndExternalClassMapper, Object object, Object object2)
throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NdIllegalReturnValueException, IOException, ClassNotFoundException
{
    Object object4 = null;
    if (this.instantiationMethod == null) {
        object4 = Beans.instantiate(ndExternalClassMapper.getClass().getClassLoader(),this.getMappedJavaClass().getName());
    } else {
        object4 = this.instantiationMethod.invoke(ndExternalClassMapper,null,null);
    }
    if (object4 == null) {
        throw NdAdvisorExternalClass.nullInstantiationException(this.getName());
    }
    if (!this.javaClass.isInstance(object4)) {
        throw new NdIllegalReturnValueException(NdStrings.formatWithTwoArgs("InstantiationMethodForClassReturned",this.getName(),object4.getClass().getName()));
    }
    NdExternalObject ndExternalObject = this.createProxy(ndExternalClassMapper,(NdClass)object,object2,object4);
    return ndExternalObject;
}

protected void checkIsInstance(Object object)
throws InvocationTargetException
{
    try {
        // A null value passes; other values must be assignable to javaClass.
        if (object != null && !NdAdvisorJavaTypes.isAssignableFromValue(this.javaClass,object)) {
            throw new IllegalArgumentException(NdStrings.formatWithArg("ErrorMappingExternalObject",this.getName()));
        }
    }
    catch (NdIllegalReturnValueException ndIllegalReturnValueException) {
        throw new IllegalArgumentException(NdStrings.formatWithArg("ErrorMappingExternalObjectIntoClass",this.getName()) + "\n" + ndIllegalReturnValueException);
    }
}

int lookupMethodIndex(NdExternalClassMapper ndExternalClassMapper, NdExternalMethod[] ndExternalMethodArray, String string, NdExternalTypeDescriptor[] ndExternalTypeDescriptorArray)
throws NoSuchMethodException, NdAmbiguousMethodException
{
    return NdAdvisorJavaTypes.resolveMethodIndex(ndExternalClassMapper,ndExternalMethodArray,string,ndExternalTypeDescriptorArray);
}

/**
 * Resolves against the flattened hierarchy; a negative index gives null, and an inconsistent
 * hierarchy is rethrown unchecked.
 */
public synchronized NdExternalMethod lookupMethod(NdExternalClassMapper ndExternalClassMapper, String string, NdExternalTypeDescriptor[] ndExternalTypeDescriptorArray)
throws NdAmbiguousMethodException, NoSuchMethodException
{
    NdExternalMethod ndExternalMethod = null;
    NdExternalMethod[] ndExternalMethodArray = null;
    try {
        ndExternalMethodArray = this.getAllMethodsArray();
    }
    catch (NdInconsistentMethodSignatureException ndInconsistentMethodSignatureException) {
        throw new NdWrappedRuntimeException(ndInconsistentMethodSignatureException);
    }
    int n = this.lookupMethodIndex(ndExternalClassMapper,ndExternalMethodArray,string,ndExternalTypeDescriptorArray);
    if (n >= 0) {
        ndExternalMethod = ndExternalMethodArray[n];
    }
    return ndExternalMethod;
}

/**
 * Own declarations first, then each interface in declaration order, then the superclass; the first
 * hit wins, so an interface's property shadows a superclass property of the same name.
 */
public synchronized NdExternalProperty lookupProperty(String string)
{
    NdExternalProperty ndExternalProperty = this.findDeclaredProperty(string);
    if (ndExternalProperty == null) {
        NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
        int n = ndExternalClassArray.length;
        for (int i = 0; i < n; ++i) {
            NdExternalProperty ndExternalProperty2 = ndExternalClassArray[i].lookupProperty(string);
            if (ndExternalProperty2 == null) continue;
            ndExternalProperty = ndExternalProperty2;
            break;
        }
    }
    if (ndExternalProperty == null) {
        NdExternalClass ndExternalClass = this.getSuperclass();
        if (ndExternalClass != null) {
            ndExternalProperty = ndExternalClass.lookupProperty(string);
        }
    }
    return ndExternalProperty;
}

/**
 * Same search order for static properties.
 */
public synchronized NdExternalProperty lookupStaticProperty(String string)
{
    NdExternalProperty ndExternalProperty = this.findDeclaredStaticProperty(string);
    if (ndExternalProperty == null) {
        NdExternalClass[] ndExternalClassArray = this.getDeclaredInterfaces();
        int n = ndExternalClassArray.length;
        for (int i = 0; i < n; ++i) {
            NdExternalProperty ndExternalProperty2 = ndExternalClassArray[i].lookupStaticProperty(string);
            if (ndExternalProperty2 == null) continue;
            ndExternalProperty = ndExternalProperty2;
            break;
        }
    }
    if (ndExternalProperty == null) {
        NdExternalClass ndExternalClass = this.getSuperclass();
        if (ndExternalClass != null) {
            ndExternalProperty = ndExternalClass.lookupStaticProperty(string);
        }
    }
    return ndExternalProperty;
}

public boolean isInterface()
{
    return this.javaClass.isInterface();
}

/**
 * One entry per direct Java interface, looked up in the provider; an interface without a mapping
 * leaves a null element. Empty when there is no provider.
 */
public NdExternalClass[] getDeclaredInterfaces()
{
    NdExternalClass[] ndExternalClassArray;
    if (this.provider == null) {
        ndExternalClassArray = new NdExternalClass[]{};
        return ndExternalClassArray;
    }
    Class[] classArray = this.javaClass.getInterfaces();
    int n = classArray.length;
    ndExternalClassArray = new NdExternalClass[n];
    for (int i = 0; i < n; ++i) {
        NdExternalTypeDescriptor ndExternalTypeDescriptor = NdAdvisorExternalJavaTypeDescriptor.createInstance(classArray[i]);
        ndExternalClassArray[i] = this.provider.getExternalClassForImplementation(ndExternalTypeDescriptor);
    }
    return ndExternalClassArray;
}

/**
 * For a non-Java external class, walks its superclass chain to the first Java mapping and tests
 * that; false if there is none. The starting class itself is not tested.
 */
public boolean isAssignableFrom(NdExternalClass ndExternalClass)
{
    boolean bl = false;
    if (!(ndExternalClass instanceof NdAdvisorExternalJavaClass)) {
        NdExternalClass ndExternalClass2 = ndExternalClass;
        while ((ndExternalClass2 = ndExternalClass2.getSuperclass()) != null) {
            if (!(ndExternalClass2 instanceof NdAdvisorExternalJavaClass)) continue;
            Class clazz = ((NdAdvisorExternalJavaClass)ndExternalClass2).getMappedJavaClass();
            return NdBaseObject.isAssignableFrom(this.javaClass,clazz);
        }
        return bl;
    }
    Class clazz = ((NdAdvisorExternalJavaClass)ndExternalClass).getMappedJavaClass();
    bl = NdBaseObject.isAssignableFrom(this.javaClass,clazz);
    return bl;
}

/**
 * Uses the Java instanceof test first, then, for CORBA-compatible classes holding a CORBA
 * reference, the remote type check.
 */
public boolean isInstance(NdExternalObject ndExternalObject)
{
    boolean bl = false;
    if (ndExternalObject instanceof NdAdvisorExternalObject) {
        Object object = ((NdAdvisorExternalObject)ndExternalObject).getImplementationObject();
        bl = this.javaClass.isInstance(object);
        if (!bl && this.corbaCompatible && CorbaBridge.isCorbaObject(object)) {
            try {
                bl = this.getCorbaClassInfo().isA(object);
            }
            catch (CorbaException corbaException) {
                throw new NdWrappedRuntimeException(corbaException);
            }
        }
    }
    return bl;
}

/**
 * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy static lookups
 * need no checked-exception handling.
 */
static Class classForName(String string)
{
    try {
        return Class.forName(string);
    }
    catch (ClassNotFoundException classNotFoundException) {
        throw new NoClassDefFoundError(classNotFoundException.getMessage());
    }
}



/**
 * Listener attached to a live Java object that turns its change events into NdObject
 * notifications. propertiesByName is the owning class's shared boundProperties table; detach drops
 * both references, so later events are ignored.
 */
private static class BoundPropertyListener
implements PropertyChangeListener {
    private NdObject target;
    private Hashtable propertiesByName;

    public BoundPropertyListener(NdObject ndObject, Hashtable hashtable) {
        this.target = ndObject;
        this.propertiesByName = hashtable;
    }

    public void detach() {
        this.target = null;
        this.propertiesByName = null;
    }

    /**
     * Collection events get their item callback first; every event, collection or not, then
     * triggers valueChanged with the mapped property name.
     */
    private void dispatchCollectionEvent(NdObject ndObject, String string, PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent instanceof NdCollectionItemAddedEvent) {
            ndObject.itemAdded(((NdCollectionItemAddedEvent)propertyChangeEvent).getAddedItem());
        } else if (propertyChangeEvent instanceof NdCollectionItemRemovedEvent) {
            ndObject.itemRemoved(((NdCollectionItemRemovedEvent)propertyChangeEvent).getRemovedItem());
        } else if (propertyChangeEvent instanceof NdCollectionItemModifiedEvent) {
            ndObject.itemModified(propertyChangeEvent.getOldValue(), propertyChangeEvent.getNewValue());
        } else if (propertyChangeEvent instanceof NdCollectionItemListModifiedEvent) {
            ndObject.itemListModified();
        }
        ndObject.valueChanged(string);
    }

    /**
     * Only properties whose bound flag is set are forwarded; a named event not in the table is
     * ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        boolean bl = false;
        NdExternalProperty ndExternalProperty;
        NdObject ndObject = this.target;
        if (ndObject == null) {
            return;
        }
        String string = propertyChangeEvent.getPropertyName();
        ndExternalProperty = null;
        if (string == null) {
            // an unnamed event applies to every bound property
            bl = true;
        } else {
            ndExternalProperty = (NdExternalProperty)this.propertiesByName.get(propertyChangeEvent.getPropertyName());
        }
        if (ndExternalProperty != null) {
            if (ndExternalProperty.isBound()) {
                this.dispatchCollectionEvent(ndObject, ndExternalProperty.getName(), propertyChangeEvent);
            }
        } else if (bl) {
            Enumeration enumeration = this.propertiesByName.elements();
            while (enumeration.hasMoreElements()) {
                ndExternalProperty = (NdExternalProperty)enumeration.nextElement();
                if (!ndExternalProperty.isBound()) continue;
                this.dispatchCollectionEvent(ndObject, ndExternalProperty.getName(), propertyChangeEvent);
            }
        }
    }
}

/**
 * Reset handler that undoes bindBoundProperty: it calls the event set's remove method with the
 * same arguments used for adding, the name only when one was given, then detaches the listener.
 */
private static class ListenerRemover
implements ObjectResetListener {
    private Method removeMethod;
    private BoundPropertyListener listener;
    private String listenerName;

    public ListenerRemover(Method method, BoundPropertyListener boundPropertyListener) {
        this.removeMethod = method;
        this.listener = boundPropertyListener;
    }

    public ListenerRemover(Method method, String string, BoundPropertyListener boundPropertyListener) {
        this(method, boundPropertyListener);
        this.listenerName = string;
    }

    @Override
    public void handleReset(AdvisorObjectEvent advisorObjectEvent) {
        // The implementation is read from the event source at reset time.
        Object object = ((NdAdvisorExternalObject)advisorObjectEvent.getSource()).getImplementation();
        try {
            if (this.listenerName != null) {
                this.removeMethod.invoke(object, this.listenerName, this.listener);
            } else {
                this.removeMethod.invoke(object, this.listener);
            }
        }
        catch (InvocationTargetException invocationTargetException) {
            throw new NdWrappedRuntimeException(NdAdvisorExternalJavaClass.resetFailureMessage(object), invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new NdWrappedRuntimeException(NdAdvisorExternalJavaClass.resetFailureMessage(object), illegalAccessException);
        }
        // Detaching happens only after a successful removal; on failure the exception is thrown
        // first.
        this.listener.detach();
    }
}

/**
 * Imports NdCOMObject subtypes exactly like the base class; only the warning message differs.
 */
private static class ComObjectJavaClass
extends NdAdvisorExternalJavaClass {
    public ComObjectJavaClass(NdAdvisorExternalJavaClassProvider ndAdvisorExternalJavaClassProvider, Class javaType, String string) throws NdClassImportException {
        super(ndAdvisorExternalJavaClassProvider, javaType, string);
    }

    @Override
    public String getWarningMessage() {
        return NdStrings.getString("NdCOMObjectClassHasBeenDeprecated");
    }
}

}
