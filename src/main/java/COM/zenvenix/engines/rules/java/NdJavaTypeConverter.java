/*
 * Converts rule-engine values into the Java-backed types named by external type descriptors, and
 * reports whether a conversion between two descriptors is implicit or explicit. convertTo first
 * unwraps the value into its Java implementation, then tries a fixed sequence of cases in order:
 * value exceptions, Object, primitives, String, date, time, timestamp, money, numeric and boolean
 * parsing, collections, and date or money values. As a last resort it calls a one-argument
 * "newInstance" method found on the target's external class. Most results pass through
 * NdAdvisorJavaTypes.javaValueToAdvisorValue. isExplicitConversion defers to isImplicitConversion
 * and then adds its own pairs, also ending with the newInstance lookup, and the static Class
 * fields cache classes loaded by name.
 */
package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdAdvisorInternalTypeDescriptor;
import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.WrappedExternalObject;
import COM.zenvenix.objects.base.BaseWrappedException;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalTypeConversionDescriptor;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.base.NdEnvironment;
import COM.zenvenix.objects.java.NdCollection;
import COM.zenvenix.objects.java.NdDate;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.objects.java.NdIndexedCollection;
import COM.zenvenix.objects.java.NdJavaIndexedCollection;
import COM.zenvenix.objects.java.NdKeyedCollection;
import COM.zenvenix.objects.java.NdModifiableIndexedCollection;
import COM.zenvenix.objects.java.NdMoneyAmount;
import COM.zenvenix.objects.java.NdNativeIndexedCollectionBase;
import COM.zenvenix.objects.java.NdNativeKeyedCollectionBase;
import COM.zenvenix.objects.java.NdTime;
import COM.zenvenix.objects.java.NdTimestamp;
import COM.zenvenix.util.NdBaseObject;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Has no instance fields, so one instance can serve every mapper; the only shared state is the
 * static Class caches at the end of the class.
 */
public class NdJavaTypeConverter implements NdTypeConverter
{

  /**
   * Builds the standard "ConvertToErr" message from the value's text and a type description, with
   * no underlying cause.
   */
  private static BaseWrappedException createConversionError(String val, String type)
  {
    return new BaseWrappedException(NdStrings.formatWithTwoArgs("ConvertToErr", val, type));
  }

  /**
   * Same message as the two-argument form, but chains the parse, number-format or invocation
   * failure as the cause.
   */
  private static BaseWrappedException createConversionError(String val, String type,
                                                     Exception cause)
  {
    return new BaseWrappedException(NdStrings.formatWithTwoArgs("ConvertToErr", val, type),
                                cause);
  }

