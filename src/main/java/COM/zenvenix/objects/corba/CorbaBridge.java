package COM.zenvenix.objects.corba;

import COM.zenvenix.objects.base.NdTypeConverter;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.utilities.NdWrappedRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Class that encapsulates reflective access to CORBA objects:
 * ORB initialization, type conversion, object identity comparisons
 * and releasing of objects.
 * Failures of the reflective invocations are reported as
 * {@link CorbaException} exceptions.
 */
public class CorbaBridge
{
    private static Method orbInitMethod;
    private static Method orbInitWithPropsMethod;
    private static Method objectToStringMethod;
    private static Method isEquivalentMethod;
    private static Method isAMethod;
    private static Method releaseMethod;
    private static boolean available;
    private static boolean orbInitialized;
    // Cached classes
    private static Class objectClass;
    static Class propertiesClass;
    static Class stringClass;

    private static Class typeConverterClass = null;
    private static NdTypeConverter typeConverter = null;
    private static final String typeConverterClassName = 
        "COM.zenvenix.engines.rules.corba.NdAnyTypeConverter";

    /**
     * Fields run in textual order, so this block runs before the error strings further down are
     * set. available becomes true only if every class and method is found. On failure, the fields
     * already looked up stay set and the rest stay null.
     */
    static
    {
        available = false;
        orbInitialized = false;
        try
        {
            objectClass = Class.forName("org.omg.CORBA.Object");

            // Get the ORB class and get the methods for initializing the ORB
            Class orbClass = Class.forName("org.omg.CORBA.ORB");
            // A null parameter-type array means the no-argument ORB.init().
            orbInitMethod =
                orbClass.getMethod("init", 
                    null);
            // Looks up the ORB.init(String[], Properties) overload. propertiesClass is cached the
            // first time it is needed.
            orbInitWithPropsMethod =
                orbClass.getMethod("init",
                    new String[0].getClass(),
                    propertiesClass != null ?
                        propertiesClass :
                        (propertiesClass = classForName("java.util.Properties")));

            // Get the method for transforming a CORBA object into a string
            objectToStringMethod =
                orbClass.getMethod("object_to_string",
                    objectClass);

            // Get the methods for determining identity between two CORBA
            // objects, for checking the type of a CORBA object and for
            // releasing a CORBA object
            isEquivalentMethod =
                objectClass.getMethod("_is_equivalent",
                    objectClass);
            isAMethod =
                objectClass.getMethod("_is_a",
                    stringClass != null ?
                    stringClass :
                    (stringClass = classForName("java.lang.String")));
            releaseMethod =
                objectClass.getMethod("_release", 
                    null);
            // Reached only after the last lookup has succeeded.
            available = true;
        }
        catch (ClassNotFoundException e1)
        {
        }
        catch (NoSuchMethodException e2)
        {
        }
        catch (SecurityException e3)
        {
        }
    }

    static Method getIsAMethod()
    {
        return isAMethod;
    }

    /**
     * Pass null as object for static methods and null as args for methods without parameters.
     * Every reflective failure is rethrown as a CorbaException carrying message. An
     * InvocationTargetException wraps whatever the CORBA method itself threw.
     */
    static Object invokeOrThrow(Method method,
        Object object, Object[] args, String message) throws CorbaException
    {
        try
        {
            return method.invoke(object, args);
        }
        catch (NullPointerException e1)
        {
            throw new CorbaException(message, e1);
        }
        catch (SecurityException e2)
        {
            throw new CorbaException(message, e2);
        }
        catch (IllegalAccessException e3)
        {
            throw new CorbaException(message, e3);
        }
        catch (IllegalArgumentException e4)
        {
            throw new CorbaException(message, e4);
        }
        catch (InvocationTargetException e5)
        {
            throw new CorbaException(message, e5);
        }
    }

    static Class getObjectClass()
    {
        return objectClass;
    }

    /**
     * Check if CORBA objects can be processed.
     * @return <code>true</code> if the CORBA classes and methods were found.
     */
    public static boolean isAvailable()
    {
        return available;
    }
    
