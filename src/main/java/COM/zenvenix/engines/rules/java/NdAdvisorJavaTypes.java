/*
 * Converts values between the rule engine's Advisor form and plain Java objects, and chooses which
 * Java method overload an Advisor call should reach. Outgoing arguments go through
 * advisorArgsToJavaArgs and advisorValueToJavaValue, which switch on the Advisor value's runtime
 * kind and produce an instance of a requested Java class. Returned Java values go through
 * javaValueToAdvisorValue, which turns numbers, strings, dates and arrays into Advisor values or
 * collections. Anything else is handed to mapValueByDescriptor, which finds an external class
 * through the mapper and binds the instance with mapTransientInstance. lookupMethod and
 * resolveMethodIndex narrow candidate signatures by name, parameter count and type compatibility,
 * then break ties by specificity; ParameterSignature describes one parameter for the first of
 * these. The only shared state is the set of class constants filled once by the static
 * initializer.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.AdvisorClassResolver;
import COM.zenvenix.engines.rules.DefaultRuleBase;
import COM.zenvenix.engines.rules.NdAdvisorExternalClass;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalMetaClassObject;
import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdAdvisorExternalPrimitiveType;
import COM.zenvenix.engines.rules.NdAdvisorInternalTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.WrappedExternalObject;
import COM.zenvenix.engines.rules.ValueProvider;
import COM.zenvenix.objects.base.NdAmbiguousMethodException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassImplementationMapper;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalCollectionTypeDescriptor;
import COM.zenvenix.objects.base.NdExternalMethodBase;
import COM.zenvenix.objects.base.NdExternalMethodSignature;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeConversionDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.com.ComInterop;
import COM.zenvenix.objects.com.ComWrappedException;
import COM.zenvenix.objects.java.JavaArrayHolder;
import COM.zenvenix.objects.java.NdCalendar;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdDate;
import COM.zenvenix.objects.java.NdDuration;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.objects.java.NdIndexedCollection;
import COM.zenvenix.objects.java.NdKeyedCollection;
import COM.zenvenix.objects.java.NdMoneyAmount;
import COM.zenvenix.objects.java.NdNativeIndexedCollectionBase;
import COM.zenvenix.objects.java.NdTime;
import COM.zenvenix.objects.java.NdTimestamp;
import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;

/**
 * Provides methods for working with the Java type hierarchy in Advisor.
 * Methods are also provided to convert between Advisor values and their
 * equivalent Java values or objects.
 */

public class NdAdvisorJavaTypes {
    /**
     * Fully qualified names handed to Class.forName in the static initializer. The five Nd names
     * belong to the engine's own value classes, and most of the names also serve as keys of
     * typeNameMap.
     */
    private static final String objectClassName = "java.lang.Object";
    private static final String stringClassName = "java.lang.String";
    private static final String characterClassName = "java.lang.Character";
    private static final String longClassName = "java.lang.Long";
    private static final String integerClassName = "java.lang.Integer";
    private static final String shortClassName = "java.lang.Short";
    private static final String byteClassName = "java.lang.Byte";
    private static final String booleanClassName = "java.lang.Boolean";
    private static final String doubleClassName = "java.lang.Double";
    private static final String floatClassName = "java.lang.Float";
    private static final String voidClassName = "java.lang.Void";
    private static final String dateClassName = "COM.zenvenix.objects.java.NdDate";
    private static final String timeClassName = "COM.zenvenix.objects.java.NdTime";
    private static final String timestampClassName = "COM.zenvenix.objects.java.NdTimestamp";
    private static final String durationClassName = "COM.zenvenix.objects.java.NdDuration";
    private static final String moneyAmountClassName = "COM.zenvenix.objects.java.NdMoneyAmount";

    /**
     * Class objects resolved once from the names above. matchesParameterSignatures and
     * matchesParameterClasses compare against longClass and doubleClass, and the public getters
     * further down return these fields.
     */
    private static Class objectClass;
    private static Class stringClass;
    private static Class characterClass;
    private static Class longClass;
    private static Class integerClass;
    private static Class shortClass;
    private static Class byteClass;
    private static Class booleanClass;
    private static Class doubleClass;
    private static Class floatClass;
    private static Class voidClass;
    private static Class dateClass;
    private static Class timeClass;
    private static Class timestampClass;
    private static Class durationClass;
    private static Class moneyAmountClass;

    /**
     * Maps a Java class name to the DefaultRuleBase type constant for the Advisor type that class
     * carries; for example java.lang.Long maps to TYPE_INTEGER. Filled once in the static
     * initializer.
     */
    private static Hashtable typeNameMap;

    static {
        // A failed lookup is rethrown as NoClassDefFoundError. Class initialization then fails, so
        // no method here can run with some class fields left unset.
        try {
            objectClass = Class.forName(objectClassName);
            stringClass = Class.forName(stringClassName);
            characterClass = Class.forName(characterClassName);
            longClass = Class.forName(longClassName);
            integerClass = Class.forName(integerClassName);
            shortClass = Class.forName(shortClassName);
            byteClass = Class.forName(byteClassName);
            booleanClass = Class.forName(booleanClassName);
            doubleClass = Class.forName(doubleClassName);
            floatClass = Class.forName(floatClassName);
            voidClass = Class.forName(voidClassName);
            dateClass = Class.forName(dateClassName);
            timeClass = Class.forName(timeClassName);
            timestampClass = Class.forName(timestampClassName);
            durationClass = Class.forName(durationClassName);
            moneyAmountClass = Class.forName(moneyAmountClassName);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(NdAdvisorExternalClass.errorLoadingClass(ex));
        }

        // Only the classes that carry Advisor values get entries: Long stands for integers and
        // Double for reals. Integer, Short, Byte, Float and Character have no entry.
        typeNameMap = new Hashtable(5);
        typeNameMap.put(longClassName, DefaultRuleBase.TYPE_INTEGER);
        typeNameMap.put(booleanClassName, DefaultRuleBase.TYPE_BOOLEAN);
        typeNameMap.put(stringClassName, DefaultRuleBase.TYPE_STRING);
        typeNameMap.put(doubleClassName, DefaultRuleBase.TYPE_REAL);
        typeNameMap.put(voidClassName, DefaultRuleBase.TYPE_VOID);
        typeNameMap.put(dateClassName, DefaultRuleBase.TYPE_DATE);
        typeNameMap.put(timeClassName, DefaultRuleBase.TYPE_TIME);
        typeNameMap.put(timestampClassName, DefaultRuleBase.TYPE_TIMESTAMP);
        typeNameMap.put(durationClassName, DefaultRuleBase.TYPE_DURATION);
        typeNameMap.put(moneyAmountClassName, DefaultRuleBase.TYPE_MONEY);
    }

    /**
     * Walks up the superclass chain until it reaches a public class. Example: a package-private
     * ListImpl extending a public AbstractList yields AbstractList. Interfaces have no superclass,
     * so a non-public interface yields null, which getAdvisorImplementationType replaces with
     * Object.
     */
    private static Class findPublicSuperclass(Class type) {
        Class publicSuperclass = null;
        if ((type.getModifiers() & Modifier.PUBLIC) == 0) {
            Class superclass = type.getSuperclass();
            if (superclass != null) {
                    publicSuperclass = findPublicSuperclass(superclass);
            }
        } else {
            publicSuperclass = type;
        }
        return publicSuperclass;
    }

    /**
     * Builds the message for a Java value that cannot become the expected type. Advisor primitive
     * targets get a two-argument message; other targets also name the descriptor's provider. The
     * value must be non-null, because its class name is read.
     */
    private static String conversionErrorMessage(
        Object value, NdExternalTypeDescriptor expectedType) {
        String errString;
        if (expectedType instanceof NdAdvisorExternalPrimitiveType) {
            errString = NdStrings.formatWithTwoArgs(
                "CannotConvertJavaValueOfTypeToAdvisorPrimitive",
                value.getClass().getName(),
                TypeDescriptionFormatter.getTypeName(expectedType));
        } else {
            errString = NdStrings.formatWithThreeArgs(
                "CannotConvertJavaValueOfTypeTo",
                value.getClass().getName(),
                TypeDescriptionFormatter.getTypeName(expectedType),
                TypeDescriptionFormatter.getProviderName(expectedType));
        }
        return errString;
    }

    /**
     * Message for an Advisor value that cannot become the Java class. valueTypeString is either an
     * Advisor type name or a class name chosen by the caller.
     */
    private static String cannotConvertMessage(
        String valueTypeString, Class expectedType) {
        return NdStrings.formatWithTwoArgs(
            "CannotConvertAdvisorValueOfTypeTo",
            valueTypeString, expectedType.getName());
    }

    /**
     * Appends a second, range-specific line to the plain cannot-convert message. Used when a
     * numeric Advisor value does not fit a narrower Java type.
     */
    private static String outOfRangeMessage(
        String valueTypeString, Class expectedType) {
        String outOfRangeMsg = NdStrings.formatWithArg(
            "AdvisorValueIsOutOfRangeForJavaType", expectedType.getName());

        return cannotConvertMessage(valueTypeString, expectedType) +
            "\n" + outOfRangeMsg;
    }

    /**
     * Both signature exceptions put a localized prefix in front of the requested name and
     * parameter descriptors, formatted by AdvisorJavaMethodBase.formatSignature. The message
     * therefore shows the call as it was asked for, not any candidate signature.
     */
    private static NdAmbiguousMethodException ambiguousSignatureException(
            NdExternalClassImplementationMapper mapper, String name,
            NdExternalTypeDescriptor[] parameterTypes) {
        StringBuffer signatureDescriptionBuff;

        String toplvl = NdStrings.getString("AmbiguousMethodSignature");

        signatureDescriptionBuff = new StringBuffer(toplvl);
        signatureDescriptionBuff.append(
            AdvisorJavaMethodBase.formatSignature(
                mapper, false, null, name, parameterTypes, null));

        return new NdAmbiguousMethodException(signatureDescriptionBuff.toString());
    }

    private static NoSuchMethodException noSuchSignatureException(
            NdExternalClassImplementationMapper mapper, String name,
            NdExternalTypeDescriptor[] parameterTypes) {
        StringBuffer signatureDescriptionBuff;

        String toplvl = NdStrings.getString("NoMethodWithThisSignature");

        signatureDescriptionBuff = new StringBuffer(toplvl);
        signatureDescriptionBuff.append(
            AdvisorJavaMethodBase.formatSignature(
                mapper, false, null, name, parameterTypes, null));

        return new NoSuchMethodException(signatureDescriptionBuff.toString());
    }

    /**
     * Returns the nearest class in the external class chain, starting with the given one, that is
     * an NdAdvisorExternalJavaClass. Returns null when none is found or when externalClass is
     * null. Only that subtype can report a mapped Java class.
     */
    private static NdAdvisorExternalJavaClass findAdvisorJavaClass(
    NdExternalClass externalClass) {
    NdAdvisorExternalJavaClass aejc = null;
        for (NdExternalClass curClass = externalClass; curClass != null;
            curClass = curClass.getSuperclass()) {
        if (curClass instanceof NdAdvisorExternalJavaClass) {
        aejc = (NdAdvisorExternalJavaClass)curClass;
        break;
        } // if
        } // for
    return aejc;
    } // findAdvisorJavaClass
    
