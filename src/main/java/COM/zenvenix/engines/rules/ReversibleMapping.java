package COM.zenvenix.engines.rules;

import java.util.Hashtable;

/**
 ** This class provides two basic mapping tables for two-way mappings
 ** of internal and external information.  Both internal and external information
 ** are allowed to be anything, including null values and unavailable values.
 */
class ReversibleMapping
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** Hashtable of all mappings from internal to external values.
     */
    private Hashtable forward;

    /**
     ** Hashtable of all mappings from external to internal values.
     */
    private Hashtable backward;

    // Constructors ///////////////////////////////////////////////////////////

    /**
     ** Create a new empty two-way mapping.
     */
    ReversibleMapping()
    {
	forward = new Hashtable();
	backward = new Hashtable();
    }

    // Utilities //////////////////////////////////////////////////////////////

    /**
     ** When using values as keys, we use an 'always-hashable' sentinel value in place
     ** of the null value, since null values cannot be used as keys in a Hashtable.
     */
    private static final Object nullMarker = new Object();

    /**
     ** Convert a value to a key, replacing null with the null marker and any
     ** unavailable value with NdValueException.UNAVAILABLE.
     */
    private Object toKey(Object value)
    {
	if (value == null)
	    return(nullMarker);
	else if (value instanceof NdUnavailableValueException)
	    return(NdValueException.UNAVAILABLE);
	else
	    return(value);
    }

    // Mapping Operations /////////////////////////////////////////////////////

    /**
     ** Add a mapping between a corresponding internal and external value in both
     ** directions, replacing any existing mapping for either value.
     */
    void bind(Object internal, Object external)
    {
	internal = toKey(internal);
	external = toKey(external);
	forward.put(internal, external); backward.put(external, internal);
    }

    /**
     ** Remove the mapping from the internal value and the mapping from the external
     ** value.
     */
    void unbind(Object internal, Object external)
    {
	internal = toKey(internal);
	external = toKey(external);
	forward.remove(internal); backward.remove(external);
    }

    /**
     ** Lookup an external value corresponding to an internal value, returning the internal
     ** value itself if no corresponding external value exists.
     **
     ** @param internal The internal value to look up the extern value for.
     **
     ** @return The corresponding external value, or the internal value itself if there
     ** is no corresponding external value.
     */
    Object lookup(Object internal)
    {
	Object external; Object key;

	key = toKey(internal);
	if ((external = forward.get(key)) != null)
	    {
		if (external == nullMarker)
		    external = null;
	    }
	else
	    external = internal;
	return(external);
    }

    /**
     ** Lookup an internal value corresponding to an external value, returning the
     ** external value itself if no corresponding value exists.
     **
     ** @param external The external value to look up the internal value for.
     **
     ** @return The corresponding internal value, or the external value itself if there
     ** is no corresponding internal value.
     */
    Object reverseLookup(Object external)
    {
	Object internal; Object key;

	key = toKey(external);
	if ((internal = backward.get(key)) != null)
	    {
		if (internal == nullMarker)
		    internal = null;
	    }
	else
	    internal = external;
	return(internal);
    }
}
