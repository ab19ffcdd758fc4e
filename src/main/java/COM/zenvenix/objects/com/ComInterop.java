package COM.zenvenix.objects.com;

import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.util.JavaEnvironment;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility methods for Java classes that need to interact with COM.
 * <p>The Microsoft Java COM classes (com.ms.com) and the Microsoft Transaction Server
 * classes (com.ms.mtx) are only linked through reflection, so this class still loads
 * when they are missing and then reports them as unavailable.</p>
 */
public class ComInterop {

  // * * * Dynamic Linking * * *
  // This allows hooking up to Microsoft Java API classes that may or may not be present
  // at runtime. Hence, no static usage of these classes here.

  // The IUnknown interface class
  private static Class iUnknownClass;

  // The CUnknown class
  private static Class cUnknownClass;

  // Interface ID class which holds a GUID
  private static Class guidClass;

  // Microsoft Java ComLib class - we call its static methods to provide helper functionality
  private static Class comLibClass;

  // Java COM API variant type
  private static Class variantClass;

  // reflection hook methods
  private static Method supportsInterfaceMethod;
  /**
   * Each hook stays null when its lookup fails. Calling the matching public method then fails with
   * a NullPointerException from invoke rather than a ComWrappedException, so callers check
   * isComAvailable, isPtrAvailable or isContextAvailable first.
   */
  private static Method isEqualUnknownMethod;
  private static Method unknownToPtrMethod;
  private static Method ptrReleaseMethod;
  private static Method releaseMethod;
  private static Method guidHashCodeMethod;
  private static Method variantClearMethod;

  // flag which indicates if COM is available or not
  private static boolean comAvailable = false;

  // Microsoft Transaction Server Context implementation class
  private static Class contextClass;

  // Microsoft Transaction Server methods
  private static Method createObjectMethod;
  private static Method isInTransactionMethod;
  private static Method getObjectContextMethod;

  // flag which indicates if Microsoft Transaction Server is available or not
  private static boolean contextAvailable = false;

  // flag which indicates if the COM pointer methods are available or not
  private static boolean ptrAvailable = false;

  // cached converter class instance
  private static Class converterClass = null;
  private static NdTypeConverter converterInstance = null;

  // Error messages for the COM calls
  private static final String assignCheckError = NdStrings.getString("ErrorCheckingIfObjectCanBeAssigned");
  private static final String identityCheckError = NdStrings.getString("ErrorCheckingIdentityBetweenTwoCOM");
  private static final String identityHashError = NdStrings.getString("ErrorComputingIdentityHashCodeOfCOMObject");
  private static final String releaseError = NdStrings.getString("ErrorCallingComLibReleaseOnObject");
  private static final String variantClearError = NdStrings.getString("ErrorCallingVariantClearOnObject");
  private static final String enumerationCheckError = NdStrings.getString("ErrorCheckingIfObjectIsEnumeration");
  private static final String createObjectError = NdStrings.getString("ErrorCallingCreateObject");
  private static final String transactionCheckError = NdStrings.getString("ErrorCallingIsInTransaction");
  private static final String objectContextError = NdStrings.getString("ErrorCallingGetObjectContext");
  private static final String unknownToPtrError = NdStrings.getString("ErrorCallingComlibUnknownToPtr");
  private static final String ptrReleaseError = NdStrings.getString("ErrorCallingComlibPtrRelease");

  // GUID for an enumeration object
  private static Object enumerationIid;

  // GUID used when converting a COM object to a pointer
  private static Object zeroGuid;

  // A public GUID constant for enumeration
  public static final String enumerationGuidString = "{00020404-0000-0000-C000-000000000046}";

  // GUID string used when converting a COM object to a pointer
  public static final String zeroGuidString = "{00000000-0000-0000-c000-000000000046}";

  // Class name for the NdCOMVariant handler
  private static final String converterClassName = "COM.zenvenix.engines.rules.com.NdCOMVariantTypeConverter";

  /**
   * This is filled lazily by the "objectClass != null ? ... : (objectClass = loadClass(...))"
   * expressions in the static initializer.
   */
  static Class objectClass;