  /**
   * Finds a one-argument "newInstance" on extClass whose parameter is argClass. It returns null
   * when the lookup throws or yields anything other than an AdvisorJavaMethodBase, so callers
   * test for null instead of catching.
   */
  private AdvisorJavaMethodBase lookupNewInstanceMethod(final NdExternalClassMapper localClassMapper,
                                                              NdAdvisorExternalJavaClass extClass,
                                                              Class argClass)
  {
    AdvisorJavaMethodBase extMeth = null;
    NdExternalMethod meth = null;
    NdExternalTypeDescriptor argDesc;
    // The single-element argument array means only a one-parameter "newInstance" overload whose
    // parameter matches argClass can be found.
    argDesc = NdAdvisorExternalJavaTypeDescriptor.createInstance(argClass);
    NdExternalTypeDescriptor[] args = new NdExternalTypeDescriptor[]{argDesc};
    try
    {
      // The lookup runs against an anonymous mapper that forwards environment, class and
      // internal-info queries to localClassMapper but answers getTypeConverter with null.
      meth = extClass.lookupMethod(new NdExternalClassMapper()
                                   {
                                     public NdEnvironment getEnvironment()
                                     {
                                       return localClassMapper.getEnvironment();
                                     }

                                     public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor type)
                                     {
                                       return localClassMapper.getExternalClassForImplementation(type);
                                     }

                                     public NdExternalClass getExternalClass(String str)
                                     {
                                       return localClassMapper.getExternalClass(str);
                                     }

                                     public Object getInternalInfo(NdExternalClass clazz)
                                     {
                                       return localClassMapper.getInternalInfo(clazz);
                                     }

                                     public NdTypeConverter getTypeConverter()
                                     {
                                       return null;
                                     }
                                   },
        "newInstance", args);
    }
    catch (Exception e)
    {
       meth = null;
    }
    // A null result from a failed lookup also fails this instanceof test, so both failure paths
    // end in a null return.
    if ( meth instanceof AdvisorJavaMethodBase)
    {
      extMeth = (AdvisorJavaMethodBase)meth;
    }
    return extMeth;
  }

  /**
   * Turns an already-prepared Java object into the engine's form for desc. Any failure is rethrown
   * as a conversion error that quotes inVal, the caller's original value, rather than javaVal, so
   * the message shows what was actually passed in.
   */
  private Object toAdvisorValue(NdExternalClassMapper classMapper,
                                NdExternalTypeDescriptor desc,
                                Object inVal,
                                Object javaVal) throws BaseWrappedException
  {
    Object outVal;
    try
    {
      outVal = NdAdvisorJavaTypes.javaValueToAdvisorValue(classMapper, javaVal, desc);
    }
    catch (Exception e)
    {
      throw createConversionError(inVal.toString(),
                                  TypeDescriptionFormatter.describeType(desc),
                                  e);
    }
    return outVal;
  }

  /**
   * Works in the opposite direction from toAdvisorValue, giving the Java class of desc. desc must
   * be an NdExternalJavaType or the cast throws; convertTo calls this only after it has checked
   * that.
   */
  private Object toJavaValue(NdExternalTypeDescriptor desc,
                             Object inVal,
                             Object advisorVal) throws BaseWrappedException
  {
    Object outVal;
    Class cls;
    NdExternalJavaType extType;

    extType = (NdExternalJavaType)desc;
    cls = extType.getJavaClass();
    try
    {
      outVal = NdAdvisorJavaTypes.advisorValueToJavaValue(advisorVal, cls);
    }
    catch (Exception e)
    {
      throw createConversionError(inVal.toString(),
                                  TypeDescriptionFormatter.describeType(desc),
                                  e);
    }
    return outVal;
  }

  /**
   * Tries the cases below strictly in order, and the first case that matches either returns or
   * throws. value must be non-null, because its class and toString are used on every path. A
   * result may be the original value, the bare implementation, a parsed object, or the output of
   * javaValueToAdvisorValue or newInstance.
   */
  public Object convertTo(NdExternalClassMapper classMapper,
                          NdExternalTypeDescriptor toDescriptor,
                          Object value)
    throws BaseWrappedException
  {
    Object valImpl;
    // implementation of an external object value, before any native array is unwrapped
    Object extImpl = null;
    Object newVal = null;
    Class javaClass;
    Class valClass;
    NdExternalClass extClass;

    // Internal descriptors are never accepted as targets.
    if (toDescriptor instanceof NdAdvisorInternalTypeDescriptor)
    {
        throw createConversionError(value.toString(),
                                    TypeDescriptionFormatter.describeType(toDescriptor));
    }

    // Every later step depends on the target having a Java class, so other descriptor kinds are
    // rejected here.
    if (!(toDescriptor instanceof NdExternalJavaType))
    {
      throw createConversionError(value.toString(),
                                  TypeDescriptionFormatter.describeType(toDescriptor));

    }
    // get the java class of the target type
    javaClass = ((NdExternalJavaType)toDescriptor).getJavaClass();

    // get the java implementation of the value
    if (value instanceof NdAdvisorExternalObject)
    {
      // extImpl keeps the collection implementation even when valImpl is replaced by its Java
      // array, and the collection branches below test extImpl for that reason.
      extImpl = ((NdAdvisorExternalObject)value).getImplementation();
      if (extImpl instanceof NdIndexedCollection &&
           ((((NdCollection)extImpl).getNativeCollection()) instanceof NdNativeIndexedCollectionBase))
      {
        // For a natively backed indexed collection, valImpl becomes the raw Java array, so
        // valClass (and with it the newInstance overload chosen at the end) is the array class.
        valImpl = ((NdNativeIndexedCollectionBase)((NdIndexedCollection)extImpl).getNativeCollection()).getJavaArray();
      }
      else
      {
        valImpl = extImpl;
      }
    }
    else if (value instanceof WrappedExternalObject)
    {
      // A wrapped external object contributes its inner object. Any other value is used as it is.
      valImpl = ((WrappedExternalObject)value).getObject();
    }
    else
    {
      valImpl = value;
    }

    // get the java class of the value implementation
    valClass = valImpl.getClass();

    // look up the external class for the target type
    extClass = classMapper.getExternalClassForImplementation(toDescriptor);

    // Value exceptions bypass conversion and are returned unchanged, except those whose class is
    // assignable to the class of MISSING_VALUE, which become a conversion error.
    if (valImpl instanceof NdValueException)
    {
      if (NdBaseObject.isAssignableFrom(NdValueException.MISSING_VALUE.getClass(),
                                        valImpl.getClass()))
      {
        throw createConversionError(value.toString(),
                                        TypeDescriptionFormatter.describeType(toDescriptor));
      }

      return valImpl;
    }

    // if the target type is Object then just return the existing object
    if (toDescriptor.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT) &&
        NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(valClass))
    {
       // For Object targets, advisor primitives are returned as the bare implementation, without
       // any WrappedExternalObject or external-object wrapper.
       return valImpl;
    }

    // if the source value is an advisor primitive type and the dest
    // is a java primitive type then convert it
    if (NdAdvisorPrimitiveJavaTypeDescriptor.isAdvisorPrimitiveType(valClass) &&
        toDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor &&
        !toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) &&
        NdBaseObject.isAssignableFrom(javaClass, valClass))
    {
       // Only reached when the target's Java class accepts the value's class, for example when
       // both are the same class. The target must also be a primitive descriptor other than void.
       newVal = toAdvisorValue(classMapper, toDescriptor, value, valImpl);
       return newVal;
    }

    // if the destination java class is java.lang.String then just use the toString method
    if (toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
    {
       // Any value that reaches this point, collections included, converts to String through its
       // implementation's toString.
       newVal = valImpl.toString();
       return newVal;
    }

    // Date target: a timestamp yields its date part and a String is parsed by the environment's
    // calendar. Anything else is handed to javaValueToAdvisorValue.
    if (toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE))
    {
      if (valImpl instanceof NdTimestamp)
      {
        return ((NdTimestamp)valImpl).getDate();
      }
      if (valImpl instanceof String)
      {
        try
        {
          return classMapper.getEnvironment().getCalendar().date((String)valImpl);
        }
        catch(ParseException ex)
        {
           throw createConversionError(value.toString(),
                   TypeDescriptionFormatter.describeType(toDescriptor), ex);
        }
      }
      else
      {
        return toAdvisorValue(classMapper, toDescriptor, value, valImpl);
      }
    }

    // Time target, following the same pattern as the date case: the time part of a timestamp,
    // calendar parsing for a String, and javaValueToAdvisorValue otherwise.
    if (toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME))
    {
      if (valImpl instanceof NdTimestamp)
      {
        return ((NdTimestamp)valImpl).getTime();
      }
      if (valImpl instanceof String)
      {
        try
        {
           return classMapper.getEnvironment().getCalendar().time((String)valImpl);
        }
        catch(ParseException ex)
        {
           throw createConversionError(value.toString(),
                   TypeDescriptionFormatter.describeType(toDescriptor), ex);
        }
      }
      else
      {
        return toAdvisorValue(classMapper, toDescriptor, value, valImpl);
      }
    }

    // Timestamp target: a String is parsed by the calendar and an NdDate is widened through the
    // calendar from its Java date. Other values, NdTime included, go to javaValueToAdvisorValue.
    if (toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP))
    {
      if (valImpl instanceof String)
      {
        try
        {
           return classMapper.getEnvironment().getCalendar().timestamp((String)valImpl);
        }
        catch(ParseException ex)
        {
           throw createConversionError(value.toString(),
                   TypeDescriptionFormatter.describeType(toDescriptor), ex);
        }
      }
      if (valImpl instanceof NdDate)
      {
         return classMapper.getEnvironment().getCalendar().
                               timestamp(((NdDate)valImpl).getJavaDate());
      }
      else
      {
        return toAdvisorValue(classMapper, toDescriptor, value, valImpl);
      }
    }

    // A java.util.Date implementation aimed at java.sql.Timestamp is rebuilt from its millisecond
    // count, so a Date whose getTime() is 1000 becomes new Timestamp(1000). Because Timestamp
    // extends Date, Timestamp values also match and are copied.
    if (javaClass.equals(timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp")))
        && valImpl instanceof Date)
    {
      return toAdvisorValue(classMapper, toDescriptor, value, new Timestamp(((Date)valImpl).getTime()));
    }

    // Money target: a String is parsed by the environment's currency manager, and a parse failure
    // is reported with the original value. Non-string values go to javaValueToAdvisorValue.
    if (toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY))
    {
      if (valImpl instanceof String)
      {
        try
        {
          return classMapper.getEnvironment().getCurrencyManager().parse((String)valImpl);
        }
        catch(ParseException ex)
        {
           throw createConversionError(value.toString(),
                   TypeDescriptionFormatter.describeType(toDescriptor), ex);
        }
      }
      else
        return toAdvisorValue(classMapper, toDescriptor, value, valImpl);
    }

    if (valImpl instanceof String &&
        toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL))
    {
      try
      {
        // Double.valueOf trims surrounding whitespace and accepts exponents, so " 1e3" gives
        // 1000.0, while "abc" becomes a conversion error.
        return Double.valueOf((String) valImpl);
      }
      catch (NumberFormatException ex)
      {
        throw createConversionError(value.toString(),
            TypeDescriptionFormatter.describeType(toDescriptor), ex);
      }
    }

    if (valImpl instanceof String &&
        toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER))
    {
      try
      {
        // Long.valueOf accepts only an optionally signed decimal integer, so "42" gives 42 but
        // "4.2" and " 42" become conversion errors.
        return Long.valueOf((String) valImpl);
      }
      catch (NumberFormatException ex)
      {
        throw createConversionError(value.toString(),
            TypeDescriptionFormatter.describeType(toDescriptor), ex);
      }
    }

    if (valImpl instanceof String &&
        toDescriptor.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN))
    {
      try
      {
        // Parsing a String into a boolean is left entirely to javaValueToAdvisorValue.
        return toAdvisorValue(classMapper, toDescriptor, value, valImpl);
      }
      catch (NumberFormatException ex)
      {
        throw createConversionError(value.toString(),
            TypeDescriptionFormatter.describeType(toDescriptor), ex);
      }
    }

    // Every path in this block either returns or throws at the end of the block, so collection
    // targets never reach the generic checks or newInstance below.
    if (toDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      NdAdvisorExternalJavaCollectionTypeDescriptor toCollDescriptor;
      Class  toCollClass;

      toCollDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)toDescriptor;
      toCollClass = toCollDescriptor.getCollectionClass();
      // The value already implements the target collection class. It is returned as is, but only
      // when its external class reports toDescriptor as its implementation type; otherwise it is
      // rejected even though the class matches.
      if (extImpl != null && NdBaseObject.isAssignableFrom(toCollClass, extImpl.getClass()))
      {
        NdExternalClass impExternalType = ((NdAdvisorExternalObject)value).getExternalClass();
        impExternalType.getImplementationClass();
        if (!toDescriptor.equals(impExternalType.getImplementationClass()))
        {
           throw createConversionError(value.toString(),
                   TypeDescriptionFormatter.describeType(toDescriptor));
        }
        return value;
      }
      else if (toCollClass.equals(modifiableIndexedCollectionClass != null ? modifiableIndexedCollectionClass : (modifiableIndexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdModifiableIndexedCollection"))))
      {
        if (valImpl instanceof Vector)
        {
          NdExternalTypeDescriptor containedDesc;
          containedDesc = (NdExternalTypeDescriptor)toCollDescriptor.getContainedTypeDescriptor();
          return toAdvisorValue(classMapper, toDescriptor, value, new NdModifiableIndexedCollection(containedDesc, (Vector)valImpl));
        }
        else if (extImpl instanceof NdIndexedCollection)
        {
          NdExternalTypeDescriptor containedDesc;
          containedDesc = (NdExternalTypeDescriptor)toCollDescriptor.getContainedTypeDescriptor();
          if (containedDesc.equals(((NdCollection)extImpl).getContainedType()))
          {
            Object nativeColl = ((NdCollection)extImpl).getNativeCollection();
            if (nativeColl instanceof NdJavaIndexedCollection)
            {
              return toAdvisorValue(classMapper, toDescriptor, value, new NdModifiableIndexedCollection(containedDesc,
                                                                    ((NdJavaIndexedCollection)nativeColl).getJavaVector(null)));
            }
          }
        }
      }
      else if (toCollClass.equals(indexedCollectionClass != null ? indexedCollectionClass : (indexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdIndexedCollection")))
         && extImpl instanceof NdModifiableIndexedCollection)
      {
        NdExternalTypeDescriptor containedDesc;
        containedDesc = (NdExternalTypeDescriptor)toCollDescriptor.getContainedTypeDescriptor();
        if (containedDesc.equals(((NdCollection)extImpl).getContainedType()))
        {
          Object nativeColl = ((NdCollection)extImpl).getNativeCollection();
          if (nativeColl instanceof NdJavaIndexedCollection &&
              containedDesc instanceof NdExternalJavaType)
          {
            Class arrayItemClass = ((NdExternalJavaType)containedDesc).getJavaClass();
            // Wrapper item classes are swapped for primitive types so the array is built as a
            // primitive array: a contained type of Double gives double[], Long gives long[], and
            // Boolean gives boolean[]. Any other class is used as is.
            if (arrayItemClass.equals(doubleClass != null ? doubleClass :
                                      (doubleClass = loadClass("java.lang.Double"))))
            {
              arrayItemClass = Double.TYPE;
            }
            else if (arrayItemClass.equals(longClass != null ? longClass :
                                        (longClass = loadClass("java.lang.Long"))))
            {
              arrayItemClass = Long.TYPE;
            }
            else if (arrayItemClass.equals(booleanClass != null ? booleanClass :
                                        (booleanClass = loadClass("java.lang.Boolean"))))
            {
              arrayItemClass = Boolean.TYPE;
            }
            return toAdvisorValue(classMapper, toDescriptor, value,
                                            new NdIndexedCollection(containedDesc,
                                                           ((NdJavaIndexedCollection)nativeColl).getJavaArray(arrayItemClass)));
          }
        }
      }
      else if (toCollClass.equals(keyedCollectionClass != null ?  keyedCollectionClass: (keyedCollectionClass = loadClass("COM.zenvenix.objects.java.NdKeyedCollection")))
               && valImpl instanceof Hashtable)
      {
        NdExternalTypeDescriptor containedTypeDescriptor = toCollDescriptor.getContainedTypeDescriptor();
        NdExternalTypeDescriptor keyTypeDescriptor = toCollDescriptor.getKeyTypeDescriptor();
        return toAdvisorValue(classMapper, toDescriptor, value, new NdKeyedCollection(containedTypeDescriptor,
                keyTypeDescriptor, (Hashtable)valImpl));
      }
      // Reached when no collection case matched, including the partly matched cases above whose
      // inner tests failed.
      throw createConversionError(value.toString(),
                                  TypeDescriptionFormatter.describeType(toDescriptor));
    }

    // The implementation is already an instance of the target class, so the original value is
    // returned with its wrapper kept. For example, a String implementation asked for as
    // CharSequence.
    if (extImpl != null && NdBaseObject.isAssignableFrom(javaClass, extImpl.getClass()))
    {
      return value;
    }

    // A collection source aimed at a non-collection target can only become a Vector (from a
    // modifiable indexed collection) or a Hashtable (from a keyed collection); any other pairing
    // throws here instead of trying newInstance.
    if (extImpl instanceof NdCollection)
    {
      Object nativeColl = ((NdCollection)extImpl).getNativeCollection();
      if (extImpl instanceof NdModifiableIndexedCollection)
      {
        if (javaClass.equals(vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector")))
            && (nativeColl instanceof NdJavaIndexedCollection))
        {
          return toAdvisorValue(classMapper, toDescriptor, value,
              ((NdJavaIndexedCollection)nativeColl).getJavaVector(null));
        }
      }
      else if ((extImpl instanceof NdKeyedCollection)
          && javaClass.equals(hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable"))) &&
          nativeColl instanceof NdNativeKeyedCollectionBase)
      {
        return toAdvisorValue(classMapper, toDescriptor, value,
            ((NdNativeKeyedCollectionBase)nativeColl).getJavaHashtable());
      }
      throw createConversionError(value.toString(),
                                  TypeDescriptionFormatter.describeType(toDescriptor));
    }

    // Engine date, time, timestamp and money values convert in two stages: first to the target's
    // Java class, then back into the engine form for the same descriptor.
    if (valImpl instanceof NdDate || valImpl instanceof NdTime ||
        valImpl instanceof NdTimestamp || valImpl instanceof NdMoneyAmount)
    {
      return toAdvisorValue(classMapper, toDescriptor, value, toJavaValue(toDescriptor, value, valImpl));
    }

    // The fallback needs a Java-backed external class, because only that kind can be searched for
    // "newInstance".
    if (!(extClass instanceof NdAdvisorExternalJavaClass))
    {
      throw createConversionError(value.toString(),
                                  extClass.getName());
    }

    // The overload is chosen by valClass, which for an unwrapped indexed collection is the array
    // class.
    AdvisorJavaMethodBase meth = lookupNewInstanceMethod(classMapper,
                  (NdAdvisorExternalJavaClass)extClass, valClass);

    if (meth == null)
    {
      throw createConversionError(value.toString(),
                                  extClass.getName());
    }

    // The argument passed is the original value, not the unwrapped valImpl that was used to choose
    // the overload.
    Object[] args = new Object[]{value};
    Object rtn = null;
    try
    {
      rtn = meth.invoke(classMapper, null, args);
    }
    catch (Exception e)
    {
      // Invocation failures name the external class rather than describing the target descriptor.
      throw new BaseWrappedException(NdStrings.formatWithTwoArgs("ConvertToErr", value.toString(),
                                                                    extClass.getName()), e);
    }

    return rtn;
  }

  /**
   * Decides from the two descriptors alone, without any value, whether a conversion needs no
   * explicit cast. Internal types are never valid targets, while an internal source is judged as
   * the implementation type of its mapped external class.
   */
  public boolean isImplicitConversion(NdExternalClassMapper classMapper,
                                      NdExternalTypeConversionDescriptor desc)
  {
    NdExternalTypeDescriptor fromDesc, toDesc;

    fromDesc = desc.getSourceType();
    toDesc = desc.getDestinationType();


    if (toDesc instanceof NdAdvisorInternalTypeDescriptor)
    {
      return false;
    }

    // An internal source type with no mapped external class cannot be converted, so the answer is
    // false.
    if (fromDesc instanceof NdAdvisorInternalTypeDescriptor)
    {
      NdExternalClass extClass = NdAdvisorJavaTypes.
                                  getExternalClassForInternalType(classMapper,
                          (NdAdvisorInternalTypeDescriptor)fromDesc);
      if (extClass == null)
        return false;
      fromDesc = extClass.getImplementationClass();
    }

    // From here on both descriptors must carry Java classes, because the class comparisons below
    // depend on them.
    if (!(fromDesc instanceof NdExternalJavaType) ||
        !(toDesc instanceof NdExternalJavaType))
    {
       return false;
    }

    Class toClass2 = ((NdExternalJavaType)toDesc).getJavaClass();
    Class fromClass2 = ((NdExternalJavaType)fromDesc).getJavaClass();

    // The tests form one else-if chain, so only the first branch whose outer test matches is
    // examined. For example, a DESC_DATE target from a java.sql.Time source enters this branch,
    // fails the inner test, and skips every later branch, giving false.
    if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE))
    {
      if ( fromClass2.equals(utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date"))) ||
           fromClass2.equals(sqlDateClass != null ? sqlDateClass : (sqlDateClass = loadClass("java.sql.Date"))))
      {
        return true;
      }
    }
    else if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE))
    {
      // An engine date converts implicitly to the descriptor for java.util.Date or to
      // java.sql.Date.
      if (toDesc.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_JAVA_DATE))
      {
        return true;
      }
      else if (toClass2.equals(sqlDateClass != null ? sqlDateClass : (sqlDateClass = loadClass("java.sql.Date"))))
      {
        return true;
      }
    }

    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME))
    {
      // Time pairs with java.sql.Time, in both directions.
      if (fromClass2.equals(sqlTimeClass != null ? sqlTimeClass : (sqlTimeClass = loadClass("java.sql.Time"))))
      {
         return true;
      }
    }
    else if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME))
    {
      if (toClass2.equals(sqlTimeClass != null ? sqlTimeClass : (sqlTimeClass = loadClass("java.sql.Time"))))
      {
         return true;
      }

    }
    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP))
    {
      // Timestamp targets accept java.util.Date and java.sql.Timestamp sources. The reverse branch
      // allows java.util.Date and java.sql.Timestamp targets.
      if (fromClass2.equals(utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date"))) ||
          fromClass2.equals(timestampClass != null ? timestampClass :(timestampClass =  loadClass("java.sql.Timestamp"))))
      {
        return true;
      }
    }
    else if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP))
    {
      if (toDesc.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_JAVA_DATE))
      {
        return true;
      }
      else if (toClass2.equals(timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp"))))
      {
        return true;
      }

    }

    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY))
    {
      // Money and BigDecimal convert implicitly in both directions.
      if (fromClass2.equals(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal"))))
      {
        return true;
      }
    }
    else if (toClass2.equals(bigDecimalClass != null ? bigDecimalClass : (bigDecimalClass = loadClass("java.math.BigDecimal"))))
    {
      if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY))
      {
        return true;
      }
    }

    else if (fromDesc instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      NdAdvisorExternalJavaCollectionTypeDescriptor fromCollDescriptor;
      Class  fromCollClass;

      fromCollDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)fromDesc;
      fromCollClass = fromCollDescriptor.getCollectionClass();
      // A collection source converts implicitly to any class its collection class is assignable
      // to, such as a superclass or interface.
      if (NdBaseObject.isAssignableFrom(toClass2, fromCollClass))
      {
        return true;
      }

    }
    else if ((toDesc instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) &&
             NdBaseObject.isAssignableFrom(((NdAdvisorExternalJavaCollectionTypeDescriptor)toDesc).
                                                         getCollectionClass(),
                                           fromClass2))
    {
       return true;
    }
    return false;
  }

  /**
   * Accepts everything isImplicitConversion accepts, and adds the explicit pairs below. Any pair
   * not claimed by the explicit branches still gets the newInstance lookup at the end.
   */
  public boolean isExplicitConversion(NdExternalClassMapper classMapper,
                                      NdExternalTypeConversionDescriptor desc)
  {
    if (isImplicitConversion(classMapper, desc))
    {
      return true;
    }
    NdExternalTypeDescriptor fromDesc, toDesc;

    fromDesc = desc.getSourceType();
    toDesc = desc.getDestinationType();


    if (toDesc instanceof NdAdvisorInternalTypeDescriptor)
    {
      return false;
    }
    // Internal source types are resolved the same way as in isImplicitConversion.
    if (fromDesc instanceof NdAdvisorInternalTypeDescriptor)
    {
      NdExternalClass extClass = NdAdvisorJavaTypes.
                                  getExternalClassForInternalType(classMapper,
                          (NdAdvisorInternalTypeDescriptor)fromDesc);
      if (extClass == null)
        return false;
      fromDesc = extClass.getImplementationClass();
    }


    if (!(fromDesc instanceof NdExternalJavaType) ||
        !(toDesc instanceof NdExternalJavaType))
    {
       return false;
    }

    // Every Java-typed source can be converted explicitly to String, matching the toString branch
    // in convertTo.
    if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
    {
      return true;
    }

    Class toClass = ((NdExternalJavaType)toDesc).getJavaClass();
    Class fromClass = ((NdExternalJavaType)fromDesc).getJavaClass();

    // Boxing to and from Object is allowed for every primitive descriptor except void.
    if (toDesc.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT) &&
        fromDesc instanceof NdAdvisorPrimitiveJavaTypeDescriptor &&
        !fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID))
    {
      return true;
    }
    else if (fromDesc.equals(NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT) &&
        toDesc instanceof NdAdvisorPrimitiveJavaTypeDescriptor &&
        !toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID))
    {
      return true;
    }
    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE))
    {
      // Date targets accept engine timestamps, java.sql.Timestamp and strings, matching the
      // timestamp and calendar-parsing cases of convertTo.
      if ( fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP) ||
           fromClass.equals(timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp"))) ||
           (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING)))
      {
        return true;
      }

    }

    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME))
    {
      // Time targets accept the same sources as date targets, and java.util.Date as well.
      if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP) ||
          fromClass.equals(timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp"))) ||
          fromClass.equals(utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date"))) ||
          fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
      {
         return true;
      }
    }
    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP))
    {
      // Timestamp targets accept engine dates and strings.
      if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE) ||
          fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
      {
        return true;
      }

    }
    else if (toClass.equals(timestampClass != null ? timestampClass : (timestampClass = loadClass("java.sql.Timestamp"))))
    {
      // java.sql.Timestamp targets accept engine dates and java.util.Date, which matches the
      // rebuild from milliseconds in convertTo.
      if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE) ||
          fromClass.equals(utilDateClass != null ? utilDateClass : (utilDateClass = loadClass("java.util.Date"))))
      {
        return true;
      }
    }

    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY))
    {
      // Money can be produced from integers, reals, BigInteger and strings.
      if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER) ||
          fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL) ||
          fromClass.equals(bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = loadClass("java.math.BigInteger"))) ||
          fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
      {
        return true;
      }
    }
    else if ((toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER) ||
              toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL) ||
              toClass.equals(bigIntegerClass != null ? bigIntegerClass : (bigIntegerClass = loadClass("java.math.BigInteger")))) &&
             fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY))
    {
      return true;
    }
    else if (toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER) ||
             toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL) ||
             toDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN))
    {
      // Strings convert explicitly to integer, real or boolean, matching the parsing branches in
      // convertTo.
      if (fromDesc.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
      {
         return true;
      }
    }
    else if (toDesc instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      NdAdvisorExternalJavaCollectionTypeDescriptor toCollDescriptor;
      Class  toCollClass;

      toCollDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)toDesc;
      toCollClass = toCollDescriptor.getCollectionClass();
      // Collection-target rules mirror the collection branch of convertTo. A Vector or a read-only
      // indexed collection with the same contained type can become a modifiable indexed
      // collection.
      if (toCollClass.equals(modifiableIndexedCollectionClass != null ? modifiableIndexedCollectionClass : (modifiableIndexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdModifiableIndexedCollection"))))
      {
        if (NdBaseObject.isAssignableFrom(vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector")), fromClass))
        {
          return true;
        }
        else if (fromDesc instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
        {
          NdAdvisorExternalJavaCollectionTypeDescriptor fromCollDescriptor;
          fromCollDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)fromDesc;
          if (fromCollDescriptor.getCollectionClass().equals(indexedCollectionClass != null ? indexedCollectionClass : (indexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdIndexedCollection"))) &&
              toCollDescriptor.getContainedTypeDescriptor().equals(fromCollDescriptor.getContainedTypeDescriptor()))
          {
               return true;
          }
        }
      }
      else if (toCollClass.equals(indexedCollectionClass != null ? indexedCollectionClass : (indexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdIndexedCollection"))))
      {
        // Read-only indexed targets accept only modifiable indexed collections with the same
        // contained type.
        if (fromDesc instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
        {
          NdAdvisorExternalJavaCollectionTypeDescriptor fromCollDescriptor;
          fromCollDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)fromDesc;
          if (fromCollDescriptor.getCollectionClass().equals(modifiableIndexedCollectionClass != null ? modifiableIndexedCollectionClass : (modifiableIndexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdModifiableIndexedCollection"))) &&
              toCollDescriptor.getContainedTypeDescriptor().equals(fromCollDescriptor.getContainedTypeDescriptor()))
          {
            return true;
          }
        }
      }
      else if (toCollClass.equals(keyedCollectionClass != null ? keyedCollectionClass : (keyedCollectionClass = loadClass("COM.zenvenix.objects.java.NdKeyedCollection"))) &&
               NdBaseObject.isAssignableFrom(hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")), fromClass))
      {
        return true;
      }
    }
    else if (fromDesc instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      NdAdvisorExternalJavaCollectionTypeDescriptor fromCollDescriptor;
      Class  fromCollClass;

      fromCollDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)fromDesc;
      fromCollClass = fromCollDescriptor.getCollectionClass();
      // Modifiable indexed sources can become a Vector and keyed sources a Hashtable, mirroring
      // the collection-to-Java branch of convertTo.
      if (fromCollClass.equals(modifiableIndexedCollectionClass != null ? modifiableIndexedCollectionClass :   (modifiableIndexedCollectionClass = loadClass("COM.zenvenix.objects.java.NdModifiableIndexedCollection"))))
      {
        if (toClass.equals(vectorClass != null ? vectorClass : (vectorClass = loadClass("java.util.Vector"))))
        {
          return true;
        }
      }
      else if (fromCollClass.equals(keyedCollectionClass != null ? keyedCollectionClass : (keyedCollectionClass = loadClass("COM.zenvenix.objects.java.NdKeyedCollection"))) &&
               toClass.equals(hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable"))))
      {
        return true;
      }
    }
    // Branches that matched without returning fall through to here, so a pair is still allowed
    // when the target's external class has a one-argument newInstance that takes the source class.
    NdExternalClass classForMethod;
    classForMethod = classMapper.getExternalClassForImplementation(toDesc);
    if (!(classForMethod instanceof NdAdvisorExternalJavaClass))
    {
       return false;
    }
    // The lookup uses the source descriptor's class, whereas convertTo uses the runtime class of
    // the value.
    if (lookupNewInstanceMethod(classMapper,
                  (NdAdvisorExternalJavaClass)classForMethod, fromClass) != null)
    {
       return true;
    }
    return false;
  }

  public NdExternalTypeConversionDescriptor[] getSupportedConversions()
  {
    // No fixed list is published here; callers get null and must rely on the two predicate
    // methods.
    return null;
  }




  /**
   * Resolves a class by name. A missing class is rethrown as NoClassDefFoundError, an unchecked
   * Error, so the inline cache expressions need no try block.
   */
  static Class loadClass(String classname)
  {
    Class cls;
    try
    {
      cls =  Class.forName(classname);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return cls;
  }

  /**
   * Lazily filled caches. Each use site reads the field with `field != null ? field : (field =
   * loadClass(name))`, so a class is loaded on its first use and read from the field afterwards.
   */
  static Class timestampClass, modifiableIndexedCollectionClass;
  static Class indexedCollectionClass, doubleClass, longClass;
  static Class booleanClass, keyedCollectionClass, vectorClass;
  static Class hashtableClass, utilDateClass, sqlDateClass;
  static Class sqlTimeClass, bigDecimalClass, bigIntegerClass;
}