    /**
     * Binds the Java instance to an external class and its Advisor class as a transient instance.
     * An Error thrown while mapping is rethrown unchanged. Any other failure becomes
     * NdIllegalReturnValueException, with the cause's text appended to the message.
     */
    private static NdExternalObject mapInstanceWithClass(
        NdExternalClassMapper mapper, Object instance,
        NdExternalClass externalClass, NdClass implementationClass)
        throws NdIllegalReturnValueException {
        try {
            return externalClass.mapTransientInstance(
                mapper, implementationClass, instance);
        } catch (InvocationTargetException ex) {
            Throwable innerEx = ex.getTargetException();
            if (innerEx instanceof Error) {
                throw (Error)innerEx;
            } else {
                String msg = NdStrings.getString("MappingError");

                msg += innerEx;
                throw new NdIllegalReturnValueException(msg);
            }
        }
    }

    /**
     * Returns the shared Boolean.TRUE or Boolean.FALSE rather than the incoming instance. Values
     * handed to the engine are then one of the two canonical objects, even when a caller built its
     * own Boolean.
     */
    private static Boolean toBooleanObject(Boolean booleanValue) {
        if (booleanValue.booleanValue()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * The Boolean(String) constructor yields true only for "true" in any letter case; "yes", "1"
     * and null all give Boolean.FALSE.
     */
    private static Boolean parseBooleanObject(String value) {
        return toBooleanObject(new Boolean(value));
    }

    /**
     * Looks up the Advisor class registered for the external class through the mapper's internal
     * info and maps the instance with it. The cast expects the mapper to store an NdClass there.
     */
    private static NdExternalObject mapInstanceToExternalClass(
        NdExternalClassMapper mapper, Object instance,
        NdExternalClass externalClass)
        throws NdIllegalReturnValueException {

        NdClass implementationClass =
            (NdClass)mapper.getInternalInfo(externalClass);
        return mapInstanceWithClass(
            mapper, instance, externalClass, implementationClass);
    }

    /**
     * Map a Java value to an external Advisor object using a type descriptor.
     * The value must implement (a subclass of) the Java class defined
     * by the descriptor.
     * @param mapper An object that maps Advisor classes and types to Java
     *   classes and vice versa.
     * @param instance The Java value to be mapped to an external Advisor object.
     * @param expectedType A type descriptor that identifies the Java class
     *   that this value must implement.
     * @throws NdIllegalReturnValueException If the value cannot be mapped
     *   to an external Advisor object based on the supplied type descriptor.
     * @throws IllegalArgumentException If the type descriptor is neither an
     *   Advisor nor a Java type and has no usable external class.
     */
    private static NdExternalObject mapValueByDescriptor(
        NdExternalClassMapper mapper, Object instance,
        NdExternalTypeDescriptor expectedType)
        throws NdIllegalReturnValueException {
        // Three paths choose the external class. An internal Advisor descriptor that an
        // AdvisorClassResolver resolves is mapped directly on that Advisor class. A descriptor
        // that is neither internal nor Java is mapped on the Advisor class registered for its
        // external class, or rejected. Every other descriptor is treated as a Java type: the value
        // is checked for assignability, then mapped on the most specific external class found for
        // its runtime class.
        NdExternalObject eo;
        NdExternalClass externalClass = null;
        if (expectedType instanceof NdAdvisorInternalTypeDescriptor) {
            if (mapper instanceof AdvisorClassResolver) {
                NdAdvisorInternalTypeDescriptor advisorImplementation =
                    (NdAdvisorInternalTypeDescriptor)expectedType;
                AdvisorClassResolver classResolver = (AdvisorClassResolver)mapper;
                NdClass implClass =
                    classResolver.getAdvisorClassForImplementation(advisorImplementation);
                if (implClass != null) {
                    return mapInstanceWithClass(
                        mapper, instance, implClass.getExternalClass(), implClass);
                }
            }
            // An unresolved Advisor type is handled as a Java type below.
        } else if (!(expectedType instanceof NdExternalJavaType)) {
				// The type descriptor is unknown. Check if there is an external class
				// in place for it and if so map the Java value with the Advisor
				// class registered for that external class.
				NdExternalClass nec = mapper.getExternalClassForImplementation(expectedType);
		NdClass implClass = null;

				// getInternalInfo is only asked about a non-null external class. Without one,
				// implClass stays null and the descriptor is reported as unconvertible.
				if (nec != null) {
					implClass = (NdClass)mapper.getInternalInfo(nec);
				} // if
	
				if (implClass != null) {
					// Just map on the class with the identifier, it may not be the
					// implementation class.
					nec = implClass.getExternalClass();
					return mapInstanceWithClass(
						mapper, instance, nec, implClass);
				} else {
					throw new IllegalArgumentException(
						conversionErrorMessage(instance, expectedType));
				} // if
        } // else

        // Check if the Java value can be bound to the expected type.
        Class expectedClass = ((NdExternalJavaType)expectedType).getJavaClass();

        // isAssignableFromValue also accepts a COM object that reports support for the expected
        // interface, so the value's Java class is not the whole test.
        if (isAssignableFromValue(expectedClass, instance)) {
            // Locate the external map class for the Java value based on its
             // Java type at run time.
            externalClass = findExternalClassForValue(mapper, expectedType, instance);
        // A null external class means no registered class fits between the value's runtime class
        // and the expected class.
        if (externalClass != null) {
            // Map the object instance to this external class.
        eo = mapInstanceToExternalClass(mapper, instance, externalClass);
        } else {
                // The Java value does not have an Advisor external class that it
                // can be bound to.
                String msg = NdStrings.formatWithTwoArgs(
                "CannotConvertJavaValueToAdvisor",
                    TypeDescriptionFormatter.getTypeName(expectedType),
                    TypeDescriptionFormatter.getProviderName(expectedType));

                throw new NdIllegalReturnValueException(msg);
            }
        } else {
        // The Java value is not of the expected type.
        throw new NdIllegalReturnValueException(
        conversionErrorMessage(instance, expectedType));
        } // else

        return eo;
    } // mapValueByDescriptor()

    /**
     * Maps a value on whatever external class is registered for the java.lang.Object descriptor.
     * javaValueToAdvisorValue uses this when a primitive-like value is expected as a plain Object,
     * so the value stays a wrapped Java object rather than an Advisor primitive.
     */
    private static NdExternalObject mapValueAsObject(
        NdExternalClassMapper mapper, Object instance)
        throws NdIllegalReturnValueException {
        NdExternalClass externalClass;
        NdExternalObject eo;

        externalClass = mapper.getExternalClassForImplementation(
                NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT);
        if (externalClass != null) {
        // Map the object instance to the external class.
        eo = mapInstanceToExternalClass(mapper, instance, externalClass);
        } else {
        // The Java value does not have an Advisor external class that it
        // can be bound to.
        String msg = NdStrings.formatWithTwoArgs(
                "CannotConvertJavaValueToAdvisor",
            TypeDescriptionFormatter.getTypeName(
                        NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT),
            TypeDescriptionFormatter.getProviderName(
                        NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT));
        throw new NdIllegalReturnValueException(msg);
        } // else

        return eo;
    }

    /**
     * Reduces a possibly nested collection descriptor to its innermost element descriptor and
     * returns that element's Java class. Returns null when the element is not a Java type, and
     * callers treat null as no match.
     */
    private static Class findContainedJavaClass(
        NdExternalCollectionTypeDescriptor collectionType) {
        Class containedClass = null;
        NdExternalTypeDescriptor containedType =
            getInnermostContainedType(collectionType);
        if (containedType instanceof NdExternalJavaType) {
            containedClass =
                ((NdExternalJavaType)containedType).getJavaClass();
        }

        return containedClass;
    }

    /**
     * Strips every array dimension: for int[][] it returns int. It must be given an array class,
     * since a non-array has a null component type.
     */
    private static Class getInnermostComponentType(Class arrayType) {
        Class type = arrayType.getComponentType();
        if (type.isArray()) {
            return getInnermostComponentType(type);
        } else {
            return type;
        }
    }

    /**
     * Wraps the raw Java array in an NdIndexedCollection that keeps the descriptor's contained
     * type. That wrapper, not the array, is then mapped on the external class registered for the
     * collection descriptor.
     */
    private static NdExternalObject mapIndexedCollection(
            NdExternalClassMapper mapper, Object javaArray,
            NdExternalCollectionTypeDescriptor collectionType)
            throws NdIllegalReturnValueException {
    NdExternalClass externalClass = mapper.getExternalClassForImplementation(
        collectionType);
    NdExternalObject eo;

    if (externalClass != null) {
        NdIndexedCollection collection =
        new NdIndexedCollection(
            collectionType.getContainedTypeDescriptor(),
            javaArray);

        // Map the object instance to the external class.
        eo = mapInstanceToExternalClass(mapper, collection, externalClass);
    } else {
        String msg = NdStrings.formatWithTwoArgs(
            "CannotConvertJavaValueToAdvisor",
            TypeDescriptionFormatter.getTypeName(collectionType),
            TypeDescriptionFormatter.getProviderName(collectionType));

        throw new NdIllegalReturnValueException(msg);
    } // else

    return eo;
    } // mapIndexedCollection()

    // Checks whether the mapper's type converter allows an implicit
    // conversion from sourceType to targetType.
    static boolean isImplicitlyConvertible(Class targetType,
        Class sourceType, NdExternalClassMapper mapper) {
    // Asks the mapper's converter whether sourceType converts implicitly to targetType, for
    // example whether a Long argument may go to a parameter of another class. Both classes are
    // first wrapped as Java type descriptors.
    boolean result = false;

    // For efficiency, check for a type converter before computing the
    // type descriptors.
    NdTypeConverter typeConverter = mapper.getTypeConverter();
    if (typeConverter == null) {
        return result;
    }

    NdExternalTypeDescriptor sourceTypeDescriptor =
        NdAdvisorExternalJavaTypeDescriptor.createInstance(sourceType);
    NdExternalTypeDescriptor targetTypeDescriptor =
        NdAdvisorExternalJavaTypeDescriptor.createInstance(targetType);
    NdExternalTypeConversionDescriptor ntc =
        new NdExternalTypeConversionDescriptor(sourceTypeDescriptor,
        targetTypeDescriptor);
    result = typeConverter.isImplicitConversion(mapper, ntc);
    return result;
    } // isImplicitlyConvertible

    // Checks whether a value of class valueClass may be passed as a
    // parameter of the given type.
    static boolean isValueAssignable(
        Class type, Class valueClass, NdExternalClassMapper mapper) {
        // Decides whether a value of valueClass may be passed to a parameter of class type. When
        // type is Object and the value is an Advisor primitive, only String and value exceptions
        // that are not missing values pass. Every other pairing uses
        // NdBaseObject.isAssignableFrom. Anything rejected gets a second chance through the type
        // converter, so a Long against an Object parameter is false unless the converter allows
        // it.
        boolean assignable;

        /*
         * There are a few cases where we will try to block implicit
         * widening to java.lang.Object.
         */
        if (type.equals(Object.class) &&
            NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(valueClass)) {
            if (String.class.
                    equals(valueClass) || // Advisor Strings
                   (NdBaseObject.isAssignableFrom(
                        NdValueException.MISSING_VALUE.getClass(), valueClass) == false &&
                    NdBaseObject.isAssignableFrom(
                        NdValueException.class,
                         valueClass))) {
                assignable = true;
            } else {
                assignable = false;
            }
        } else {
            assignable = NdBaseObject.isAssignableFrom(type, valueClass);
        }
        if (assignable == false) {
            assignable = isImplicitlyConvertible(type, valueClass, mapper);
        }
        return assignable;
    }

    // Returns that innermost contained type for nested collections.
    static NdExternalTypeDescriptor getInnermostContainedType(
        NdExternalCollectionTypeDescriptor collectionType) {
        // Recurses through collection descriptors: a collection of collections of X yields X. A
        // null contained descriptor comes back as null.
        NdExternalTypeDescriptor containedType =
            collectionType.getContainedTypeDescriptor();
        if (containedType instanceof NdExternalCollectionTypeDescriptor) {
            return getInnermostContainedType((NdExternalCollectionTypeDescriptor)
                containedType);
        } else {
            return containedType;
        }
    }

    /**
     * Finds the external class for a collection value. expectedType must be an NdExternalJavaType,
     * because it is cast before any check. A collection descriptor is looked up directly. For
     * Object, or for a class the value fits, descriptors are built for the value's class and then
     * each superclass, carrying the same contained and key types. Any other expected type returns
     * null.
     */
    static NdExternalClass findCollectionExternalClass(
        NdExternalClassMapper mapper,
        NdExternalTypeDescriptor expectedType,
        Class valueClass,
        NdExternalTypeDescriptor containedType,
        NdExternalTypeDescriptor keyType) {
    Class expectedClass = ((NdExternalJavaType)expectedType).getJavaClass();
    NdExternalClass externalClass = null;

    if (expectedType instanceof NdExternalCollectionTypeDescriptor) {
        // The expected type is valid. As such, there should be a
        // corresponding Advisor external class. Retrieve it.
        externalClass = mapper.getExternalClassForImplementation(
            expectedType);
    } else if (expectedType.equals(
        NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT) ||
        NdBaseObject.isAssignableFrom(
        expectedClass, valueClass)) {
        // Match a collection type descriptor for the value's class, or one
        // of its collection superclasses, to an external class so that the
        // contained and key types are kept.
        Class valueSuperclass = valueClass; // Yes, we start at the beginning.
        // Example: for a value of class B extending collection class A, the loop tries B, then A,
        // and stops at the first superclass that is not an NdCollection or as soon as a lookup
        // succeeds.
        do {
            if (externalClass != null || 
                NdBaseObject.isAssignableFrom(
                NdCollection.class, valueSuperclass) == 
                false) {
                break;
            }

            NdAdvisorExternalJavaCollectionTypeDescriptor javaType;
            // A null key type means an unkeyed collection, so the descriptor is built without a
            // key. Keyed collections need the key type in the descriptor for the lookup to find
            // their registration.
            if (keyType == null) {
                javaType = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(valueSuperclass,
                                                                                      containedType);
            } else {
                javaType = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(valueSuperclass,
                                                                                          containedType, keyType);
            }

            externalClass = mapper.getExternalClassForImplementation(javaType);
            if (externalClass != null) {
            break;
            }
            
            valueSuperclass = valueSuperclass.getSuperclass();            
        } while (valueSuperclass != null);
    }

    return externalClass;
    } // findCollectionExternalClass()

    /**
     * Finds the most specific registered external class for the runtime value. Collections go to
     * findCollectionExternalClass with their own contained and key types; any other value walks
     * upward from its runtime class. expectedType must be an NdExternalJavaType and instance must
     * be non-null.
     */
    static NdExternalClass findExternalClassForValue(
        NdExternalClassMapper mapper,
        NdExternalTypeDescriptor expectedType,
        Object instance) {
        NdExternalClass externalClass = null;
        Class expectedClass = ((NdExternalJavaType)expectedType).getJavaClass();
        Class instanceClass = instance.getClass();

        // Collections are matched on their contained and key types.
        if (NdBaseObject.isAssignableFrom(NdCollection.class, instanceClass)) {
            NdCollection collection = (NdCollection)instance;
            NdExternalTypeDescriptor containedType =
                collection.getContainedType();
            NdExternalTypeDescriptor keyType;
            if (NdBaseObject.isAssignableFrom(
                    NdKeyedCollection.class,
                    instanceClass)) {
                NdKeyedCollection keyedCollection = (NdKeyedCollection)collection;
                keyType = keyedCollection.getKeyType();
            } else {
                keyType = null;
            }
            return findCollectionExternalClass(mapper, expectedType,
                instanceClass, containedType, keyType);
        } else {
            // If the actual class being provided is not an interface, then
            // start with that class, because it is more specific than
            // the expected type.
            // If the class in the value is an interface then start with
            // the expected java class.
            Class javaClass = instanceClass;
            if (javaClass.isInterface()) {
                javaClass = expectedClass;
            }
            while (externalClass == null) {
                if (!NdBaseObject.isAssignableFrom(expectedClass, javaClass)) {
                    if (!expectedClass.isInterface()) {
                        break;
                    }
                    javaClass = expectedClass;
                }
 
                // Create a type descriptor for this class and search
                // for an Advisor external class it is associated with.
                NdExternalTypeDescriptor typeDesc;
                typeDesc = NdAdvisorExternalJavaTypeDescriptor.createInstance(javaClass);
                NdExternalClass nec = mapper.getExternalClassForImplementation(typeDesc);
                if (nec != null) {
                    externalClass = nec;
                    break;
                }

                // Try the superclass unless this is an interface or the
                // top of the class hierarchy has been reached.
                if (!javaClass.isInterface()) {
                    javaClass = javaClass.getSuperclass(); 
                    if (javaClass == null) {
                        break;
                    }
                } else {
                    break;
                }
            } // while

        } // else

        return externalClass;
    } // findExternalClassForValue()

    /**
     * Checks the value's runtime class first. Only when that fails and COM interop is available is
     * the value queried for the expected interface. result[0] is read only when
     * checkSupportsInterface returns true. A COM failure becomes NdIllegalReturnValueException.
     */
    static boolean isAssignableFromValue(Class expectedClass, Object value)
        throws NdIllegalReturnValueException {
        boolean assignable =
            NdBaseObject.isAssignableFrom(expectedClass, value.getClass());

        if ((assignable == false) &&
            ComInterop.isComAvailable()) {
            // The Java value may be a COM object that can be queried
            // to determine if it supports the expected interface.
            boolean[] result = new boolean[1];
            try {
                if (ComInterop.checkSupportsInterface(
                    expectedClass, value, result)) {
                    assignable = result[0];
                }
            } catch (ComWrappedException ex) {
                String errString = NdStrings.getString("IllegalCOMReturnValue");
                errString += ex;
                throw new NdIllegalReturnValueException(errString);
            }
        }

        return assignable;
    } // isAssignableFromValue()

    /**
     * Turns one descriptor into a ParameterSignature. Primitive Java descriptors keep their Java
     * class. Internal descriptors need an AdvisorClassResolver that knows their Advisor class. Any
     * other descriptor needs a registered external class. An unresolvable descriptor throws the
     * unchecked ConversionException, which passes through lookupMethod to its caller.
     */
    static ParameterSignature createParameterSignature(
        NdExternalClassImplementationMapper mapper,
        NdExternalTypeDescriptor parameterType)
        throws ConversionException {
        ParameterSignature sig;
        if (parameterType instanceof NdAdvisorPrimitiveJavaTypeDescriptor) {
            sig = new ParameterSignature(mapper,
                ((NdAdvisorPrimitiveJavaTypeDescriptor)parameterType).getJavaClass());
        } else if (parameterType instanceof NdAdvisorInternalTypeDescriptor) {
            // Internal types need a class resolver; any other mapper cannot describe them, and
            // neither can a resolver that knows no class for the type.
            NdClass implClass = (mapper instanceof AdvisorClassResolver)
                ? ((AdvisorClassResolver)mapper).getAdvisorClassForImplementation(
                    (NdAdvisorInternalTypeDescriptor)parameterType)
                : null;
            if (implClass == null) {
                throw new ConversionException(
                    NdStrings.formatWithTwoArgs(
                        "CannotConvertImplementationTypeToExternal",
                        TypeDescriptionFormatter.getTypeName(parameterType),
                        TypeDescriptionFormatter.getProviderName(parameterType)));
            }
            sig = new ParameterSignature(mapper, implClass);
        } else {
            NdExternalClass nec = mapper.getExternalClassForImplementation(parameterType);
            if (nec == null) {
                throw new ConversionException(
                    NdStrings.formatWithTwoArgs(
                        "CannotConvertImplementationTypeToExternal",
                        TypeDescriptionFormatter.getTypeName(parameterType),
                        TypeDescriptionFormatter.getProviderName(parameterType)));
            } else {
                sig = new ParameterSignature(mapper, nec);
            }
        }

        return sig;
    }

    /**
     * Converts each descriptor in order and keeps null entries as null, so positions still line up
     * with the call's arguments. A null array yields null.
     */
    static ParameterSignature[] createParameterSignatures(
            NdExternalClassImplementationMapper mapper,
            NdExternalTypeDescriptor[] types)
            throws ConversionException {
        ParameterSignature[] signatures = null;

        if (types != null) {
            int length = types.length;
            signatures = new ParameterSignature[length];
            for (int i = 0; i < length; i++) {
                if (types[i] == null) {
                    signatures[i] = null;
                } else {
                    signatures[i] = createParameterSignature(mapper, types[i]);
                }
            }
        }

        return signatures;
    }

    /**
     * Same shape as createParameterSignatures but returns plain Java classes. A non-null
     * descriptor that is not a Java type makes implementationTypeToJavaClass throw
     * IllegalArgumentException.
     */
    static Class[] toJavaClasses(NdExternalTypeDescriptor[] types) {
        Class[] classes = null;

        if (types != null) {
            int length = types.length;
            classes = new Class[length];
            for (int i = 0; i < length; i++) {
                if (types[i] == null) {
                    classes[i] = null;
                } else {
                    classes[i] = implementationTypeToJavaClass(types[i]);
                }
            }
        }

        return classes;
    }

    /**
     * Resolves a descriptor to the Java class that will receive the value. Primitive descriptors
     * give their own class, and internal descriptors go through getJavaClassForInternalType. Other
     * descriptors use the mapped Java class of the nearest NdAdvisorExternalJavaClass registered
     * for them. With no such class it throws IllegalArgumentException, which resolveMethodIndex
     * turns into NoSuchMethodException.
     */
    static Class getJavaClassForDescriptor(
        NdExternalClassImplementationMapper mapper,
        NdExternalTypeDescriptor type) throws IllegalArgumentException {
        Class c;
        if (type instanceof NdAdvisorPrimitiveJavaTypeDescriptor) {
            c = ((NdAdvisorPrimitiveJavaTypeDescriptor)type).getJavaClass();
        } else if (type instanceof NdAdvisorInternalTypeDescriptor) {
            c = getJavaClassForInternalType(mapper,
                (NdAdvisorInternalTypeDescriptor)type);
        } else {
            NdExternalClass nec =
                mapper.getExternalClassForImplementation(type);
          NdAdvisorExternalJavaClass ajc = findAdvisorJavaClass(nec);
            if (ajc == null) {
                throw new IllegalArgumentException(
                    NdStrings.formatWithTwoArgs(
                        "CannotConvertImplementationTypeToJava",
                        TypeDescriptionFormatter.getTypeName(type),
                        TypeDescriptionFormatter.getProviderName(type)));
            } else {
                c = ajc.getMappedJavaClass();
            }
        }
        return c;
    }

    /**
     * Null entries stay null. The first unresolvable descriptor aborts the whole conversion with
     * IllegalArgumentException.
     */
    static Class[] getJavaClassesForDescriptors(
        NdExternalClassImplementationMapper mapper,
            NdExternalTypeDescriptor[] types) throws IllegalArgumentException {
        Class[] classes = null;

        if (types != null) {
            int length = types.length;
            classes = new Class[length];
            for (int i = 0; i < length; i++) {
                if (types[i] == null) {
                    classes[i] = null;
                } else {
                    classes[i] = getJavaClassForDescriptor(mapper, types[i]);
                }
            }
        }

        return classes;
    }

    /**
     * Exact-match test used as a fast path. Lengths must agree and each candidate descriptor must
     * equal the signature's. The missing-value descriptor is recognised by identity; for example
     * attrs[i] of 3 accepts it and 2 does not. A null candidate throws, so callers run this only
     * when no argument descriptor is null. attrs is read only at missing-value positions.
     */
    static boolean matchesParameterDescriptors(
            NdExternalTypeDescriptor[] parameterTypes,
            int[] attrs,
            NdExternalTypeDescriptor[] candidateParameters)
            throws IllegalArgumentException {
        boolean match = false;
        int len = 0;
        if (candidateParameters != null) {
            len = candidateParameters.length;
        }
        if (len == parameterTypes.length) {
            match = true;
            // Match the parameter types.
            for (int i = 0; i < len; i++) {
                 if (candidateParameters[i] == null) {
                     throw new IllegalArgumentException(
                        NdStrings.getString("RequestedParameterTypeCannotBeNull"));
                } else if (candidateParameters[i] ==
                        NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MISSING_VALUE) {
                    // Bit 1 marks a parameter that accepts missing values.
                    if ((attrs[i] & 1) != 1) {
                        match = false;
                        break;
                     }
                 } else {
                    if (!parameterTypes[i].equals(candidateParameters[i])) {
                        match = false;
                        break;
                    }
                }
            }
        }
        return match;
    }

    /**
     * Signature-level test used by lookupMethod. Fewer arguments than parameters still match when
     * the missing ones are trailing optional parameters: 3 parameters with 2 optional accept 1, 2
     * or 3 arguments, since 3 - 2 = 1 <= len. Each supplied argument is then checked. A null entry
     * needs a parameter resolved to an external or Advisor class, and a missing value needs bit 1
     * in attrs. Any other argument must be compatible.
     */
    static boolean matchesParameterSignatures(
            ParameterSignature[] parameterTypes,
            int[] attrs,
            ParameterSignature[] candidateParameters,
            NdExternalClassMapper mapper) {
        boolean match = false;
        int len = 0;
        if (candidateParameters != null) {
            len = candidateParameters.length;
        }
        int numParameters = parameterTypes.length;
        if (len == numParameters) {
            match = true;
        } else if (numParameters > len) {
            int numTrailingOptionalParams =
                NdExternalMethodBase.getNumTrailingOptionalParameters(attrs);
            if ((numParameters - numTrailingOptionalParams) <= len) {
                // Possible match if the trailing parameters are optional.
                match = true;
            }
        }

        if (match) {
            // Match the parameter types.
            for (int i = 0; i < len; i++) {
                if (candidateParameters[i] == null) {
                    if (!parameterTypes[i].hasResolvedClass()) {
                        match = false;
                        break;
                    }
                } else if (candidateParameters[i].isMissingValueType()) {
                    // Bit 1 marks a parameter that accepts missing values.
                    if ((attrs[i] & 1) != 1) {
                        match = false;
                        break;
                    }
                } else if (!parameterTypes[i].isCompatibleWith(candidateParameters[i], mapper)) {
                    // ParameterSignature.equals(Class) compares against the wrapped Java class.
                    // This condition therefore lets only a Long argument reach a Double parameter
                    // when the compatibility test has failed.
                    if (!candidateParameters[i].equals(longClass) ||
                        !parameterTypes[i].equals(doubleClass)) {
                        match = false;
                        break;
                    }
                }
            }
        }

        return match;
    }

    /**
     * Class-level test used by resolveMethodIndex. The counts must be equal. A null argument fits
     * any parameter except an Advisor primitive class. Other arguments must pass
     * isValueAssignable, with Long-to-Double again allowed as a fallback.
     */
    static boolean matchesParameterClasses(
            Class[] parameterTypes,
            Class[] candidateParameters,
            NdExternalClassMapper mapper) {
        boolean match = false;
        int len = 0;
        if (candidateParameters != null) {
            len = candidateParameters.length;
        }
        if (len == parameterTypes.length) {
            match = true;
            // Match the parameter types.
            for (int i = 0; i < len; i++) {
                if (candidateParameters[i] == null) {
                    if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(
                        parameterTypes[i])) {
                        match = false;
                        break;
                    }
                } else if (!isValueAssignable(
                    parameterTypes[i], candidateParameters[i], mapper)) {
                    // However, we want to allow a Long value to be assigned
                    // to a Double.
                    if (!candidateParameters[i].equals(longClass) ||
                        !parameterTypes[i].equals(doubleClass)) {
                        match = false;
                        break;
                    }
                }
            }
        }

        return match;
    }

    /**
     * Overload resolution over plain Java classes; a signature must have exactly as many
     * parameters as there are arguments. It returns the first signature whose descriptors equal
     * the arguments exactly, a step skipped when any argument is null. Otherwise it collects
     * same-named signatures with the right count and keeps those whose classes accept the argument
     * classes. Ties are broken by specificity, and the result is an index into signatures.
     */
    static int resolveMethodIndex(NdExternalClassMapper mapper,
                                  NdExternalMethodSignature[] signatures,
                                  String name,
                                  NdExternalTypeDescriptor[] parameterTypes)
            throws NoSuchMethodException, NdAmbiguousMethodException {
        int index = -1;
        int len = 0;
        if (parameterTypes != null) {
            len = parameterTypes.length;
        }

        boolean hasNullParameters = false;
        // A null descriptor marks an argument whose type is unknown. Its presence disables the
        // exact-descriptor fast path, which throws on nulls.
        for (int i = 0; i < len; i++) {
            if (parameterTypes[i] == null) {
                hasNullParameters = true;
                break;
            }
        }

        int numSignatures = signatures.length;
        // matches is sized to the number of signatures, so any count of matches fits; later passes
        // compact it in place.
        int[] matches = new int[numSignatures];
        int numMatches = 0;
        for (int i = 0; i < numSignatures; i++) {
            NdExternalMethodSignature sig = signatures[i];

            // Match the name.
            if (name.equals(sig.getName())) {
                NdExternalTypeDescriptor[] sigParams =
                    sig.getParameterTypes();

                // Returns at the first exact match, even when later signatures would also match
                // exactly, so declaration order decides among identical signatures.
                if (!hasNullParameters) {
                    // Try matching on the parameter descriptors, not the
                    // Java classes.
                    boolean match_nulls = matchesParameterDescriptors(
                        sigParams, sig.getParameterAttributes(), parameterTypes);
                    if (match_nulls) {
                        return i;
                    }
                }

                // Match the number of parameters.
                if (sigParams.length == len) {
                    matches[numMatches] = i;
                    numMatches++;
                }
            }
        }

        // No same-named signature takes this many arguments, whatever their types.
        if (numMatches < 1) {
            throw new NoSuchMethodException(
                NdStrings.formatWithTwoArgs(
                    "NoMethodWithNameAndNumberOfParameters",
                    name, Integer.toString(len)));
        }

        // For each signature, for each parameter, find any matching Java classes.
        Class[] parameterClasses;
        // Argument descriptors that cannot become Java classes can never match, so the failure is
        // reported as no such signature rather than as a bad argument.
        try {
            parameterClasses =
                getJavaClassesForDescriptors(mapper, parameterTypes);
        } catch (IllegalArgumentException e) {
            throw noSuchSignatureException(mapper, name, parameterTypes);
        }

        int numCandidates = numMatches;
        numMatches = 0;
        // Compacts matches in place. The write position numMatches never passes the read position
        // i, so no unread entry is overwritten.
        for (int i = 0; i < numCandidates; i++) {
            NdExternalMethodSignature sig =
                signatures[matches[i]];
            NdExternalTypeDescriptor[] sigParams = sig.getParameterTypes();
            if (sigParams.length == len) {
                Class[] sigClasses = toJavaClasses(sigParams);
                if (matchesParameterClasses(sigClasses, parameterClasses, mapper)) {
                    matches[numMatches] = matches[i];
                    numMatches++;
                }
            }
        }

        if (numMatches == 1) {
            // By process of elimination, we found the correct match.
            index = matches[0];
        } else if (numMatches < 1) {
            throw noSuchSignatureException(mapper, name, parameterTypes);
        } else if (numMatches > 1) {
            // This may be ambiguous, so look for the one signature that
            // the others can be assigned to.
            int foundIndex = -1;
            int foundCount = 0;
            // Signature i is recorded when signature x would accept i's own parameter classes,
            // that is, when i is at least as specific as x. foundCount counts every such (i, x)
            // pair, and a second pair throws the ambiguity. Example: with f(Object) and f(String),
            // the String classes fit the Object signature once while Object does not fit String,
            // so f(String) is chosen.
            for (int i = 0; i < numMatches; i++) {
                int currentIndex = matches[i];
                NdExternalTypeDescriptor[] desc = signatures[currentIndex].getParameterTypes();
                Class[] signatureSuperClasses = toJavaClasses(desc);
                for (int x = 0; x < numMatches; x++) {
                    if (x == i) {
                        continue;
                    }

                    desc = signatures[matches[x]].getParameterTypes();
                    Class[] compareClasses = toJavaClasses(desc);

                    if (matchesParameterClasses(compareClasses, signatureSuperClasses, mapper)) {
                        // A matching super class signature was found. Save the
                        // index just in case.
                        foundIndex = currentIndex;
                        foundCount++;
                        if (foundCount > 1) {
                            throw ambiguousSignatureException(
                                mapper, name, parameterTypes);
                        }
                    }
                }
            }

            // No signature was at least as specific as another, for example two overloads taking
            // unrelated classes, so the call is reported as ambiguous.
            if (foundIndex >= 0) {
                index = foundIndex;
            } else {
                throw ambiguousSignatureException(
                    mapper, name, parameterTypes);
            }
        }

        return index;
    }

    /**
     * Returns the external class of the Advisor class that implements the
     * given internal type, or null if the mapper cannot resolve it.
     */
    public static NdExternalClass getExternalClassForInternalType(
            NdExternalClassImplementationMapper mapper,
            NdAdvisorInternalTypeDescriptor type)
            throws IllegalArgumentException {
        // Null when the mapper is not an AdvisorClassResolver or knows no Advisor class for the
        // type. getJavaClassForInternalType then falls back to the descriptor's own Java class.
        NdExternalClass nec = null;
        if (mapper instanceof AdvisorClassResolver) {
            AdvisorClassResolver resolver = (AdvisorClassResolver)mapper;
            NdClass classForInternalType =
                resolver.getAdvisorClassForImplementation(type);
            nec = classForInternalType != null ? classForInternalType.getExternalClass() : null;
        }
        return nec;
    } 

    /**
     * With an external class, the result is the mapped Java class of its nearest Java-backed
     * ancestor; a chain without one throws IllegalArgumentException. Without an external class, it
     * falls back to the Java class the descriptor itself reports.
     */
    public static Class getJavaClassForInternalType(
            NdExternalClassImplementationMapper mapper,
            NdAdvisorInternalTypeDescriptor type)
            throws IllegalArgumentException {
        Class c;

        NdExternalClass nec = getExternalClassForInternalType(mapper, type);
        if (nec != null) {
            NdAdvisorExternalJavaClass ajc = findAdvisorJavaClass(nec);
            if (ajc == null) {
                throw new IllegalArgumentException(
                    NdStrings.formatWithTwoArgs(
                        "CannotConvertImplementationTypeToJava",
                        TypeDescriptionFormatter.getTypeName(type),
                        TypeDescriptionFormatter.getProviderName(type)));
            } else {
                c = ajc.getMappedJavaClass();
            }
        } else {
            c = type.getJavaClass();
        }

        return c;
    }

    /**
     * Formats a type description for an NdExternalTypeDescriptor. Returns
     * an Advisor type name if the descriptor is for an Advisor external class;
     * otherwise a provider-specific name is returned.
     */
    public static String getAdvisorTypeName(NdExternalClassImplementationMapper mapper,
                                            NdExternalTypeDescriptor type) {
        // Primitive types and internal descriptors give their own Advisor names. A registered
        // external class gives its name. Anything else gets a generic external-type message built
        // from provider and type name. A null mapper is allowed and skips the registry lookup; a
        // null type yields the text null.
        String desc = null;

        if (type == null) {
            desc = "null";
        } else if (type instanceof NdAdvisorExternalPrimitiveType) {
            desc = ((NdAdvisorExternalPrimitiveType)type).getTypeName();
        } else if (type instanceof NdAdvisorInternalTypeDescriptor) {
            desc = ((NdAdvisorInternalTypeDescriptor)type).getNdTypeName();
        } else {
            NdExternalClass nec = null;

            if (mapper != null) {
                nec = mapper.getExternalClassForImplementation(type);
            }

            if (nec != null) {
                desc = nec.getName();
            } else {
                desc = new String(
                    NdStrings.formatWithTwoArgs(
                        "External",
                        TypeDescriptionFormatter.getProviderName(type),
                        TypeDescriptionFormatter.getTypeName(type)));
            }
        }

        return desc;
    }

    /**
     * Returns the implementation type descriptor for the specified Java class
     * within the Advisor context.
     * <UL>
     * <LI>Java arrays are returned as <TT>NdIndexedCollection</TT> collection
     *     descriptors of their component type
     * <LI>Advisor-specific primitive Java classes are returned as the
     *     corresponding primitive type
     * <LI>All other Java classes are returned as
     *     <TT>NdAdvisorExternalJavaTypeDescriptor</TT> instances for their
     *     nearest public class, or for <TT>java.lang.Object</TT> if there is none.
     * </UL>
     */
    public static NdExternalTypeDescriptor getAdvisorImplementationType(Class javaType) {
        // Recurses for arrays, so String[][] becomes an indexed collection whose contained type is
        // an indexed collection of String's own descriptor.
        NdExternalTypeDescriptor implType;

        if (javaType.isArray()) {
            NdExternalTypeDescriptor containedType =
                getAdvisorImplementationType(javaType.getComponentType());
            implType = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(
                NdIndexedCollection.class, containedType);
        } else if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(javaType)) {
            implType = NdAdvisorPrimitiveJavaTypeDescriptor.getAdvisorPrimitiveTypeDescriptor(javaType);
        } else {
            // A non-public runtime class is described by its nearest public superclass. A
            // non-public interface has none, so Object is used.
            Class baseImplClass = findPublicSuperclass(javaType);
            if (baseImplClass == null) {
                baseImplClass = objectClass;
            }

            implType = NdAdvisorExternalJavaTypeDescriptor.createInstance(baseImplClass);
        }

        return implType;
    }