    /**
     * Check if an ORB has been initialized.
     * @return <code>true</code> if an ORB has been initialized.
     */
    public static boolean isOrbInitialized()
    {
        return orbInitialized;
    }

    /**
     * Determine if an object is a CORBA object.
     * @param object Object whose class to query.
     * @return <code>true</code> if the object is a CORBA object.
     */
    public static boolean isCorbaObject(Object object)
    {
        // object must be non-null, since getClass is called on it.
        return isCorbaObjectClass(object.getClass());
    }
    
    /**
     * Determine if a class is a CORBA class.
     * @param objectClass Class to query.
     * @return <code>true</code> if the class is a CORBA class.
     */
    public static boolean isCorbaObjectClass(Class objectClass)
    {
        boolean result = false;
        if (NdBaseObject.isAssignableFrom(CorbaBridge.objectClass, objectClass))
        {
            result = true;
        }
        return result;
    }

    /**
     * Initialize a default CORBA ORB.
     * @return The orb.
     * @throws CorbaException If the orb cannot be initialized.
     * @see #isOrbInitialized
     */
    public static Object initOrb() throws CorbaException
    {
        Object orb = invokeOrThrow(
            orbInitMethod, null, null, errorInitializingOrb);
        // Once set, the flag is never cleared. A null ORB leaves it unchanged.
        if (!orbInitialized && orb != null)
        {
            orbInitialized = true;
        }
        return orb;
    }

    /**
     * Initialize a CORBA ORB with arguments.
     * @param args Arguments to be processed by the initializer.
     * @param properties Properties used to initialize the ORB.
     * @return The orb.
     * @throws CorbaException If the orb cannot be initialized.
     * @see #isOrbInitialized
     */
    public static Object initOrbWithArgs(String[] args, Properties properties)
        throws CorbaException
    {
        Object orb = invokeOrThrow(orbInitWithPropsMethod, null,
            new Object[]{args, properties}, errorInitializingOrb);
        if (!orbInitialized && orb != null)
        {
            orbInitialized = true;
        }
        return orb;        
    }

    /**
     * Release a CORBA object.
     * @param object Object to release.
     * @throws CorbaException If it is not a CORBA object or if
     * it cannot be released.
     */
    public static void releaseObject(Object object) throws CorbaException
    {
        // A null object throws NullPointerException from isCorbaObject, not CorbaException.
        if (!isCorbaObject(object))
        {
            throw new CorbaException(
                NdStrings.formatWith2("ObjectIsNotCORBAObject",
                    object.toString(), object.getClass().getName()));
        }
        invokeOrThrow(releaseMethod, object, null, errorReleasingObject);
    }

    /**
     * Determine if two Java objects represent the same CORBA object.
     * @param object1 One CORBA object to be compared.
     * @param object2 Other CORBA object to be compared.
     * @param isEquivalent A one-element array that receives the result
     * of the comparison if it was performed.
     * @return <code>true</code> if the comparison was performed, that is,
     * if both objects are CORBA objects.
     * @see #isCorbaObject
     * @throws CorbaException If the comparison could not be performed.
     */
    public static boolean isSameObject(
        Object object1, Object object2, boolean[] isEquivalent)
        throws CorbaException
    {
        // isEquivalent needs at least one element. It is written only when both arguments are
        // CORBA objects and is otherwise left untouched.
        boolean result = false;
        if (isCorbaObject(object1) && isCorbaObject(object2))
        {
            result = true;
            isEquivalent[0] = ((Boolean)
                invokeOrThrow(isEquivalentMethod, object1,
                    new Object[]{object2}, errorCheckingIdentity
                )
            ).booleanValue();
        }
        return result;
    }

