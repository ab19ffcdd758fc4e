package COM.zenvenix.objects.corba.orbix;

import COM.zenvenix.util.NdStringsLoader;

//////////////////////////////////////////////////////////////////////////
//
//  The NdStrings class represents the internationalized text strings
//  for a Zenvenix objects.corba.orbix class
//
//  Use the static access methods within this class to retrieve 
//  a string or a formatted message by its key.
//
//
//////////////////////////////////////////////////////////////////////////


public class NdStrings {

// declare the loader that serves the strings of the 
// Zenvenix.objects.corba.orbix package

    private static NdStringsLoader loader = 
        new NdStringsLoader ((NdStrings.ndStringsClass != null ? NdStrings.ndStringsClass : (NdStrings.ndStringsClass = loadClass("COM.zenvenix.objects.corba.orbix.NdStrings"))));

    /**
     * Must stay without an initializer. The loader field above is initialized first and assigns
     * this field through the conditional, and an explicit "= null" here would run afterwards and
     * clear it.
     */
    static Class ndStringsClass;

    /**
     * Looks up a text by key in the strings of this package.
     */
    static String get (String key) { 
        return loader.get (key);
    }

    static String format (String key, Object[] args) { 
        return loader.format (key, args);

    }
    
    static String format (String key, Object arg0) { 
        return loader.format (key, arg0);
    }

    
    static String format (String key, Object arg0, Object arg1) { 
        return loader.format (key, arg0, arg1);
    }

    
    static String format (String key, Object arg0, Object arg1, Object arg2) { 
        return loader.format (key, arg0, arg1, arg2);
    }

    
    static String format (String key, Object arg0, Object arg1, Object arg2, Object arg3) { 
        return loader.format (key, arg0, arg1, arg2, arg3);
    }    

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so that it
     * can be called from a field initializer.
     */
    static Class loadClass (String name) {
        try { 
                return Class.forName(name);
            } catch (java.lang.ClassNotFoundException x) { 
                throw new NoClassDefFoundError (x.getMessage());
            }
    }

}
