package COM.zenvenix.objects.java;

import java.beans.EventSetDescriptor;

/**
 * Information about an event set provided by a BeanInfo class: the
 * underlying event set descriptor and how it was detected.
 */

public class EventSetInfo
    implements Cloneable
{
    //
    // The following type constants are used to identify how
    // the information was generated.
    //

    /**
     * This EventSetInfo was loaded from the canonical java.beans.EventSetDescriptor
     * or from a default low level introspection.
     */
    public	static final int	TYPE_DEFAULT = 0;

    /**
     * This EventSetInfo was generated after looking for the pair of add/remove
     * methods taking a property name and a listener.
     */
    public static final int	TYPE_NAMED = 1;

    /**
     * This EventSetInfo was generated from an event set whose add method
     * takes the specific listener type (put in the descriptor).
     */
    public static final int	TYPE_UNNAMED = 2;

    //
    // Our event set data.
    //
    private int type;
    private EventSetDescriptor eventSetDescriptor;

    //
    // Define our class constructor.
    //
    EventSetInfo(int setType,
		 EventSetDescriptor setDescriptor)
    {
	// The type is not checked against the TYPE_ constants.
	type =  setType;
	eventSetDescriptor = setDescriptor;
    }

    /**
     * Clones the object.
     */
    public Object clone()
    {
	// The copy is shallow and shares the same EventSetDescriptor.
	EventSetInfo copy = null;
	try {
	    // Cannot throw, because the class implements Cloneable.
	    copy = (EventSetInfo) super.clone();
	} catch (CloneNotSupportedException e) {
	    // Should never come here.
	    throw new InternalError(e.toString());
	}
	return copy;
    }

    /**
     * Returns a value indicating how this descriptor was detected.
     */
    public int getType()
    {
	return type;
    }

    /**
     * Returns the event set information from the Java introspector.
     */
    public EventSetDescriptor getEventSetDescriptor()
    {
	return eventSetDescriptor;
    }
}
