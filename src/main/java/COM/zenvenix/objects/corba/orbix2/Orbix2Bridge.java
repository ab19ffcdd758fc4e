/*
 * Compares and hashes Orbix 2 object references through reflection, so the class loads even when
 * the Orbix 2 runtime is absent. The static initializer resolves the _ObjectRef class and four
 * accessors that take no arguments, and it sets available only if all of them are found.
 * describeReference joins the four accessor results into one key string. identical and
 * identityHash both derive their answers from that key, so two references that compare identical
 * always get the same hash. Both methods report through a one-element array and return whether the
 * inputs were Orbix 2 references at all.
 */
package COM.zenvenix.objects.corba.orbix2;

import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.Method;

//////////////////////////////////////////////////////////////////////////
//
//  An Orbix bridge class to expose Orbix API methods
//
//  It makes use of reflection so that the importation of orbix 
//  classes is avoided if not available on the current runtime system.
//  
//
//////////////////////////////////////////////////////////////////////////


public class Orbix2Bridge {

// declare some properties that hold Orbix mechanisms

    private static Class objectRefClass;

    private static Method hostMethod;
    private static Method implementationMethod;
    private static Method markerMethod;
    private static Method interfaceMarkerMethod;

    private static boolean available = false;


// declare some string constants

    private static final String errorCheckingIdentity = 
        NdStrings.get ("ErrorCheckingIdentityBetweenTwo");

    private static final String errorComputingHash =
        NdStrings.get ("ErrorComputingIdentityHashCodeOfOrbix2Object");


// declare the static initializer that sets members where available

    static {
        try { 

            // A lookup failure stops the block before available is set; fields assigned before the
            // failure keep their values.
            objectRefClass = 
                Class.forName ("IE.Iona.Orbix2.CORBA._ObjectRef");
            
            hostMethod = objectRefClass.getMethod ("_host", null);
            implementationMethod = 
                objectRefClass.getMethod ("_implementation", null);
            markerMethod = 
                objectRefClass.getMethod ("_marker", null);
            interfaceMarkerMethod = 
                objectRefClass.getMethod ("_interfaceMarker", null);
                
            available = true;

        } catch (java.lang.ClassNotFoundException x) { 
        } catch (java.lang.NoSuchMethodException x) {
        } catch (java.lang.SecurityException x) {
        }
    }

// invoke a given method with a given set of arguments

    private static Object invokeMethod (Method method, 
                                        Object object,
                                        Object arguments[],
                                        String exceptionText) 
         throws Orbix2Exception { 
        // Access, argument and target exceptions are wrapped in Orbix2Exception, with the caller's
        // message and the original exception as source.
        try { 
            return method.invoke (object, arguments);
        } catch (java.lang.IllegalAccessException x) { 
            throw new Orbix2Exception
                (exceptionText, x);
        } catch (java.lang.IllegalArgumentException x) { 
            throw new Orbix2Exception
                (exceptionText, x);
        } catch (java.lang.reflect.InvocationTargetException x) { 
            throw new Orbix2Exception
                (exceptionText, x);
        } 
    }
    
    private static String describeReference (Object object,
                                             String errorText) 
        throws Orbix2Exception { 
        
        // Builds host:implementation:marker:interfaceMarker; for example, parts "h1", "srv", "m7"
        // and "Acct" give "h1:srv:m7:Acct". Each result is cast to String, and a null part is
        // appended as the text "null".
        StringBuffer buffer = new StringBuffer();
        
        buffer.append 
            ((String)invokeMethod (hostMethod, object, null, errorText));
        buffer.append (":");
        buffer.append 
            ((String)invokeMethod (implementationMethod, object, null, errorText));
        buffer.append (":");
        buffer.append 
            ((String)invokeMethod (markerMethod, object, null, errorText));
        buffer.append (":");
        buffer.append 
            ((String)invokeMethod (interfaceMarkerMethod, object, null, errorText));
        
        return buffer.toString();
    }

// toplevel methods of the bridge class
    
    public static boolean isAvailable() { 
        return available;
    }

// return true if a given object is an IE.Iona.Orbix2.CORBA._ObjectRef

    public static boolean isObjectRef (Object object) { 
        boolean is_object_ref = false;
        // The object must be non-null, since its class is read directly.
        Class c = object.getClass();

        if (NdBaseObject.isAssignableFrom (objectRefClass, c)) { 
            is_object_ref = true;
        }

        return is_object_ref;
    }

    /**
     * Returns true only when both arguments are Orbix 2 references, and only then writes
     * identical[0]; for other inputs the array is left as it was. Two distinct Java objects count
     * as identical when all four parts of their descriptions match.
     */
    public static boolean identical (Object object1,
                                     Object object2,
                                     boolean identical[])  
         throws Orbix2Exception { 
        boolean is_orbix2 = false;

        if (isObjectRef (object1) && isObjectRef (object2)) { 
            is_orbix2 = true;
            identical[0] = 
                describeReference (object1, errorCheckingIdentity).
                    equals (describeReference (object2, errorCheckingIdentity));
        }

        return is_orbix2;
    }

    /**
     * Follows the same contract as identical: hash[0] is set to the hash of the description string
     * only for an Orbix 2 reference, and the return value says whether it was set.
     */
    public static boolean identityHash (Object object, int hash[])
         throws Orbix2Exception { 
        boolean is_orbix2 = false;

        if (isObjectRef (object)) { 
            is_orbix2 = true;
            hash[0] = 
                describeReference (object, errorComputingHash).hashCode();
        }

        return is_orbix2;
    }
}
