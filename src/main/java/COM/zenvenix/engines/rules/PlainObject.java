package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

/**
 ** This class represents actual ordinary objects made for the class system.
 */
public final class PlainObject extends NdObject
{
    /**
     ** Create a new PlainObject belonging to (an instance of) a class.
     */
    public PlainObject(NdClass owningClass, RuleActivation ll)
    {
	super(owningClass, ll);

	initializeObject(ll);
    }

    /**
     ** Get a human-readable string describing this object for debugging purposes.
     **
     ** @return The human-readable description of this object.
     */
    public final String getDebugString()
    {
	return(toString());
    }

    /**
     ** Test if this instance represents a collection.  PlainObjects are never
     ** collections.
     **
     ** @return Always false.
     */
    public final boolean isCollection()
    {
	return(false);
    }

    /**
     ** Test if an instance is a notifying collection, a collection that supports
     ** notifications of change as items are added or removed.  PlainObjects are
     ** never collections.
     */
    public final boolean isNotifyingCollection()
    {
	return(false);
    }

    /**
     ** Populate this object's values from an IndexedPropertyValues.  Not supported
     ** for PlainObjects; always fails an assertion.
     */
    final void populateItems(IndexedPropertyValues source, boolean clear)
    {
	NdBaseObject.assert_(false);
    }
}