    /**
     * Only NdExternalJavaType descriptors carry a Java class here. Any other descriptor throws
     * IllegalArgumentException naming its type and provider.
     */
    public static Class implementationTypeToJavaClass(NdExternalTypeDescriptor t) {
        if (t instanceof NdExternalJavaType) {
            return ((NdExternalJavaType)t).getJavaClass();
        } else {
            throw new IllegalArgumentException(
                NdStrings.formatWithTwoArgs(
                    "CannotConvertAdvisorTypeToJava",
                    TypeDescriptionFormatter.getTypeName(t),
                    TypeDescriptionFormatter.getProviderName(t)));
        }
    }

    /**
     * Returns the Java value or object equivalent of an Advisor value.
     * @param advValue An Advisor value.
     */
    public static Object advisorValueToJavaValue(Object advValue, Class c)
            throws IllegalArgumentException {
        // Switches on the runtime kind of the Advisor value and converts it for the Java class c,
        // throwing IllegalArgumentException when no conversion applies. Advisor integers arrive as
        // Long and reals as Double; narrower Java targets are range-checked. The branches are
        // tested in a fixed order, so a value matching several tested types takes the first
        // branch, for example before the general NdObject branch.
        Object javaValue;

        if (advValue == null) {
            // Primitive targets cannot hold null, so the message names null as the value type.
            if (c.isPrimitive()) {
                throw new IllegalArgumentException(cannotConvertMessage("null", c));
            } else {
                javaValue = null;
            }
        } else if (advValue instanceof NdAdvisorExternalObject) {
            // A CORBA wrapper is narrowed to the requested class instead of returning its raw
            // implementation.
            if (advValue instanceof NdAdvisorExternalCORBAJavaWrapperObject) {
                NdAdvisorExternalCORBAJavaWrapperObject eo =
                    (NdAdvisorExternalCORBAJavaWrapperObject)advValue;
                javaValue = eo.getNarrowedImplementation(c);
            } else {
                javaValue = ((NdAdvisorExternalObject)advValue).getImplementation();
            }
            // An indexed collection backed by a native Java array is unwrapped back to that array,
            // unless the target class is itself a collection type. A Java method declared with an
            // array parameter therefore receives the array.
            if (javaValue instanceof NdIndexedCollection) {
                NdIndexedCollection collection = (NdIndexedCollection)javaValue;
                Object nativeCollection =
                    collection.getNativeCollection();
                if (nativeCollection instanceof NdNativeIndexedCollectionBase) {
                    if (NdBaseObject.isAssignableFrom(
                            NdCollection.class, 
                            c) == false) {
                        NdNativeIndexedCollectionBase nicBase =
                            (NdNativeIndexedCollectionBase)nativeCollection;
                        javaValue = nicBase.getJavaArray();
                    }
                }
            }
        } else if (advValue instanceof String) {
            if (c.equals(stringClass)) {
                javaValue = advValue;
            } else if (c.equals(characterClass) || c.equals(char.class)) {
                // A one-character string becomes that char and an empty string becomes char 0.
                // "ab" throws, because two characters cannot fit in one char.
                String str = (String)advValue;
                int length = str.length();
                if (length > 1) {
                    throw new IllegalArgumentException(
                        NdStrings.formatWithArg("CannotConvertAdvisorStringLonger", c.getName()));
                }

                char charValue;
                if (length == 1) {
                    charValue = str.charAt(0);
                } else {
                    charValue = (char)0;
                }
                javaValue = new Character(charValue);
            } else if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                throw new IllegalArgumentException(
                    cannotConvertMessage(DefaultRuleBase.TYPE_STRING, c));
            }
        } else if (advValue instanceof Long) {
            long longValue = ((Long)advValue).longValue();

            if (c.equals(long.class) || c.equals(longClass)) {
                javaValue = advValue;
            } else if (c.equals(int.class) || c.equals(integerClass)) {
                // Range test on the long before narrowing: 3000000000 exceeds Integer.MAX_VALUE
                // (2147483647) and throws, while -5 becomes Integer -5. The short and byte
                // branches below follow the same pattern, so 300 fails for byte, whose maximum is
                // 127.
                if ((longValue < Integer.MIN_VALUE) ||
                    (longValue > Integer.MAX_VALUE)) {
                    throw new IllegalArgumentException(
                        outOfRangeMessage(DefaultRuleBase.TYPE_INTEGER,
                            Integer.class));
                }

                javaValue = new Integer(((Long)advValue).intValue());
            } else if (c.equals(short.class) || c.equals(shortClass)) {
                if ((longValue < Short.MIN_VALUE) ||
                    (longValue > Short.MAX_VALUE)) {
                    throw new IllegalArgumentException(
                        outOfRangeMessage(DefaultRuleBase.TYPE_INTEGER,
                                Short.class));
                }

                javaValue = new Short(((Long)advValue).shortValue());
            } else if (c.equals(byte.class) || c.equals(byteClass)) {
                if ((longValue < Byte.MIN_VALUE) ||
                    (longValue > Byte.MAX_VALUE)) {
                    throw new IllegalArgumentException(
                        outOfRangeMessage(DefaultRuleBase.TYPE_INTEGER,
                        Byte.class));
                }

                javaValue = new Byte(((Long)advValue).byteValue());
            } else if (c.equals(double.class) || c.equals(doubleClass)) {
                // May lose precision.
                javaValue = new Double(((Long)advValue).doubleValue());
            } else if (c.equals(float.class) || c.equals(floatClass)) {
                // Long to float has no range check; large values are rounded to the nearest float.
                javaValue = new Float(((Long)advValue).floatValue());
            } else if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                throw new IllegalArgumentException(
                    cannotConvertMessage(DefaultRuleBase.TYPE_INTEGER, c));
            }
        } else if (advValue instanceof Boolean) {
            // A Boolean passes through for boolean targets. The isInstance branch also lets
            // parameters typed Object or Serializable receive it.
            if (c.equals(boolean.class) || c.equals(booleanClass)) {
                javaValue = advValue;
            } else if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                throw new IllegalArgumentException(
                    cannotConvertMessage(DefaultRuleBase.TYPE_BOOLEAN, c));
            }
        } else if (advValue instanceof Double) {
            double doubleValue = ((Double)advValue).doubleValue();
            
            if (c.equals(double.class) || c.equals(doubleClass)) {
                javaValue = advValue;
            } else if (c.equals(float.class) || c.equals(floatClass)) {
                // Float range test on the double: 3.5e38 exceeds Float.MAX_VALUE (about 3.4e38)
                // and throws. Values nearer zero than the smallest float pass and round toward
                // zero in floatValue. NaN fails both comparisons, so it passes as Float NaN.
                if ((doubleValue < -Float.MAX_VALUE) ||
                    (doubleValue > Float.MAX_VALUE)) {
                    throw new IllegalArgumentException(
                        outOfRangeMessage(DefaultRuleBase.TYPE_REAL,
                        Float.class));
                }

                javaValue = new Float(((Double)advValue).floatValue());
            } else if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                throw new IllegalArgumentException(
                    cannotConvertMessage(DefaultRuleBase.TYPE_REAL, c));
            }
        } else if (advValue instanceof NdValueException) {
            NdValueException vex = (NdValueException)advValue;
            // A value exception is handed over only as itself, and only if c accepts it. Missing
            // values are refused even then, with the exception's text in the message.
            if (c.isInstance(advValue)) {
                if (NdBaseObject.isAssignableFrom(
                        NdValueException.MISSING_VALUE.getClass(),
                        advValue.getClass())) {
                    String typeName = vex.toString();
                    throw new IllegalArgumentException(
                        NdStrings.formatWithArg(
                            "CannotConvertAdvisorExceptionValue",
                            c.getName()) +
                        NdStrings.formatWithArg( 
                        "ValueExceptionType", typeName));
                }
                javaValue = advValue;
            } else {
                String typeName = vex.toString();
                throw new IllegalArgumentException(
                    NdStrings.formatWithArg(
                        "CannotConvertAdvisorExceptionValue",
                         c.getName()) +
                    NdStrings.formatWithArg(
                    "ValueExceptionType", typeName));
            }
        } else if (advValue instanceof WrappedExternalObject) {
            // Unwraps the held object and converts it recursively, so the wrapped object's own
            // type decides the conversion.
            WrappedExternalObject partialObj = (WrappedExternalObject)advValue;
            Object fullObj = partialObj.getObject();
            javaValue = advisorValueToJavaValue(fullObj, c);
        } else if (advValue instanceof NdAdvisorExternalMetaClassObject) {
            // Meta-class objects become null for any target class.
            javaValue = null;
        } else if (advValue instanceof NdObject) {
            if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                // The error names the object's Advisor class, so the message shows the Advisor
                // type rather than a Java class.
                NdClass valueTypeNdClass = ((NdObject)advValue).getNdClass();
                String valueTypeString = valueTypeNdClass.getName();

                throw new IllegalArgumentException(
                    cannotConvertMessage(valueTypeString, c));
            }
        } else if (advValue instanceof NdType) {
            if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                NdType valueTypeNdType = (NdType)advValue;
                throw new IllegalArgumentException(
                    cannotConvertMessage(valueTypeNdType.getName(), c));
            }
        } else if (advValue instanceof NdMoneyAmount) {
            // Money becomes a BigDecimal through its decimal value, and whole-number types through
            // a (long) cast of getValue(). int and short are range-checked after that cast. byte
            // has no branch, so it succeeds only if c accepts the money object itself.
            NdMoneyAmount moneyValue = (NdMoneyAmount)advValue;
            if (c.equals(BigDecimal.class)) {
                javaValue = moneyValue.getDecimalValue();
            } else if (c.equals(long.class) || c.equals(longClass)) {
                long longValue = (long)moneyValue.getValue();
                javaValue = new Long(longValue);
            } else if (c.equals(int.class) || c.equals(integerClass)) {
                long longValue = (long)moneyValue.getValue();
                if ((longValue < Integer.MIN_VALUE) ||
                    (longValue > Integer.MAX_VALUE)) {
                    throw new IllegalArgumentException(
                        outOfRangeMessage(DefaultRuleBase.TYPE_INTEGER,
                            Integer.class));
                }

                javaValue = new Integer((int)longValue);
            } else if (c.equals(short.class) || c.equals(shortClass)) {
                long longValue = (long)moneyValue.getValue();
                if ((longValue < Short.MIN_VALUE) ||
                    (longValue > Short.MAX_VALUE)) {
                    throw new IllegalArgumentException(
                        outOfRangeMessage(DefaultRuleBase.TYPE_INTEGER,
                                Short.class));
                }

                javaValue = new Short((short)longValue);
            } else if (c.equals(double.class) || c.equals(doubleClass)) {
                javaValue = new Double(moneyValue.getValue());
            } else if (c.equals(float.class) || c.equals(floatClass)) {
                javaValue = new Float((float)moneyValue.getValue());
            } else if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                NdExternalTypeDescriptor valueTypeNdType =
                    NdAdvisorExternalJavaTypeDescriptor.createInstance(advValue.getClass());
                throw new IllegalArgumentException(
                    cannotConvertMessage(
                        TypeDescriptionFormatter.describeType(valueTypeNdType),
                        c));
            }
        } else if (advValue instanceof NdDate) {
            // Date, time and timestamp values keep their own type when c accepts it; otherwise
            // they become the matching java.util or java.sql class from the carrier's Java date.
            // Example: an NdDate requested as java.sql.Timestamp becomes a Timestamp holding the
            // same millisecond count as getJavaDate().
            if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                if (c.equals(java.sql.Timestamp.class)) {
                    java.util.Date dateValue = ((NdDate)advValue).getJavaDate();
                    javaValue = new java.sql.Timestamp(dateValue.getTime());
                } else if (c.equals(java.sql.Date.class)) {
                    javaValue = ((NdDate)advValue).getJavaSqlDate();
                } else if (c.equals(java.util.Date.class)) {
                    javaValue = ((NdDate)advValue).getJavaDate();
                } else {
                    NdExternalTypeDescriptor valueTypeNdType =
                        NdAdvisorExternalJavaTypeDescriptor.createInstance(advValue.getClass());
                    throw new IllegalArgumentException(
                        cannotConvertMessage(
                            TypeDescriptionFormatter.describeType(valueTypeNdType),
                            c));
                }
            }
        } else if (advValue instanceof NdTime) {
            if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                if (c.equals(java.sql.Timestamp.class)) {
                    java.util.Date dateValue = ((NdTime)advValue).getJavaDate();
                    javaValue = new java.sql.Timestamp(dateValue.getTime());
                } else if (c.equals(java.sql.Time.class)) {
                    javaValue = ((NdTime)advValue).getJavaSqlTime();
                } else if (c.equals(java.util.Date.class)) {
                    javaValue = ((NdTime)advValue).getJavaDate();
                } else {
                    NdExternalTypeDescriptor valueTypeNdType =
                        NdAdvisorExternalJavaTypeDescriptor.createInstance(advValue.getClass());
                    throw new IllegalArgumentException(
                        cannotConvertMessage(
                            TypeDescriptionFormatter.describeType(valueTypeNdType),
                            c));
                }
            }
        } else if (advValue instanceof NdTimestamp) {
            // A timestamp can also become a java.sql.Date or a java.sql.Time. Both are built from
            // the same millisecond value, so each still holds the full instant.
            if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                if (c.equals(java.sql.Timestamp.class)) {
                    javaValue = ((NdTimestamp)advValue).getJavaSqlTimestamp();
                } else if (c.equals(java.sql.Date.class)) {
                    java.util.Date dateValue = ((NdTimestamp)advValue).getJavaDate();
                    javaValue = new java.sql.Date(dateValue.getTime());
                } else if (c.equals(java.sql.Time.class)) {
                    java.util.Date dateValue = ((NdTimestamp)advValue).getJavaDate();
                    javaValue = new java.sql.Time(dateValue.getTime());
                } else if (c.equals(java.util.Date.class)) {
                    javaValue = ((NdTimestamp)advValue).getJavaDate();
                } else {
                    NdExternalTypeDescriptor valueTypeNdType =
                        NdAdvisorExternalJavaTypeDescriptor.createInstance(advValue.getClass());
                    throw new IllegalArgumentException(
                        cannotConvertMessage(
                            TypeDescriptionFormatter.describeType(valueTypeNdType),
                            c));
                }
            }
        } else if (advValue instanceof NdDuration) {
            // A duration converts only to itself or to a class that accepts it as is.
            if (c.isInstance(advValue)) {
                javaValue = advValue;
            } else {
                NdExternalTypeDescriptor valueTypeNdType =
                    NdAdvisorExternalJavaTypeDescriptor.createInstance(advValue.getClass());
                throw new IllegalArgumentException(
                    cannotConvertMessage(
                        TypeDescriptionFormatter.describeType(valueTypeNdType),
                        c));
            }
        } else if (advValue instanceof ValueProvider) {
            // The provider's value is returned as is, without being converted to c.
            javaValue = ((ValueProvider)advValue).getValue();
        } else {
            // Unknown Advisor value kinds are reported with their Java class name.
            throw new IllegalArgumentException(
                cannotConvertMessage(advValue.getClass().getName(), c));
        }

        return javaValue;
    }

    /**
     * Converts an array of Advisor values into their equivalent Java values
     * or objects.
     * @param args An array of Advisor values.
     */
    public static Object[] advisorArgsToJavaArgs(Object[] args, Class[] classes)
            throws IllegalArgumentException {
        // classes must have at least as many entries as args. i is declared outside the loop so
        // the catch can name the failing position: a failure on the third argument reports 2,
        // followed by the original message.
        Object[] newArgs = new Object[args.length];
        int i = 0;
        try {
            for (i = 0; i < newArgs.length; i++) {
                newArgs[i] = advisorValueToJavaValue(args[i], classes[i]);
            }
        } catch (IllegalArgumentException ex) {
            String msg = 
                NdStrings.formatWithArg("ArgumentConversionFailureFor", Integer.toString(i));
            msg += "\n" + ex.getMessage();
            throw new IllegalArgumentException(msg);
        }

        return newArgs;
    }

    /**
     * Converts a Java value or object to an external object that is compatible
     * with the specified type descriptor. The supplied Java value must be a
     * member or subclass of the corresponding Java class for the descriptor
     * of the Java implementation for the Advisor class.
     * <P>
     * External Advisor objects may be returned untouched provided that they
     * are compatible with the specified type descriptor.
     * @param mapper The mapper used for type and class lookups.
     * @param javaValue A Java value or object.
     * @param expectedType The expected type for this object.
     * @throws NdIllegalReturnValueException If the provided object is not
     *    a valid Java value or cannot be mapped to an external
     *    Advisor object that is compatible with this type descriptor.
     * @throws IllegalArgumentException If the Java value cannot be converted
     *   to the expected type.
     */
    public static Object javaValueToAdvisorValue(
            NdExternalClassMapper mapper,
            Object javaValue,
            NdExternalTypeDescriptor expectedType)
            throws NdIllegalReturnValueException, IllegalArgumentException {
        // Converts a Java result into the Advisor value for expectedType; descriptors that are not
        // Java types go straight to mapValueByDescriptor. For Java descriptors, void gives null
        // and a JavaArrayHolder is unwrapped. Arrays become indexed collections, and wrapper and
        // number types become Advisor integers, reals or money. The engine's own value objects
        // pass through for their own primitive or for Object. Anything left is mapped as an
        // object.
        Object mapped_value;

        if (!(expectedType instanceof NdExternalJavaType)) {
           mapped_value = mapValueByDescriptor(mapper, javaValue, expectedType);
        } else {
        Class expectedClass =
            ((NdExternalJavaType)expectedType).getJavaClass();

        // A void type maps to no value.
        if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID)) {
            mapped_value = null;
        } else {
            // Check for JavaArrayHolder instances.
            Object value;
            // A JavaArrayHolder carries an array, and the array is converted instead of the
            // holder.
            if (javaValue instanceof JavaArrayHolder) {
                value = ((JavaArrayHolder)javaValue).getJavaArray();
            } else {
                value = javaValue;
            }

            if (value == null) {
                mapped_value = null;
            } else if (value.getClass().isArray()) {
                // collectionType comes either from a Java collection descriptor whose class can
                // hold an NdIndexedCollection, or, for an Object target, from a descriptor built
                // from the array's component type. Otherwise it stays null and the array is
                // rejected.
                NdAdvisorExternalJavaCollectionTypeDescriptor collectionType = null;
                if (expectedType instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
                    collectionType = (NdAdvisorExternalJavaCollectionTypeDescriptor)expectedType;
                    // Check if the Java method's parameter is for NdIndexedCollection
                    // and can handle the array type.
                    Class indexedCollectionClass =
                        collectionType.getCollectionClass();
                    if (NdBaseObject.isAssignableFrom(
                            indexedCollectionClass,
                            NdIndexedCollection.class) ==
                        false) {
                    // The collection cannot handle array types and so this java
                    // value cannot be mapped.
                        throw new IllegalArgumentException(
                            conversionErrorMessage(value, expectedType));
                    }
                } else {
                    // For java.lang.Object, describe the array as an indexed
                    // collection of its component type.
                    if (expectedType.equals(
                            NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                        NdExternalTypeDescriptor containedType =
                            getAdvisorImplementationType(value.getClass().getComponentType());
                        collectionType = NdAdvisorExternalJavaCollectionTypeDescriptor.createInstance(
                            NdIndexedCollection.class,
                            containedType);
                    }
                }

            if (collectionType != null) {
                // Check if the contained type of the collection corresponds to the
                    // contained type of the supplied array.
                    Class expectedContainedClass =
                        findContainedJavaClass(collectionType);
                    NdExternalTypeDescriptor containedAdvisorType =
                        getAdvisorImplementationType(getInnermostComponentType(value.getClass()));
                Class containedJavaType =
                        ((NdExternalJavaType)containedAdvisorType).getJavaClass();

                    // The array's innermost component class must fit the descriptor's innermost
                    // contained class. Only these innermost classes are compared, not the nesting
                    // depth. A null expected class, meaning the element is not a Java type,
                    // rejects the array.
                    if ((expectedContainedClass != null) &&
                        NdBaseObject.isAssignableFrom(
                                expectedContainedClass, containedJavaType)) {
                         mapped_value = mapIndexedCollection(
                            mapper, value, collectionType);
                    } else {
                        throw new IllegalArgumentException(
                            conversionErrorMessage(value, expectedType));
                }
            } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                } // else
            } else if (value instanceof String) {
                // A String stays a string for an Advisor string and is wrapped as an object for
                // Object. For an Advisor boolean it is parsed, and only "true" in any letter case
                // gives true.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING)) {
                    mapped_value = value;
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, value);
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN)) {
                    String stringValue = (String)value;
                    mapped_value = parseBooleanObject(stringValue);
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Character) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING) ||
                    expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    // A Character becomes a one-character Advisor string, or is mapped as an
                    // object for an Object target.
                    Character c = (Character)value;
                    char[] charArray = new char[1];
                    charArray[0] = c.charValue();
                    if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                        mapped_value = mapValueAsObject(mapper, value);
                    } else {
                        mapped_value = new String(charArray);
                    }
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Long) {
                // Advisor integers are Longs, so a Long passes through. It becomes a Double for a
                // real, or an amount in the environment's default mapping currency for money.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER)) {
                    mapped_value = value;
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((Long)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        ((Long)value).longValue(),
                        -1);
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, value);
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Integer) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER)) {
                    // Integer, Short and Byte are widened to Long before reaching the engine, even
                    // when mapped as an Object, so the engine sees one integer class. For example,
                    // Integer 42 becomes Long 42.
                    mapped_value = new Long(((Integer)value).longValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((Integer)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        ((Integer)value).intValue(),
                        -1);
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, new Long(((Integer)value).longValue()));
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Short) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER)) {
                    mapped_value = new Long(((Short)value).longValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((Short)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        ((Short)value).shortValue(),
                        -1);
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, new Long(((Short)value).longValue()));
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Byte) {
                // Byte has no money branch, so a money target throws.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER)) {
                    mapped_value = new Long(((Byte)value).longValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((Byte)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, new Long(((Byte)value).longValue()));
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Boolean) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN)) {
                    mapped_value = toBooleanObject((Boolean)value);
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, value);
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Double) {
                // Doubles pass through as reals or become money in the default mapping currency.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = value;
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        ((Double)value).doubleValue(),
                        -1);
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(mapper, value);
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Float) {
                // Widening to double keeps the float's binary value exactly, so 0.1f becomes
                // 0.10000000149011612 rather than 0.1.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((Float)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        ((Float)value).floatValue(),
                        -1);
                 } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = mapValueAsObject(
                        mapper, new Double(((Float)value).doubleValue()));
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if ((value instanceof BigInteger) &&
                        !NdBaseObject.isAssignableFrom(
                            expectedClass, 
                            BigInteger.class)) {
                // Reached only when the expected class cannot hold a BigInteger itself. longValue
                // keeps just the low-order 64 bits, so 2^64 + 5 becomes 5. Money is built from an
                // exact BigDecimal of the value.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER)) {
                    mapped_value = new Long(((BigInteger)value).longValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((BigInteger)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        new BigDecimal((BigInteger)value));
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if ((value instanceof BigDecimal) &&
                        !NdBaseObject.isAssignableFrom(
                            expectedClass,
                            BigDecimal.class)) {
                // Reached only when the expected class cannot hold a BigDecimal itself. longValue
                // discards the fraction, so 12.75 becomes 12; money keeps the exact decimal.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER)) {
                    mapped_value = new Long(((BigDecimal)value).longValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL)) {
                    mapped_value = new Double(((BigDecimal)value).doubleValue());
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY)) {
                    mapped_value = mapper.getEnvironment().getCurrencyManager()
                        .getDefaultMappingCurrency().newAmount(
                        (BigDecimal)value);
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdObject) {
                // Verify that the passed-in NdObject is compatible with the descriptor.
                boolean objectMatched = false;

                // An NdObject is accepted as is when the descriptor is an internal Advisor type
                // whose resolved class the object's class inherits from. It is also accepted when
                // the target is Object; any other descriptor is an error.
                if (expectedType instanceof NdAdvisorInternalTypeDescriptor) {
                    NdAdvisorInternalTypeDescriptor resolvedDesc =
                        (NdAdvisorInternalTypeDescriptor)expectedType;
                    if (mapper instanceof AdvisorClassResolver) {
                        AdvisorClassResolver resolver =
                            (AdvisorClassResolver)mapper;
                        NdClass requiredClass =
                            resolver.getAdvisorClassForImplementation(resolvedDesc);
                        NdClass objectClass = ((NdObject)value).getNdClass();
                        if (objectClass.inheritsFrom(requiredClass)) {
                            objectMatched = true;
                        }
                    }
                }

                if (objectMatched) {
                    mapped_value = value;
                } else if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdType) {
                // Verify that the passed-in NdType is compatible with the descriptor.
                if (expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdDate) {
                // Date, time, timestamp, duration and money carriers are already Advisor values.
                // They pass through unchanged when the descriptor names their own Advisor type or
                // Object.
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE) ||
                    expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdTime) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME) ||
                    expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdTimestamp) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP) ||
                    expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdDuration) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DURATION) ||
                    expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof Date) {
                // Plain Java dates go through the environment's calendar. Timestamp is tested
                // first because java.sql.Timestamp is a subclass of java.util.Date and has its own
                // calendar overload. Other descriptors map the date as an object.
                NdCalendar calendar = mapper.getEnvironment().getCalendar();
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP)) {
                    if (value instanceof Timestamp) {
                        mapped_value = calendar.timestamp((Timestamp)value);
                    } else {
                        mapped_value = calendar.timestamp((Date)value);
                    }
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE)) {
                    mapped_value = calendar.date((Date)value);
                } else if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME)) {
                    mapped_value = calendar.time((Date)value);
                } else {
                    mapped_value = mapValueByDescriptor(mapper, value, expectedType);
                }
            } else if (value instanceof NdMoneyAmount) {
                if (expectedType.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY) ||
                    expectedType.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT)) {
                    mapped_value = value;
                } else {
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                }
            } else if (value instanceof NdValueException) {
                // Missing values cannot be mapped.
                if (NdBaseObject.isAssignableFrom(
                        NdValueException.MISSING_VALUE.getClass(),
                        value.getClass())) {
                    // Value exceptions other than missing values pass through unchanged, whatever
                    // the expected type.
                    throw new IllegalArgumentException(
                        conversionErrorMessage(value, expectedType));
                } else {
                    mapped_value = value;
                }
            } else {
                // Any other value is mapped through an external class
                // that fits the expected type.
               mapped_value = mapValueByDescriptor(mapper, value, expectedType);
			} // else
        } // else
        }

        return mapped_value;
    } // javaValueToAdvisorValue()

    /**
     * Returns the java.lang.Object class.
     */
    public static Class getObjectClass() {
        // Each getter returns a class cached by the static initializer. Class.forName either
        // returns a class or throws, so these are non-null once this class has loaded.
        return objectClass;
    }

    /**
     * Returns the java.lang.String class.
     */
    public static Class getStringClass() {
        return stringClass;
    }

    /**
     * Returns the java.lang.Character class.
     */
    public static Class getCharacterClass() {
        return characterClass;
    }

    /**
     * Returns the java.lang.Long class.
     */
    public static Class getLongClass() {
        return longClass;
    }

    /**
     * Returns the java.lang.Integer class.
     */
    public static Class getIntegerClass() {
        return integerClass;
    }

    /**
     * Returns the java.lang.Short class.
     */
    public static Class getShortClass() {
        return shortClass;
    }

    /**
     * Returns the java.lang.Byte class.
     */
    public static Class getByteClass() {
        return byteClass;
    }

    /**
     * Returns the java.lang.Boolean class.
     */
    public static Class getBooleanClass() {
        return booleanClass;
    }

    /**
     * Returns the java.lang.Double class.
     */
    public static Class getDoubleClass() {
        return doubleClass;
    }

    /**
     * Returns the java.lang.Float class.
     */
    public static Class getFloatClass() {
        return floatClass;
    }

    /**
     * Returns the java.lang.Void class.
     */
    public static Class getVoidClass() {
        return voidClass;
    }

    /**
     * Resolves a Java method signature provided with the specified parameter
     * types. The name of the method and a list of Advisor type descriptors
     * for the method's parameters is provided, each of which must match
     * a signature for one of the candidateSignatures.
     * <P>
     * It is valid to pass in a zero entry parameterTypes, although it can
     * be ambiguous if there are multiple method signatures with the
     * same name and no parameters.
     *
     * @param mapper The class mapper to use for resolving external classes.
     * Note: the mapper also has a pointer to the NdEnvironment instance.
     * @param candidateSignatures The candidate method signatures.
     * @param name The unqualified method name.
     * @param parameterTypes An array of NdExternalTypeDescriptor objects
     *     corresponding to each parameter.
     * @throws NoSuchMethodException If no match for the method and parameter list
     *    were found.
     * @throws NdAmbiguousMethodException If more than one matching method signature
     *    is found for the specified method name.
     */
    public static int lookupMethod(NdExternalClassMapper mapper,
                                   NdExternalMethodSignature[] candidateSignatures,
                                   String name,
                                   NdExternalTypeDescriptor[] parameterTypes)
            throws NoSuchMethodException, NdAmbiguousMethodException {
        // Overload resolution over ParameterSignatures instead of Java classes. Parameters may
        // resolve to external or Advisor classes, and trailing optional parameters may be left
        // out. The steps mirror resolveMethodIndex: exact descriptor fast path, name and count
        // filter, compatibility filter, then a specificity tie-break.
        int methodIndex = -1;
        int len = 0;
        if (parameterTypes != null) {
            len = parameterTypes.length;
        }

        // Initial step: match the name and number of parameters.
        boolean hasNullParameters = false;
        // A null descriptor marks an argument of unknown type. It disables the exact-descriptor
        // fast path, which throws on nulls.
        for (int i = 0; i < len; i++) {
            if (parameterTypes[i] == null) {
                hasNullParameters = true;
                break;
            }
        }

        int numSignatures = candidateSignatures.length;
        int[] matchIndexes = new int[numSignatures];
        int numMatches = 0;
        for (int i = 0; i < numSignatures; i++) {
            NdExternalMethodSignature sig =
                candidateSignatures[i];

            // Match the name.
            if (name.equals(sig.getName())) {
                NdExternalTypeDescriptor[] sigParams =
                    sig.getParameterTypes();

                if (!hasNullParameters) {
                    // Try to find a match on the parameter descriptors, not
                    // the Java classes.
                    boolean match_nulls = matchesParameterDescriptors(
                        sigParams, sig.getParameterAttributes(), parameterTypes);
                    if (match_nulls) {
                        return i;
                    }
                }

                // Match the number of parameters.
                boolean match = false;
                int numParameters = sigParams.length;
                // Example: a signature (a, b, c) whose b and c are optional survives for 1, 2 or 3
                // arguments. Four arguments never match, since missing parameters may be optional
                // but extra arguments have no parameter.
                if (numParameters == len) {
                    match = true;
                } else if (numParameters > len) {
                    int numTrailingOptionalParams =
                        NdExternalMethodBase.getNumTrailingOptionalParameters(sig);
                    if ((numParameters - numTrailingOptionalParams) <= len) {
                        // Possible match if the trailing parameters are optional.
                        match = true;
                    }
                }

                if (match) {
                    matchIndexes[numMatches] = i;
                    numMatches++;
                }
            }
        }

        if (numMatches < 1) {
            throw new NoSuchMethodException(
                NdStrings.formatWithTwoArgs(
                    "NoMethodWithNameAndNumberOfParameters",
                    name, Integer.toString(len)));
        }

        // For each signature, for each parameter, find any matching Java classes.
        ParameterSignature[] parameterClasses =
            createParameterSignatures(mapper, parameterTypes);

        // The argument signatures are built once above, so any unresolvable argument descriptor
        // has already thrown ConversionException. The loop compacts matchIndexes in place as
        // resolveMethodIndex does.
        int numCandidates = numMatches;
        numMatches = 0;
        for (int i = 0; i < numCandidates; i++) {
            NdExternalMethodSignature sig =
                candidateSignatures[matchIndexes[i]];
            // Candidate signatures are rebuilt for each pass, so their descriptors must also
            // resolve. A candidate with an unknown parameter type throws ConversionException and
            // ends the whole lookup.
            ParameterSignature[] sigParams =
                createParameterSignatures(mapper, sig.getParameterTypes());
            if (matchesParameterSignatures(
                sigParams, sig.getParameterAttributes(), parameterClasses, mapper)) {
                matchIndexes[numMatches] = matchIndexes[i];
                numMatches++;
            }
        }

        if (numMatches == 1) {
            // By process of elimination, we found the correct match.
            methodIndex = matchIndexes[0];
        } else if (numMatches < 1) {
            throw noSuchSignatureException(mapper, name, parameterTypes);
        } else if (numMatches > 1) {
            // This may be ambiguous, so look for the one signature that
            // the others can be assigned to.
            int foundIndex = -1;
            int foundCount = 0;
            for (int i = 0; i < numMatches; i++) {
                int currentIndex = matchIndexes[i];
                ParameterSignature[] signatureSuperClasses =
                    createParameterSignatures(mapper, candidateSignatures[currentIndex].getParameterTypes());
                for (int x = 0; x < numMatches; x++) {
                    if (x == i) {
                        continue;
                    }
                    NdExternalMethodSignature tmpSig = 
                        candidateSignatures[matchIndexes[x]];
                    ParameterSignature[] compareSignature =
                        createParameterSignatures(mapper, tmpSig.getParameterTypes());

                    // Signature i is recorded when its parameter signatures are compatible with
                    // signature x's, meaning i is at least as specific as x. As in
                    // resolveMethodIndex, every qualifying pair counts, and a second pair means
                    // ambiguity.
                    if (matchesParameterSignatures(compareSignature, null,
                        signatureSuperClasses, mapper)) {
                        // A matching super class signature was found. Save the
                        // index just in case.
                        foundIndex = currentIndex;
                        foundCount++;
                        if (foundCount > 1) {
                            throw ambiguousSignatureException(
                                mapper, name, parameterTypes);
                        }
                    }
                }
            }

            if (foundIndex >= 0) {
                methodIndex = foundIndex;
            } else {
                throw ambiguousSignatureException(
                    mapper, name, parameterTypes);
            }
        }

        return methodIndex;
    }

    // Describes a parameter type by a Java class, an external class or an
    // Advisor class, in the context of a specific external class mapper.
    static class ParameterSignature { 
        // One and only one of these will be non-null.
        private Class javaClass;
        private NdExternalClass externalClass;
        private NdClass advisorClass;

        private NdExternalClassImplementationMapper mapper;

        /**
         * Private base constructor. Each public constructor sets exactly one of the three class
         * fields, and equals, hashCode and toString pick their branch by which field is set.
         */
        private ParameterSignature(NdExternalClassImplementationMapper mapper) {
            this.mapper = mapper;
        }

        public ParameterSignature(NdExternalClassImplementationMapper mapper,
                                  Class javaClass) {
            this(mapper);
            this.javaClass = javaClass;
         }

        public ParameterSignature(NdExternalClassImplementationMapper mapper,
                                  NdExternalClass externalClass) {
            this(mapper);
            this.externalClass = externalClass;
        }

        public ParameterSignature(NdExternalClassImplementationMapper mapper,
                                  NdClass advisorClass) {
            this(mapper);
            this.advisorClass = advisorClass;
        }

        /**
         * Equality follows whichever class field the other signature has set: externalClass first,
         * then advisorClass, then javaClass. Compared with a Class object, it matches the wrapped
         * Java class; matchesParameterSignatures uses this for the Long and Double test.
         */
        public boolean equals(Object obj) {
            boolean status = false;
            if (obj != null) {
                if (obj == this) {
                    status = true;
                } else if (obj instanceof ParameterSignature) {
                    ParameterSignature other = (ParameterSignature) obj;
                    if (other.externalClass != null) {
                        status = other.externalClass.equals(this.externalClass);
                    } else if (other.advisorClass != null) {
                        status = other.advisorClass.equals(this.advisorClass);
                    } else {
                        status = other.javaClass.equals(this.javaClass);
                    }
                } else if (obj instanceof Class) {
                    status = obj.equals(this.javaClass);
                }
            }
            return status;
        }

        /**
         * Hashes the same field that equals compares, so equal signatures built from the same kind
         * of class hash alike.
         */
        public int hashCode() {
            int hashCode;
            if (externalClass != null) {
                hashCode = externalClass.hashCode();
            } else if (advisorClass != null) {
                hashCode = advisorClass.hashCode();
            } else {
                hashCode = javaClass.hashCode();
            }
            return hashCode;
        }

        /**
         * True when the parameter resolved to an external or Advisor class.
         * matchesParameterSignatures lets a null argument go only to such a parameter, not to one
         * described by a bare Java class.
         */
        public boolean hasResolvedClass() {
            if (externalClass == null && advisorClass == null) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Recognises the missing-value descriptor. A Java class is compared with the class that
         * descriptor reports; an external class is compared by identity with the descriptor
         * object.
         */
        public boolean isMissingValueType() {
            boolean missingValues = false;

            if (javaClass != null) {
                Class missingValueClass =
                    NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MISSING_VALUE.getJavaClass();
                if (javaClass.equals(missingValueClass)) {
                    missingValues = true;
                }
            } else if (externalClass != null) {
                if (externalClass == NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MISSING_VALUE) {
                    missingValues = true;
                }
            }

            return missingValues;
        }

        /**
         * Returns true if the other signature can be assigned to this one.
         */
        public boolean isAssignableWith(ParameterSignature other) {
            // Tests whether a value described by other can go where this signature is expected. An
            // external class checks other external classes directly, or other Advisor classes
            // through their external class. A Java-backed external class compares its mapped Java
            // class with the other's Java class. An Advisor class accepts directly assignable
            // Advisor classes, or the external class it wraps, and a bare Java class accepts only
            // Java classes. Every other pairing is false.
            boolean assignable = false;

            if (externalClass != null) {
                if (other.externalClass != null) {
                    assignable = externalClass.isAssignableFrom(other.externalClass);
                } else if (other.advisorClass != null) {
                    NdExternalClass otherExternalClass =
                        other.advisorClass.getExternalClass();
                    assignable = externalClass.isAssignableFrom(otherExternalClass);
                } else {
                    // Try to match to the Java class in external class, if any.
                    if (externalClass instanceof NdAdvisorExternalJavaClass) {
                        NdAdvisorExternalJavaClass ajc =
                            (NdAdvisorExternalJavaClass)externalClass;
                        assignable = NdBaseObject.isAssignableFrom(
                            ajc.getMappedJavaClass(), other.javaClass);
                    }
                }
            } else if (advisorClass != null) {
                if (other.advisorClass != null) {
                    assignable = other.advisorClass.directlyAssignableTo(advisorClass);
                } else if (other.externalClass != null) {
                    // Only exact equality with the Advisor class's own external class counts here,
                    // not a subclass.
                    if (advisorClass.isExternalClass()) {
                        NdExternalClass otherClass = advisorClass.getExternalClass();
                        if (otherClass.equals(other.externalClass)) {
                            assignable = true;
                        }
                    }
                }
            } else {
                if (other.javaClass != null) {
                    assignable = NdBaseObject.isAssignableFrom(javaClass, other.javaClass);
                }
            }

            return assignable;
        }

        /**
         * Falls back to the mapper's type converter, with the other signature as source and this
         * one as target. A signature holding only an Advisor class yields no descriptor, so any
         * pairing that involves one is never convertible.
         */
        public boolean isConvertibleTo(ParameterSignature other,
            NdExternalClassMapper mapper) {
            boolean convertible = false;
            
            NdTypeConverter typeConverter = mapper.getTypeConverter();
            if (typeConverter == null) {
                return convertible;
            }
            
            // Get the type descriptor for the other signature, since it
            // potentially could be an Advisor object.
            NdExternalTypeDescriptor externalType = null;
            if (other.externalClass != null) {
                externalType =
                    other.externalClass.getImplementationClass();
            } else if (other.javaClass != null) {
                externalType =
                    NdAdvisorExternalJavaTypeDescriptor.createInstance(other.javaClass);
            }
            
            if (externalType != null) {
                NdExternalTypeDescriptor targetExternalType = null;
                if (externalClass != null) {
                    targetExternalType =
                        externalClass.getImplementationClass();
                } else if (javaClass != null) {
                    targetExternalType =
                        NdAdvisorExternalJavaTypeDescriptor.createInstance(javaClass);
                }

                if (targetExternalType != null) {
                    NdExternalTypeConversionDescriptor tc =
                        new NdExternalTypeConversionDescriptor(externalType, 
                            targetExternalType);
                    convertible = typeConverter.isImplicitConversion(
                        mapper, tc);
                }
            }
            return convertible;
        }
 
        /**
         * Assignability is tried first and implicit conversion only when it fails. A converter can
         * therefore still accept a value that the Object special case below rejects.
         */
        public boolean isCompatibleWith(ParameterSignature other,
            NdExternalClassMapper mapper) {
            boolean value;
            // Special case: a java.lang.Object signature only matches a
            // String or a value exception that is not a missing value, and
            // does not implicitly widen everything else.
            if (externalClass != null &&
                NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT.equals(externalClass.getImplementationClass())) {
                if (other.javaClass != null) {
                    if (String.class.
                        equals(other.javaClass) || // Advisor Strings
                        (other.isMissingValueType() == false &&
                         NdBaseObject.isAssignableFrom(
                            NdValueException.class,
                            other.javaClass))) {
                        value = true;
                    } else {
                        value = false;
                    }
                } else {
                    value = isAssignableWith(other);
                }
            } else {
                value = isAssignableWith(other);
            }
            if (!value) {
                value = isConvertibleTo(other, mapper);
            }
            return value;
        }
         
        /**
         * Debug text naming which class field is set and that class's name.
         */
        public String toString() {
            String str = "Signature class";
            if (externalClass != null) {
                str += "\tExternal class: " + externalClass.getName(); 
            } else if (advisorClass != null) {
                str += "\tAdvisor class: " + advisorClass.getName(); 
            } else {
                str += "\tJava type: " + javaClass.getName();
            }
            return str;
        }
    }

    /**
     * Unchecked, so createParameterSignature can throw it through lookupMethod, whose throws
     * clause does not list it.
     */
    static class ConversionException extends RuntimeException {
        public ConversionException() {
            super();
        }

        public ConversionException(String msg) {
            super(msg);
        }
    }
}
