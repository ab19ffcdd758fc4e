package COM.zenvenix.objects.corba.orbix2;

import COM.zenvenix.utilities.NdWrappedException;

/////////////////////////////////////////////////////////////////////
//
//  Orbix exception class used by the Orbix bridge to 
//  wrap an error raised while invoking an Orbix method.
//
/////////////////////////////////////////////////////////////////////


public class Orbix2Exception extends NdWrappedException {
    
    public Orbix2Exception() { 
        super();
    }
    
    public Orbix2Exception (Exception source) { 
        super(source);
    }
    
    public Orbix2Exception (String message) { 
        super(message);
    }
    
    /**
     * The message is the localized text chosen by the bridge, and the source is the failure raised
     * while invoking the Orbix method.
     */
    public Orbix2Exception (String message,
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
