package COM.zenvenix.objects.corba.orbix2;

import COM.zenvenix.util.NdStringsLoader;

//////////////////////////////////////////////////////////////////////////
//
//  The NdStrings class represents the internationalized text strings
//  for a Zenvenix objects.corba.orbix2 class
//
//  Use the static access methods within this class to retrieve 
//  a string or a formatted message by its key.
//
//
//////////////////////////////////////////////////////////////////////////


public class NdStrings {

// declare the loader that serves the strings of the orbix2 package

   private static NdStringsLoader loader = 
        new NdStringsLoader ((NdStrings.ndStringsClass != null ? NdStrings.ndStringsClass : (NdStrings.ndStringsClass = loadClass("COM.zenvenix.objects.corba.orbix2.NdStrings"))));

    /**
     * Must stay without an initializer. The loader field above is initialized first and assigns
     * this field, and an explicit "= null" would clear it.
     */
    static Class ndStringsClass;

// general use loader methods
    
    static String get (String key) { 
        // Looks up a text by key in the strings of this package.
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
     * Turns ClassNotFoundException into an unchecked error, so that it can be called from a field
     * initializer.
     */
    static Class loadClass (String name) {
        try { 
                return Class.forName(name);
            } catch (java.lang.ClassNotFoundException x) { 
                throw new NoClassDefFoundError (x.getMessage());
            }
    }

}
