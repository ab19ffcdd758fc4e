package COM.zenvenix.objects.corba.orbix;

import COM.zenvenix.utilities.NdWrappedException;

/////////////////////////////////////////////////////////////////////
//
//  OrbixWeb exception class used by the Orbix-Web bridge to 
//  wrap an error raised while invoking an Orbix method.
//
/////////////////////////////////////////////////////////////////////


public class OrbixWebException extends NdWrappedException {
    
    public OrbixWebException() { 
        super();
    }
    
    public OrbixWebException (Exception source) { 
        super(source);
    }
    
    public OrbixWebException (String message) { 
        super(message);
    }
    
    /**
     * The message is the localized text chosen by the bridge, and the source is the failure raised
     * while invoking the Orbix method.
     */
    public OrbixWebException (String message,
                              Exception source) { 
        super (message, source);
    }    
    
    /**
     * All constructors here take only Exception sources, which is what lets this cast hold.
     */
    public Exception getSourceException() { 
        return (Exception)getSourceThrowable();
    }
}
