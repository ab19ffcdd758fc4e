package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.util.NdBaseObject;

import java.util.Hashtable;

/**
 * A type descriptor for a Neuron Data Advisor primitive type expressed
 * in terms of a Java class used to implement the type.
 */
public class NdAdvisorPrimitiveJavaTypeDescriptor
        extends NdExternalTypeDescriptor
        implements NdExternalJavaType, NdAdvisorExternalPrimitiveType {
    /**
     * Each name and class pair below is assigned once in the static initializer and used to build
     * the descriptor that follows it.
     */
    private static final String booleanTypeName;
    private static final Class booleanClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_BOOLEAN;
  private static final String integerTypeName;
  private static final Class longClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_INTEGER;
  private static final String realTypeName;
  private static final Class doubleClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_REAL;
  private static final String stringTypeName;
  private static final Class stringClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_STRING;
  private static final String dateTypeName;
  private static final Class dateClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_DATE;
  private static final String timeTypeName;
  private static final Class timeClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_TIME;
  private static final String timestampTypeName;
  private static final Class timestampClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_TIMESTAMP;
  private static final String durationTypeName;
  private static final Class durationClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_DURATION;
  private static final String moneyTypeName;
  private static final Class moneyClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_MONEY;
  private static final String specialTypeName;
  private static final Class specialClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_SPECIAL;
  private static final String missingValueTypeName;
  private static final Class missingValueClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_MISSING_VALUE;
  private static final String typeTypeName;
  private static final Class typeClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_TYPE;
  private static final String voidTypeName;
  private static final Class voidClass;
  public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_VOID;
  /**
   * The class table also maps primitive classes and narrower wrappers onto a wider type, so
   * several keys can share one descriptor. The name table holds exactly one entry per type name.
   */
  private static final Hashtable descriptorsByClass;
  private static final Hashtable descriptorsByName;
  /**
   * These start as null and are filled the first time their expression runs in the static
   * initializer or the constructor.
   */
  static Class booleanClassCache;
  static Class longClassCache;
  static Class doubleClassCache;
  static Class stringClassCache;
  static Class dateClassCache;
  static Class timeClassCache;
  static Class timestampClassCache;
  static Class durationClassCache;
  static Class moneyClassCache;
  static Class specialClassCache;
  static Class typeClassCache;
  static Class voidClassCache;
  static Class integerClassCache;
  static Class shortClassCache;
  static Class byteClassCache;
  static Class floatClassCache;
  static Class characterClassCache;
  static Class externalJavaClassProviderClassCache;

  static {
    // Create the primitive type table.
    descriptorsByClass = new Hashtable(24);
    descriptorsByName = new Hashtable(24);
    // Initialize the type descriptor for booleans.
    booleanTypeName = "boolean";
    // classForName turns a missing class into NoClassDefFoundError, so one absent implementation
    // class makes initialization of this whole class fail.
    booleanClass = booleanClassCache != null
        ? booleanClassCache
        : (booleanClassCache = classForName("java.lang.Boolean"));
    DESC_BOOLEAN = new NdAdvisorPrimitiveJavaTypeDescriptor(booleanClass,
                                                            booleanTypeName);
    descriptorsByClass.put(DESC_BOOLEAN.getJavaClass(), DESC_BOOLEAN);
    // The primitive boolean class resolves to the same descriptor as Boolean.
    descriptorsByClass.put(Boolean.TYPE, DESC_BOOLEAN);
    descriptorsByName.put(booleanTypeName, DESC_BOOLEAN);
    // Initialize the type descriptor for integers.
    integerTypeName = "integer";
    longClass = longClassCache != null
        ? longClassCache
        : (longClassCache = classForName("java.lang.Long"));
    DESC_INTEGER = new NdAdvisorPrimitiveJavaTypeDescriptor(longClass,
                                                            integerTypeName);
    descriptorsByClass.put(DESC_INTEGER.getJavaClass(), DESC_INTEGER);
    // Every Java integral type maps to "integer", whose implementing class is Long. getJavaClass
    // on the result therefore returns Long even when the key was int, short or byte.
    descriptorsByClass.put(Long.TYPE, DESC_INTEGER);
    descriptorsByClass.put(Integer.TYPE, DESC_INTEGER);
    descriptorsByClass.put(Short.TYPE, DESC_INTEGER);
    descriptorsByClass.put(Byte.TYPE, DESC_INTEGER);
    descriptorsByClass.put(integerClassCache != null
                           ? integerClassCache
                           : (integerClassCache =
                              classForName("java.lang.Integer")), DESC_INTEGER);
    descriptorsByClass.put(shortClassCache != null
                           ? shortClassCache
                           : (shortClassCache = classForName("java.lang.Short")),
                           DESC_INTEGER);
    descriptorsByClass.put(byteClassCache != null
                           ? byteClassCache
                           : (byteClassCache = classForName("java.lang.Byte")),
                           DESC_INTEGER);
    descriptorsByName.put(integerTypeName, DESC_INTEGER);
    // Initialize the type descriptor for reals.
    realTypeName = "real";
    doubleClass = doubleClassCache != null
        ? doubleClassCache
        : (doubleClassCache = classForName("java.lang.Double"));
    DESC_REAL = new NdAdvisorPrimitiveJavaTypeDescriptor(doubleClass,
                                                         realTypeName);
    descriptorsByClass.put(DESC_REAL.getJavaClass(), DESC_REAL);
    descriptorsByClass.put(Double.TYPE, DESC_REAL);
    // float and Float widen to "real", which is implemented by Double.
    descriptorsByClass.put(Float.TYPE, DESC_REAL);
    descriptorsByClass.put(floatClassCache != null
                           ? floatClassCache
                           : (floatClassCache = classForName("java.lang.Float")),
                           DESC_REAL);
    descriptorsByName.put(realTypeName, DESC_REAL);
    // Initialize the type descriptor for strings.
    stringTypeName = "string";
    stringClass = stringClassCache != null
        ? stringClassCache
        : (stringClassCache = classForName("java.lang.String"));
    DESC_STRING = new NdAdvisorPrimitiveJavaTypeDescriptor(stringClass,
                                                           stringTypeName);
    descriptorsByClass.put(DESC_STRING.getJavaClass(), DESC_STRING);
    // char and Character are treated as the "string" type.
    descriptorsByClass.put(Character.TYPE, DESC_STRING);
    descriptorsByClass.put(characterClassCache != null
                           ? characterClassCache
                           : (characterClassCache =
                              classForName("java.lang.Character")), DESC_STRING);
    descriptorsByName.put(stringTypeName, DESC_STRING);
    // Initialize the type descriptor for dates.
    dateTypeName = "date";
    dateClass = dateClassCache != null
        ? dateClassCache
        : (dateClassCache = classForName("COM.zenvenix.objects.java.NdDate"));
    DESC_DATE = new NdAdvisorPrimitiveJavaTypeDescriptor(dateClass,
                                                         dateTypeName);
    descriptorsByClass.put(DESC_DATE.getJavaClass(), DESC_DATE);
    descriptorsByName.put(dateTypeName, DESC_DATE);
    // Initialize the type descriptor for times.
    timeTypeName = "time";
    timeClass = timeClassCache != null
        ? timeClassCache
        : (timeClassCache = classForName("COM.zenvenix.objects.java.NdTime"));
    DESC_TIME = new NdAdvisorPrimitiveJavaTypeDescriptor(timeClass,
                                                         timeTypeName);
    descriptorsByClass.put(DESC_TIME.getJavaClass(), DESC_TIME);
    descriptorsByName.put(timeTypeName, DESC_TIME);
    // Initialize the type descriptor for timestamps.
    timestampTypeName = "timestamp";
    timestampClass = timestampClassCache != null
        ? timestampClassCache
        : (timestampClassCache =
           classForName("COM.zenvenix.objects.java.NdTimestamp"));
    DESC_TIMESTAMP = new NdAdvisorPrimitiveJavaTypeDescriptor(timestampClass,
                                                              timestampTypeName);
    descriptorsByClass.put(DESC_TIMESTAMP.getJavaClass(), DESC_TIMESTAMP);
    descriptorsByName.put(timestampTypeName, DESC_TIMESTAMP);
    // Initialize the type descriptor for durations.
    durationTypeName = "duration";
    durationClass = durationClassCache != null
        ? durationClassCache
        : (durationClassCache =
           classForName("COM.zenvenix.objects.java.NdDuration"));
    DESC_DURATION = new NdAdvisorPrimitiveJavaTypeDescriptor(durationClass,
                                                             durationTypeName);
    descriptorsByClass.put(DESC_DURATION.getJavaClass(), DESC_DURATION);
    descriptorsByName.put(durationTypeName, DESC_DURATION);
    // Initialize the type descriptor for money amounts.
    moneyTypeName = "money";
    moneyClass = moneyClassCache != null
        ? moneyClassCache
        : (moneyClassCache =
           classForName("COM.zenvenix.objects.java.NdMoneyAmount"));
    DESC_MONEY = new NdAdvisorPrimitiveJavaTypeDescriptor(moneyClass,
                                                          moneyTypeName);
    descriptorsByClass.put(DESC_MONEY.getJavaClass(), DESC_MONEY);
    descriptorsByName.put(moneyTypeName, DESC_MONEY);
    // Initialize the type descriptor for special values.
    specialTypeName = "special";
    specialClass = specialClassCache != null
        ? specialClassCache
        : (specialClassCache =
           classForName("COM.zenvenix.engines.rules.NdValueException"));
    DESC_SPECIAL = new NdAdvisorPrimitiveJavaTypeDescriptor(specialClass,
                                                            specialTypeName);
    descriptorsByClass.put(DESC_SPECIAL.getJavaClass(), DESC_SPECIAL);
    descriptorsByName.put(specialTypeName, DESC_SPECIAL);
    // Initialize the type descriptor for missing values.
    missingValueClass = NdValueException.MISSING_VALUE.getClass();
    missingValueTypeName = NdValueException.MISSING_VALUE.getName();
    DESC_MISSING_VALUE = new NdAdvisorPrimitiveJavaTypeDescriptor(
      missingValueClass, missingValueTypeName);
    descriptorsByClass.put(DESC_MISSING_VALUE.getJavaClass(),
                           DESC_MISSING_VALUE);
    descriptorsByName.put(missingValueTypeName, DESC_MISSING_VALUE);
    // Initialize the type descriptor for types.
    typeTypeName = "type";
    typeClass = typeClassCache != null
        ? typeClassCache
        : (typeClassCache =
            classForName("COM.zenvenix.engines.rules.NdType"));
    DESC_TYPE = new NdAdvisorPrimitiveJavaTypeDescriptor(typeClass,
                                                         typeTypeName);
    descriptorsByClass.put(DESC_TYPE.getJavaClass(), DESC_TYPE);
    descriptorsByName.put(typeTypeName, DESC_TYPE);
    // Initialize the type descriptor for void.
    voidTypeName = "void";
    voidClass = voidClassCache != null
        ? voidClassCache
        : (voidClassCache =
            classForName("java.lang.Void"));
    DESC_VOID = new NdAdvisorPrimitiveJavaTypeDescriptor(voidClass, voidTypeName);
    descriptorsByClass.put(DESC_VOID.getJavaClass(), DESC_VOID);
    // Void.TYPE is mapped so that void-returning methods resolve to "void" as well.
    descriptorsByClass.put(Void.TYPE, DESC_VOID);
    descriptorsByName.put(voidTypeName, DESC_VOID);
  }

  /**
   * Set once by the constructor and never changed afterwards.
   */
  private String typeName;

  /**
   * Construct a new type descriptor for a primitive type implemented using
   * the specified Java class and having the specified type name.
   *
   * @param javaClass the Java class that implements the primitive type.
   * @param typeName the name of the primitive type.
   */
  private NdAdvisorPrimitiveJavaTypeDescriptor(Class javaClass,
                                               String typeName) {
    // All descriptors share the same provider class. The Java class is stored as the native type
    // descriptor, which getJavaClass reads back.
    super(externalJavaClassProviderClassCache != null
          ? externalJavaClassProviderClassCache
          : (externalJavaClassProviderClassCache =
              classForName("COM.zenvenix.objects.java.NdExternalJavaClassProvider")),
          javaClass);
    this.typeName = typeName;
  }

  /**
   * Return the type descriptor for the Neuron Data Advisor-specific primitive
   * type implemented by the specified Java class.  An
   * {@link IllegalArgumentException} is raised if no known Neuron Data
   * Advisor-specific primitive type is implemented by the specified Java
   * class.
   *
   * @param javaClass the Java class that implements a Neuron Data
   *        Advisor-specific primitive type.
   * @return the type descriptor for the type.
   * @exception IllegalArgumentException if the specified Java class does not
   *            implement a known Neuron Data Advisor primitive type.
   */
  public static
  NdAdvisorPrimitiveJavaTypeDescriptor getAdvisorPrimitiveTypeDescriptor(Class javaClass) {
    NdAdvisorPrimitiveJavaTypeDescriptor descriptor;

    // The assignability tests run before the exact lookup, so subclasses of the missing-value and
    // special classes also resolve. Missing value is tested first, so it wins for a class that
    // matches both.
    if (NdBaseObject.isAssignableFrom(missingValueClass, javaClass)) {
      descriptor =
        (NdAdvisorPrimitiveJavaTypeDescriptor) descriptorsByClass.get(missingValueClass);
    } else if (NdBaseObject.isAssignableFrom(specialClass, javaClass)) {
      descriptor =
        (NdAdvisorPrimitiveJavaTypeDescriptor) descriptorsByClass.get(specialClass);
    } else {
      // All other types match only by exact class, so a subclass of, for example, NdDate is not
      // found and triggers the exception below.
      descriptor =
        (NdAdvisorPrimitiveJavaTypeDescriptor) descriptorsByClass.get(javaClass);
    }
    // An unknown class raises an exception here, whereas the lookup by name returns null.
    if (descriptor == null) {
      throw new IllegalArgumentException(NdStrings.getFormatted("IsNotAdvisorPrimitiveType",
                                                                javaClass.getName()));
    }
    return descriptor;
  }

  /**
   * Return the type descriptor for the Neuron Data Advisor-specific primitive
   * type having the specified type name.  This method returns <code>null</code>
   * if no Neuron Data Advisor-provided primitive type has the specified
   * name.
   *
   * @param name the name of a type.
   * @return the type descriptor for the type having the name.
   */
  public static NdAdvisorPrimitiveJavaTypeDescriptor getAdvisorPrimitiveTypeDescriptor(String name) {
    // Names are matched with String.equals, so the match is case-sensitive. A null name makes
    // Hashtable throw NullPointerException.
    return (NdAdvisorPrimitiveJavaTypeDescriptor) descriptorsByName.get(name);
  }

  /**
   * Determine whether the specified Java class implements a
   * Neuron Data Advisor-provided primitive type.
   *
   * @param javaClass a Java class.
   * @return <code>true</code> if the specified class implements a
   *              Neuron Data Advisor-provided primitive type,
   *         otherwise
   *         <code>false</code>.
   */
  public static boolean isAdvisorPrimitiveType(Class javaClass) {
    boolean result;

    // Array classes are rejected first, whatever their component type.
    if (javaClass.isArray()) {
      result = false;
    } else if (NdBaseObject.isAssignableFrom(missingValueClass, javaClass)) {
      result = true;
    } else if (NdBaseObject.isAssignableFrom(specialClass, javaClass)) {
      result = true;
    } else {
      result = descriptorsByClass.containsKey(javaClass);
    }
    return result;
  }

  public String getClassProviderName() {
    return "Java";                              // NON-NLS-1
  }

  public String getTypeName() {
    return typeName;
  }

  public Class getJavaClass() {
    // This is the class that was passed to the constructor.
    return (Class) getNativeTypeDescriptor();
  }
  
  /**
   * Wraps the checked exception in an Error so the method can be called from the static
   * initializer. Only the message is kept, not the cause.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
