package COM.zenvenix.engines.rules;

/**
 ** This class represents a request to have an instance associated within a rule
 ** agent that represents a given transient value.
 */
public final class TransientInstanceRequest
    implements ExternalObjectProvider, NdAdvisorRequestEvent
{
    // Fields /////////////////////////////////////////////////////////////////

    /**
     ** The transient for which an instance is requested.
     */
    private Object value;

    /**
     ** The name of the agent mapping to use when asking for the external object, if any.
     */
    private String mappingName;

    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Construct a new TransientInstanceRequest object representing a request for an
     ** instance of a particular name and transient value.
     **
     ** @param mappingName The name of the agent mapping to use when asking for the external
     ** object, or null to use the default mapping of the agent.
     **
     ** @param value The transient value for which the request is placed.
     */
    TransientInstanceRequest(String mappingName, Object value)
    {
	this.mappingName = mappingName;
	this.value = value;
    }

    /**
     ** Construct a new TransientInstanceRequest object representing a request for an
     ** instance.
     **
     ** @param value The transient value for which the request is placed.
     */
    TransientInstanceRequest(Object value)
    {
	this(null, value);
    }

    // Processing /////////////////////////////////////////////////////////////

    /**
     ** Resolve this request for a particular agent.
     **
     ** @param agent The agent to resolve the request with respect to.
     **
     ** @return The object the request has been resolved to.
     */
    public NdObject resolveInstance(NdRuleAgent agent)
    {
	NdObject instance;

	instance = null;
	if ((instance = (NdObject)agent.getExternalObject(value)) == null)
	    {
		if (mappingName != null)
		    instance = agent.mapTransientInstance(mappingName, value);
		else
		    instance = agent.mapTransientInstance(value);
		instance.use();
	    }
	return(instance);
    }

    /**
     ** Get the transient value of this request.
     */
    public Object getValue()
    {
	return(value);
    }

    /**
     ** Resolve this request for a particular agent.
     **
     ** @param agent The agent to resolve the request with respect to.
     **
     ** @return The object the request has been resolved to.
     */
    public NdObject resolve(NdRuleAgent agent)
    {
	return(resolveInstance(agent));
    }
}