    /**
     * Compute the identity hash code of a CORBA object from the string
     * the ORB produces for it.
     * @param orb ORB used to turn the object into a string.
     * @param object CORBA object whose identity hash code to compute.
     * @param hashCode One-element array that receives the hash code.
     * @return <code>true</code> if the hash code was computed, that is,
     * if the object is a CORBA object.
     * @see #isSameObject
     * @throws CorbaException If the object could not be turned into a string.
     */
    public static boolean computeIdentityHashCode(
        Object orb, Object object, int[] hashCode)
        throws CorbaException
    {
        boolean result = false;
        if (isCorbaObject(object))
        {
            result = true;
            // object_to_string is an instance method of the ORB, so orb must be an ORB instance. A
            // null orb becomes a CorbaException. hashCode needs at least one element.
            String newString = (String) invokeOrThrow(
                objectToStringMethod, orb,
                new Object[]{object}, errorComputingHashCode);
            hashCode[0] = hashString(newString);
        }
        return result;
    }

    /**
     * Set after the static block runs, so that block must not use these strings.
     */
    private static final String errorCheckingIdentity =
        NdStrings.getString("ErrorCheckingIdentityBetweenTwo");
    private static final String errorComputingHashCode =
        NdStrings.getString("ErrorComputingIdentityHashCodeOfCORBAObject");
    private static final String errorInitializingOrb =
        NdStrings.getString("ErrorInitializingCORBAORB");
    private static final String errorReleasingObject =
        NdStrings.getString("ErrorReleasingCORBAObject");

    /**
     * Hash a string; long strings are sampled: the last ten characters
     * and six characters spread over the rest.
     */
    public static int hashString(String string)
    {
        // string must be non-null. Arithmetic wraps on overflow.
        int result = 0;
        int length = string.length();
        if (length < 16)
        {
            int off = 0;
            int len = length;
            for (int i = len; i > 0; --i)
            {
                result =
                    (result * 37) + string.charAt(off++);
            }
        }
        else
        {
            // The loop takes the last ten characters, last first. off then equals length - 11. The
            // six samples step backwards by (length - 10) / 6. For length 40: off = 29, step = 5,
            // so indices 29, 24, 19, 14, 9 and 4 are sampled. For length 16: step = 1, so indices
            // 5 down to 0. Since length >= 16 gives off >= 5, the last index, off - 5 * step, is
            // never negative.
            int off = length - 1;
            for (int i = 0; i < 10; ++i)
            {
                result =
                    (result * 37) + string.charAt(off--);
            }
            int step = (off + 1) / 6;
            for (int i = 0; i < 6; i++)
            {
                result = (result * 37) + string.charAt(off);
                off = off - step;
            }
        }
        return result;
    }
    
    /**
     * Returns null while CORBA is unavailable. The class is loaded once. If creating the instance
     * fails, the cached class is kept and the next call tries to create it again. A converter
     * created once is returned on every later call.
     */
    public static NdTypeConverter getTypeConverter()
    {
        // Load and create the type converter lazily, and only
        // when CORBA is available.
        if (typeConverter == null && isAvailable())
        {
            if (typeConverterClass == null)
            {
                try
                {
                    typeConverterClass = Class.forName(typeConverterClassName);
                }
                catch (ClassNotFoundException e)
                {
                    throw new NdWrappedRuntimeException(
                        NdStrings.formatWith1(
                            "CouldNotLoad", typeConverterClassName),
                        e);
                }
            }
            if (typeConverterClass != null)
            {
                try
                {
                    typeConverter =
                        (NdTypeConverter) typeConverterClass.newInstance();
                }
                catch (InstantiationException e)
                {
                    throw new NdWrappedRuntimeException(
                        NdStrings.formatWith1(
                            "CouldNotCreateInstanceOf", typeConverterClassName),
                        e);
                }
                catch (IllegalAccessException e)
                {
                    throw new NdWrappedRuntimeException(
                        NdStrings.formatWith1(
                            "CouldNotCreateInstanceOf", typeConverterClassName),
                        e);
                }
            }
        }
        return typeConverter;    
    }

    /**
     * ClassNotFoundException becomes NoClassDefFoundError so the lookup can be used inside
     * expressions. Only the message is kept.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
