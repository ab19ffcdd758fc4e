/*
 * Gives the package access to its message strings. A single static loader, tied to this class, is
 * created when the class loads. Each method forwards a key, plus zero to four arguments or an
 * argument array, to that loader for lookup or formatting.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdStringsLoader;

class NdStrings
{
    private static NdStringsLoader loader =
        new NdStringsLoader( NdStrings.class );
    
    static String getString( String key )
    {
        return loader.get( key );
    }
    
    static String getFormattedArray( String key, Object[] args )
    {
        // Takes an argument array, for keys needing more arguments than the fixed-arity helpers
        // below allow.
        return loader.format( key, args );
    }
    
    static String getFormatted( String key, Object arg0 )
    {
        return loader.format( key, arg0 );
    }
    
    static String getFormattedPair( String key, Object arg0, Object arg1 )
    {
        return loader.format( key, arg0, arg1 );
    }
    
    static String getFormattedTriple( String key, Object arg0, Object arg1,
                                      Object arg2 )
    {
        return loader.format( key, arg0, arg1, arg2 );
    }
    
    static String getFormattedQuad( String key, Object arg0,
                                    Object arg1, Object arg2, Object arg3 )
    {
        return loader.format( key, arg0, arg1, arg2, arg3 );
    }
}
