/*
 * Gives the rest of the package access to OrbixWeb calls through reflection, so the code compiles
 * and loads even when the Orbix classes are absent. The static initializer probes the runtime
 * once, caching Method objects and setting boaAvailable or configAvailable only when every lookup
 * in that group succeeds; a failed lookup is swallowed and leaves its group unset. Callers check
 * isBoaAvailable or isConfigAvailable, then call callBoa, processEvents, getConfig or
 * setConfigItem. Each of these goes through invokeMethod, so any reflective failure surfaces as an
 * OrbixWebException carrying a localized message.
 */
package COM.zenvenix.objects.corba.orbix;

import java.lang.reflect.Method;

//////////////////////////////////////////////////////////////////////////
//
//  An Orbix-Web bridge class to expose Orbix API methods
//
//  It makes use of reflection so that the importation of orbix 
//  classes is avoided if not available on the current runtime system.
//  
//
//////////////////////////////////////////////////////////////////////////


public class OrbixWebBridge {

// declare some static fields that hold Orbix-related methods
   
    private static Method boaMethod;
    /**
     * Resolved on the BOA class with a single int parameter, and stays null until the BOA group is
     * found.
     */
    private static Method processEventsMethod;
    private static Method configMethod;
    private static Method setConfigItemMethod;

    /**
     * A flag is set only after every lookup in its group has succeeded, so a true value guarantees
     * that all cached methods of that group are non-null.
     */
    private static boolean boaAvailable = false;
    private static boolean configAvailable = false;

    /**
     * Caches the String class; it is filled through loadClass the first time it is needed.
     */
    static Class stringClass;


// declare some string constants
    
    private static final String errorGetBoa =
        NdStrings.get ("ErrorInvokingGetBOA");

    /**
     * These messages are fetched during class initialization, before the static block below runs,
     * because static initializers execute in textual order.
     */
    private static final String errorProcessEvents =
        NdStrings.get ("ErrorInvokingProcessEvents");

    private static final String errorSetConfigItem = 
        NdStrings.get ("ErrorInvokingSetConfigItem");

    private static final String errorConfig =
        NdStrings.get ("ErrorInvokingConfig");


// initialize static methods if Orbix is available

    static {
        // All three classes and both methods must resolve before boaAvailable is set; a missing
        // class, a missing method or a security refusal leaves it false.
        try { 
            Class orb_class = Class.forName ("org.omg.CORBA.ORB");
            Class ow_class = Class.forName ("IE.Iona.OrbixWeb._OrbixWeb");
            Class boa_class = Class.forName ("IE.Iona.OrbixWeb.CORBA.BOA");
            
            Class parameters[] = { orb_class };

            // callBoa invokes this method with no target object, which works only for a static
            // method.
            boaMethod = 
                ow_class.getMethod ("BOA", parameters);

            parameters = new Class[] { Integer.TYPE };

            processEventsMethod = 
                boa_class.getMethod ("processEvents", parameters);

            boaAvailable = true;
        } catch (java.lang.ClassNotFoundException x) { 
        } catch (java.lang.NoSuchMethodException x) {
        } catch (java.lang.SecurityException x) {
        }

        // The configuration group is probed separately, so BOA support can be available without
        // configuration support.
        Class config_class = null;
        try { 
            config_class = 
                Class.forName ("IE.Iona.OrbixWeb.Features.OrbConfig");
        } catch (java.lang.ClassNotFoundException x) { 

        } catch (java.lang.SecurityException x) { 

        }
        
        if (config_class != null) { 
            try { 

                // config is looked up with no parameters, because a null parameter array passed to
                // getMethod means an empty one.
                Class orb_class = 
                    Class.forName ("IE.Iona.OrbixWeb.CORBA.ORB");
                

                configMethod = 
                    orb_class.getMethod ("config", null);
                
                // Both parameters are String, matching setConfigItem(name, value).
                Class parameters[] = { 
                    ( stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))), 
                    ( stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")))
                };

                setConfigItemMethod = 
                    config_class.getMethod ("setConfigItem", parameters);
                
                configAvailable = true;

            } catch (java.lang.ClassNotFoundException x) { 
                
            } catch (java.lang.NoSuchMethodException x) { 
                
            } catch (java.lang.SecurityException x) { 

            }
        }
    }
    
    
// invoke a given method with a given set of arguments

    private static Object invokeMethod (Method method, 
                                        Object object,
                                        Object arguments[],
                                        String exceptionText) 
         throws OrbixWebException { 
        // Every failure, including an exception thrown by the Orbix method itself
        // (InvocationTargetException), is rethrown as OrbixWebException with the caller's message
        // and the original exception as source. A null method, as when its group was not found,
        // raises NullPointerException here and is wrapped the same way.
        try { 
            return method.invoke (object, arguments);
        } catch (java.lang.NullPointerException x) { 
            throw new OrbixWebException
                (exceptionText, x);
        } catch (java.lang.SecurityException x) { 
            throw new OrbixWebException
                (exceptionText, x);
        } catch (java.lang.IllegalAccessException x) { 
            throw new OrbixWebException
                (exceptionText, x);
        } catch (java.lang.IllegalArgumentException x) { 
            throw new OrbixWebException
                (exceptionText, x);
        } catch (java.lang.reflect.InvocationTargetException x) { 
            throw new OrbixWebException
                (exceptionText, x);
        } 
    }
    

// return true if the BOA methods are available on this Java runtime

    public static boolean isBoaAvailable () { 
        return boaAvailable;
    }

    
// return true if the ORB configuration methods are available on this Java 
// runtime

    public static boolean isConfigAvailable () { 
        return configAvailable;
    }


// invoke the BOA method on a given org.omg.CORBA.ORB

    public static Object callBoa (Object orb) throws OrbixWebException {

        // Callers should check isBoaAvailable first; otherwise boaMethod may be null and the call
        // ends in an OrbixWebException.
        return invokeMethod (boaMethod, null, new Object[] { orb }, 
                             errorGetBoa);
    }

// invoke the processEvents method on a given IE.Iona.OrbixWeb.CORBA.BOA

    public static int processEvents (Object boa, int flags) 
        throws OrbixWebException {

        // The int flags are boxed for the reflective call, and the returned Integer is unboxed to
        // give the result.
        return ((Integer)invokeMethod (processEventsMethod, boa, 
                                       new Object[] { new Integer (flags) },
                                       errorProcessEvents)).intValue();
    }
    
//set a configuration item

    public static void setConfigItem (Object orb,
                                      String name,
                                      String value) 
         throws OrbixWebException { 
        
        // When configuration support is missing, the call does nothing and raises no error.
        if (configAvailable) { 
            Object config = getConfig (orb);
            invokeMethod (setConfigItemMethod, config, new Object[] 
                { name, value }, errorSetConfigItem);
        }
    }

// get the configuration object for a given ORB

    public static Object getConfig (Object orb) 
         throws OrbixWebException { 
        Object config = null;
        
        // Returns null without calling Orbix when configuration support is missing, so callers
        // must allow for a null result.
        if (configAvailable) { 
           config = invokeMethod (configMethod, orb, 
                                  null, errorConfig);
        }
        return config;
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the array
     * initializer in the static block needs no try block for it.
     */
    static Class loadClass (String name) {
        try { 
                return Class.forName(name);
            } catch (java.lang.ClassNotFoundException x) { 
                throw new NoClassDefFoundError (x.getMessage());
            }
    }

}