  /**
   * This is filled lazily the same way as objectClass, on the first GUID constructor lookup.
   */
  static Class stringClass;

  static {
    // If we are NOT running in a Microsoft virtual machine, then skip the loading attempt
    if (JavaEnvironment.getVendorCategory() == 1) {
      // Any failed lookup below leaves comAvailable false. Classes and methods found before the
      // failure stay assigned, so only the flags, not null checks on the fields, tell what may be
      // used.
      try {
        // the basic COM classes
        iUnknownClass = Class.forName("com.ms.com.IUnknown");
        cUnknownClass = Class.forName("com.ms.com.CUnknown");
        guidClass = Class.forName("com.ms.com._Guid");
        comLibClass = Class.forName("com.ms.com.ComLib");
        variantClass = Class.forName("com.ms.com.Variant");

        // setup the rest
        supportsInterfaceMethod = comLibClass.getMethod("supportsInterface",
                new Class[]{objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")), guidClass});
        // Both parameters are Object, so any two objects can be passed for comparison.
        isEqualUnknownMethod = comLibClass.getMethod("isEqualUnknown",
                new Class[]{objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")), objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))});

        releaseMethod = comLibClass.getMethod("release",
                new Class[]{objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object"))});

        // A null parameter list selects the no-argument method.
        guidHashCodeMethod = guidClass.getMethod("hashCode", null);
        variantClearMethod = variantClass.getMethod("VariantClear", null);

        // create the two GUIDs from their strings; COM only counts as available if both can be created
        Constructor gcons = guidClass.getConstructor(new Class[]{stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
        try {
          enumerationIid = gcons.newInstance(new Object[]{enumerationGuidString});
          zeroGuid = gcons.newInstance(new Object[]{zeroGuidString});
          // This is set last, so the flag is true only when every class, every method and both
          // GUIDs above were obtained.
          comAvailable = true;
        } catch (InstantiationException ie) {
        } catch (IllegalAccessException iae) {
        } catch (IllegalArgumentException iae) {
        } catch (InvocationTargetException ite) {
        }
      } catch (ClassNotFoundException cnfe) {
        // we just have to assume that the basic com interfaces are not available
      } catch (NoSuchMethodException nsme) {
      } catch (SecurityException se) {
      }

      // The optional hooks depend on comLibClass and guidClass, so they are only looked up once
      // the base COM hooks are in place.
      if (comAvailable) {
        // the pointer methods are optional
        try {
          unknownToPtrMethod = comLibClass.getMethod("unknownToPtr",
                  new Class[]{objectClass != null ? objectClass : (objectClass = loadClass("java.lang.Object")), guidClass});
          ptrReleaseMethod = comLibClass.getMethod("ptrRelease",
                  new Class[]{int.class});
        } catch (NoSuchMethodException nsme) {
        } catch (SecurityException se) {
        }

        // the pointer interface is only usable if both methods were found
        if (unknownToPtrMethod != null && ptrReleaseMethod != null)
          ptrAvailable = true;

        // the Microsoft Transaction Server classes are optional
        try {
          // contextAvailable is set only after the class and all three methods are found. A
          // partial set leaves it false, with some method fields possibly assigned.
          contextClass = Class.forName("com.ms.mtx.Context");
          createObjectMethod = contextClass.getMethod("createObject", new Class[]{guidClass});
          getObjectContextMethod = contextClass.getMethod("getObjectContext", null);
          isInTransactionMethod = contextClass.getMethod("isInTransaction", null);
          contextAvailable = true;
        } catch (ClassNotFoundException cnfe) {
        } catch (NoSuchMethodException nsme) {
        } catch (SecurityException se) {
        } catch (Error e) {
          // Errors such as linkage failures while loading the class are swallowed too. They are
          // printed only when debugging is enabled.
          if (JavaEnvironment.isDebugEnabled()) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  // Utility method which finds a field in a class
  private static Field getPublicField(Class c, String fieldName, String errorMessage) throws ComWrappedException {
    try {
      // Only public fields are found, including inherited ones.
      return c.getField(fieldName);
    } catch (NoSuchFieldException e) {
      throw new ComWrappedException(errorMessage, e);
    } catch (SecurityException e) {
      throw new ComWrappedException(errorMessage, e);
    }
  }

  // Utility method to get a public static field value of a class
  private static Object getStaticFieldValue(Field field, String errorMessage) throws ComWrappedException {
    try {
      // The null target means only a static field can be read.
      return field.get(null);
    } catch (IllegalAccessException e) {
      throw new ComWrappedException(errorMessage, e);
    } catch (IllegalArgumentException e) {
      throw new ComWrappedException(errorMessage, e);
    }
  }

  // utility to get the value of the "iid" field on a COM type
  private static Object getIid(Class c, String errorMessage) throws ComWrappedException {
    // COM interface types expose their interface ID as a public static field named iid.
    return getStaticFieldValue(getPublicField(c, "iid", errorMessage), errorMessage);
  }

  // Utility method which invokes a method and handles exceptions in a consistent manner
  private static Object invokeMethod(Method method, Object target, Object[] arguments, String errorMessage) throws ComWrappedException {
    try {
      // All three reflection failures are wrapped with the same message. For
      // InvocationTargetException, the wrapper receives the exception that carries the one thrown
      // by the COM call itself.
      return method.invoke(target, arguments);
    } catch (IllegalAccessException e) {
      throw new ComWrappedException(errorMessage, e);
    } catch (IllegalArgumentException e) {
      throw new ComWrappedException(errorMessage, e);
    } catch (InvocationTargetException e) {
      throw new ComWrappedException(errorMessage, e);
    }
  }

  /**
   * Check if COM classes are loaded and COM API available
   *
   * @return Returns true if Microsoft COM is available
   */
  public static boolean isComAvailable() {
    return comAvailable;
  }

  /**
   * Check if Microsoft's Transaction Server implementation classes are available. <p>Transaction Server classes
   * are only available if COM is available and the necessary classes are loaded at runtime</p>
   *
   * @return True if Microsoft Transaction Server is available
   */
  public static boolean isContextAvailable() {
    return contextAvailable;
  }

  /**
   * Check if COM pointer hook methods are available <p>Pointer hook methods are only available if COM is
   * available and both methods are found at runtime</p>
   *
   * @return True if the COM pointer interface is available
   */
  public static boolean isPtrAvailable() {
    return ptrAvailable;
  }

  /**
   * Check if the object is an instance of some class that is used to wrap a native COM object
   *
   * @param comObject The object to check
   * @return True if the class of the object has a superclass or interface which indicates this is a COM object
   */
  public static boolean isComObject(Object comObject) {
    // A null argument throws NullPointerException from getClass.
    return isComClass(comObject.getClass());
  }

  /**
   * Check if an object is an enumeration
   *
   * @param comObject The object to check
   * @return true If the object is an enumeration
   * @throws ComWrappedException If there was a problem using COM API for a detected COM object
   */
  public static boolean isEnumeration(Object comObject) throws ComWrappedException {
    boolean retVal = false;
    if (isComObject(comObject)) {
      // Non-COM objects give false without any COM call.
      retVal = ((Boolean) invokeMethod(supportsInterfaceMethod, null, new Object[]{comObject, enumerationIid}, enumerationCheckError)).booleanValue();
    }
    return retVal;
  }

  /**
   * Check if parameter is a class that is used to wrap COM types
   *
   * @param ndComObjectClass The class to check
   * @return True if the class has a superclass or interface which indicates this is a COM type
   */
  public static boolean isComClass(Class ndComObjectClass) {
    return ((NdBaseObject.isAssignableFrom(cUnknownClass, ndComObjectClass))
            || (NdBaseObject.isAssignableFrom(iUnknownClass, ndComObjectClass)));
  }

  /**
   * Get the COM Variant class
   *
   * @return The Variant class
   */
  public static Class getVariantClass() {
    return variantClass;
  }

  /**
   * Check if a parameter is the COM variant class or a subclass of it.
   *
   * @param candidateVariantClass The class to check
   * @return true if the class is a variant class
   */
  public static boolean isVariantClass(Class candidateVariantClass) {
    return NdBaseObject.isAssignableFrom(variantClass, candidateVariantClass);
  }

  /**
   * Check if an object supports a certain interface
   *
   * @param interfaceClass A class that is believed to be a com interface
   * @param comObject      The object to check against
   * @param results        On return, an array of one boolean which is the results of the test
   * @return True if both the interface class and the class of the object are COM types
   * @throws ComWrappedException If anything goes wrong
   */
  public static boolean checkSupportsInterface(Class interfaceClass, Object comObject, boolean[] results) throws ComWrappedException {
    boolean retVal = false;
    Class comObjectClass = comObject.getClass();
    // Both the interface class and the object's class must be COM types. Otherwise false is
    // returned and results is left untouched. When used, results needs at least one element.
    if ((NdBaseObject.isAssignableFrom(iUnknownClass, interfaceClass) || NdBaseObject.isAssignableFrom(cUnknownClass, interfaceClass))
            && (NdBaseObject.isAssignableFrom(cUnknownClass, comObjectClass) || NdBaseObject.isAssignableFrom(iUnknownClass, comObjectClass))) {
      // Get the Interface ID from the interface class and perform the check
      Object interfaceIid = getIid(interfaceClass, assignCheckError);
      // results[0] is only meaningful when the method returns true.
      results[0] = ((Boolean) invokeMethod(supportsInterfaceMethod, null, new Object[]{comObject, interfaceIid}, assignCheckError)).booleanValue();
      retVal = true;
    }
    return retVal;
  }

  /**
   * Check if two COM objects are the same, that is point to the same thing <p>This is a test of interface identity
   * rather than value.</p>
   *
   * @param i1Object The first COM object to check
   * @param i2Object The second COM object to be checked
   * @param results  On return, results[0] will be true if the objects are the same object
   * @return True if both objects wrap a COM object
   * @throws ComWrappedException If anything goes wrong
   */
  public static boolean checkIdentity(Object i1Object, Object i2Object, boolean[] results) throws ComWrappedException {
    boolean retVal = false;
    if (ComInterop.isComObject(i1Object) && ComInterop.isComObject(i2Object)) {
      retVal = true;
      // Identity is decided by ComLib, not by Java reference equality.
      results[0] = ((Boolean) invokeMethod(isEqualUnknownMethod, null, new Object[]{i1Object, i2Object}, identityCheckError)).booleanValue();
    }
    return retVal;
  }

  /**
   * Compute the identity hash code, that is one based on whether identities are the same or not
   *
   * @param comObject  The COM object to compute the hash code of
   * @param hashResult On return, hashResult[0] holds the hash code (1 if the pointer methods are not available)
   * @return True if the object was a COM object
   * @throws ComWrappedException If there was a problem
   */
  public static boolean computeIdentityHash(Object comObject, int[] hashResult) throws ComWrappedException {
    boolean retVal = false;
    Class comClass = comObject.getClass();
    if (NdBaseObject.isAssignableFrom(cUnknownClass, comClass) || NdBaseObject.isAssignableFrom(iUnknownClass, comClass)) {
      retVal = true;
      // use the object's pointer as the hash code and release the pointer again
      if (ptrAvailable) {
        // The pointer is released right after it is read, so computing a hash leaves no extra
        // reference on the object.
        Integer unknownPtr = (Integer) invokeMethod(unknownToPtrMethod, null, new Object[]{comObject, zeroGuid}, identityHashError);
        hashResult[0] = unknownPtr.intValue();
        invokeMethod(ptrReleaseMethod, null, new Object[]{unknownPtr}, identityHashError);
      } else {
        // Without the pointer hooks every COM object hashes to 1. That still agrees with
        // checkIdentity; it only produces more collisions.
        hashResult[0] = 1;
      }
    }
    return retVal;
  }

  /**
   * Get a pointer to a COM object
   *
   * @param comObject The COM object
   * @return The pointer value
   * @throws ComWrappedException If there was a problem
   */
  public static int unknownToPtr(Object comObject) throws ComWrappedException {
    // This requires isPtrAvailable(). The caller owns the returned pointer and must hand it to
    // ptrRelease.
    Integer unknownPtr = (Integer) invokeMethod(unknownToPtrMethod, null, new Object[]{comObject, zeroGuid}, unknownToPtrError);
    return unknownPtr.intValue();
  }

  /**
   * Release a pointer obtained from unknownToPtr
   *
   * @param ptrValue The pointer value
   * @throws ComWrappedException If there was a problem
   */
  public static void ptrRelease(int ptrValue) throws ComWrappedException {
    // The value is boxed because reflection passes arguments as objects; invoke unboxes it for the
    // int parameter.
    invokeMethod(ptrReleaseMethod, null, new Object[]{new Integer(ptrValue)}, ptrReleaseError);
  }

  /**
   * Make a release call
   *
   * @param comObject The object to release
   * @throws ComWrappedException If there was a problem
   */
  public static void releaseObject(Object comObject) throws ComWrappedException {
    invokeMethod(releaseMethod, null, new Object[]{comObject}, releaseError);
  }

  /**
   * Make a variantClear call
   *
   * @param variant The variant to clear
   * @throws ComWrappedException If there was a problem
   */
  public static void variantClear(Object variant) throws ComWrappedException {
    // VariantClear is an instance method, so the variant is the target and the null argument array
    // means no arguments.
    invokeMethod(variantClearMethod, variant, null, variantClearError);
  }

  /**
   * Use Microsoft Transaction Server to check if in a transaction or not
   *
   * @return True if executing within a Microsoft Transaction Server MTS transaction
   * @throws ComWrappedException If there was a problem
   */
  public static boolean isInTransaction() throws ComWrappedException {
    // The method is invoked with a null target, as a static method. This requires
    // isContextAvailable().
    return ((Boolean) invokeMethod(isInTransactionMethod, null, null, transactionCheckError)).booleanValue();
  }

  /**
   * Get the current Microsoft Transaction Server object context
   *
   * @return The object context
   * @throws ComWrappedException If there was a problem
   */
  public static Object getObjectContext() throws ComWrappedException {
    return invokeMethod(getObjectContextMethod, null, null, objectContextError);
  }

  /**
   * Create a new object through the Microsoft Transaction Server context
   *
   * @param objectGuid The GUID of the object to create
   * @return The new Object
   * @throws ComWrappedException If there was a problem
   */
  public static Object createObject(Object objectGuid) throws ComWrappedException {
    // objectGuid must be an instance of the GUID class loaded above. Otherwise invoke throws
    // IllegalArgumentException, which is wrapped.
    return invokeMethod(createObjectMethod, null, new Object[]{objectGuid}, createObjectError);
  }

  /**
   * Get the instance of the COM type converter, creating it on first use
   *
   * @return NdTypeConverter implementation which handles COM variants, null if COM is not available
   */
  public static NdTypeConverter getTypeConverter() {
    // Instance of the COM converter
    if (converterInstance == null) {
      // Without COM nothing is cached, so every call returns null.
      if (isComAvailable()) {
        // load the converter class on first use
        if (converterClass == null) {
          try {
            // The converter is loaded by name so this class has no compile-time link to it.
            converterClass = Class.forName("COM.zenvenix.engines.rules.com.NdCOMVariantTypeConverter");
          } catch (ClassNotFoundException e) {
            // converterClass stays null, so the next call tries the load again.
            throw new NdWrappedRuntimeException(NdStrings.formatWithOne("CouldNotLoad", "COM.zenvenix.engines.rules.com.NdCOMVariantTypeConverter"), e);
          }
        }

        // create instance
        if (converterClass != null) {
          try {
            // This needs an accessible no-argument constructor. On failure converterInstance stays
            // null and a later call tries again.
            converterInstance = (NdTypeConverter) converterClass.newInstance();
          } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatWithOne("CouldNotCreateInstanceOf", "COM.zenvenix.engines.rules.com.NdCOMVariantTypeConverter"), e);
          } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(NdStrings.formatWithOne("CouldNotCreateInstanceOf", "COM.zenvenix.engines.rules.com.NdCOMVariantTypeConverter"), e);
          }
        }
      }
    }

    return converterInstance;
  }

  // Loads a class by name, turning a missing class into a NoClassDefFoundError
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // As an Error, this is not caught by the handlers in the static initializer, so it fails
      // class initialization instead of marking COM unavailable.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
