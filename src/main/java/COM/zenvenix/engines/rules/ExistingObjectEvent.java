package COM.zenvenix.engines.rules;

/**
 ** This class encapsulates an external object provider that wraps an object that
 ** already exists.
 */
public final class ExistingObjectEvent
    implements ExternalObjectProvider, NdAdvisorRequestEvent
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The existing object.
     */
    private NdObject existingObject;

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Construct an event wrapping an existing object.
     */
    ExistingObjectEvent(NdObject object)
    {
	this.existingObject = object;
	object.use();
    }

    // Resolution /////////////////////////////////////////////////////////////

    /**
     ** Resolve the request for an object, which is just the wrapped object in this case.
     */
    public NdObject resolve(NdRuleAgent agent)
    {
	return(existingObject);
    }

    /**
     ** Get the value represented by the event; always null.
     */
    public Object getValue()
    {
	return(null);
    }
}
