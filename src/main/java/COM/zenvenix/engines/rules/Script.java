package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

/**
 ** This class represents a single script containing definitions of classes,
 ** functions and rules to perform.
 */
public final class Script extends NdFunctionalItem
{
    // Construction ///////////////////////////////////////////////////////////

    /**
     ** Construct a new script for a rule agent.
     */
    Script(NdRuleAgent agent, FrameContext range)
	throws NdModelException
    {
	super(agent, range);
    }

    // Kind Name //////////////////////////////////////////////////////////////

    /**
     ** Get the name of this kind of object.
     */
    String getKindName()
    {
	return("a script");
    }

    // Decoding ///////////////////////////////////////////////////////////////

    /**
     ** Get this as a script.
     */
    public final Script asNdScript()
    {
	return(this);
    }

    // Contents Access ////////////////////////////////////////////////////////

    /**
     ** Find a type with the given name contained in the namespace, passing true if the
     ** existence of the type is mandatory.
     */
    public NdType findType(String name, boolean ensure)
    {
	return(getNamespace().lookupType(name, ensure));
    }

    /**
     ** Get the classes declared as members of the script.
     */
    public NdClass[] getClasses()
    {
	return(getNamespace().getDynamicClasses());
    }

    /**
     ** Find a class with the given name, possibly ensuring its existence.
     **
     ** @param name The name being requested.
     **
     ** @param ensure If true, the class must exist.
     **
     ** @return The class requested, if it exists.
     */
    public AbstractClassDefinition lookupClass(String name, boolean ensure)
    {
	return(getNamespace().lookupDynamicClass(name, ensure));
    }

    /**
     ** Find a class object with the given instance name, returning null if the class
     ** is not found.
     */
    public NdObject lookupClassObject(String className, String objectName, boolean ensure)
    {
	NdClass cls;

	cls = lookupClass(className, ensure);
	return(cls == null ? null : cls.lookupObject(objectName));
    }

    /**
     ** Get the static object classes declared in the script.
     */
    public NdStaticObjectClass[] getStaticClasses()
    {
	return(getNamespace().getStaticClasses());
    }

    /**
     ** Get the static object entities declared as members of the script.
     */
    public NdObject[] getStaticObjects()
    {
	return(getNamespace().getStaticObjects());
    }

    /**
     ** Find a static object with the given name contained in the namespace, passing
     ** true if the existence of the object is mandatory.
     */
    public NdObject lookupStaticObject(String name, boolean ensure)
    {
	return(getNamespace().lookupStaticObject(name, ensure));
    }

    /**
     ** Get the rulesets declared as members of the script.
     */
    public NdRuleSet[] getRuleSets()
    {
	return(getNamespace().getRuleSets());
    }

    /**
     ** Find an NdRuleSet with the given name, possibly ensuring its existence.
     **
     ** @param name The name being requested.
     **
     ** @param ensure If true, the rule set must exist.
     **
     ** @return The rule set requested, if it exists.
     */
    public NdRuleSet lookupRuleSet(String name, boolean ensure)
    {
	return(getNamespace().lookupRuleSet(name, ensure));
    }

    /**
     ** Get the functions declared as members of the script.
     */
    public NdFunction[] getFunctions()
    {
	return(getNamespace().getFunctions());
    }

    /**
     ** Find an NdFunction with the given name, possibly ensuring its existence.
     **
     ** @param name The name being requested.
     **
     ** @param ensure If true, the function must exist.
     **
     ** @return The function requested, if it exists.
     */
    public NdFunction lookupFunction(String name, boolean ensure)
    {
	return(getNamespace().lookupFunction(name, ensure));
    }

    /**
     ** Get the global variables declared as members of the script.
     */
    public NdVariable[] getVariables()
    {
	return(getNamespace().getVariables());
    }

    /**
     ** Find an NdVariable with the given name in the script's scope.
     **
     ** @param name The name being requested.
     **
     ** @param inherits If true, the enclosing scopes are searched as well.
     **
     ** @return The variable requested, if it exists.
     */
    public NdVariable lookupVariable(String name, boolean inherits)
    {
	return(getNamespace().lookupVariable(name, inherits));
    }

    /**
     ** Get the patterns declared as members of the script.
     */
    public NdPattern[] getPatterns()
    {
	return(getNamespace().getPatterns());
    }

    /**
     ** Find an NdPattern with the given name, possibly ensuring its existence.
     **
     ** @param name The name being requested.
     **
     ** @param ensure If true, the pattern must exist.
     **
     ** @return The pattern requested, if it exists.
     */
    public NdPattern lookupPattern(String name, boolean ensure)
    {
	return(getNamespace().lookupPattern(name, ensure));
    }

    /**
     ** Get all named items in the script.
     */
    public NdNamedItem[] getItems()
    {
	return(getNamespace().getItems());
    }

    /**
     ** This is a debugging method that traces the contents of the script.
     */
    void traceContents()
    {
	NdBaseObject.trace("classes: " + NdBaseObject.niceString(getClasses()));
	NdBaseObject.trace("objects: " + NdBaseObject.niceString(getStaticClasses()));
	NdBaseObject.trace("functions: " + NdBaseObject.niceString(getFunctions()));
	NdBaseObject.trace("variables: " + NdBaseObject.niceString(getVariables()));
	NdBaseObject.trace("patterns: " + NdBaseObject.niceString(getPatterns()));
	NdBaseObject.trace("rulesets: " + NdBaseObject.niceString(getRuleSets()));
    }

    // Status /////////////////////////////////////////////////////////////////

    /**
     ** Test whether or not this is a dynamic script; always false.
     */
    final boolean isDynamic()
    {
	return(false);
    }

    /**
     ** The globals frame is not written while the agent propagates: a script is not dynamic.
     */
    final boolean usesFrameInstance()
    {
	return(isDynamic());
    }

    // Execution ///////////////////////////////////////////////////////////////

    /**
     ** Enter the local scope of a scripted entity.
     **
     ** @param ll The evaluation context to execute the entity with.
     */
    void enterFunctionalScope(RuleActivation ll)
    {
	instantiateFrame(ll);
	enableEventHandlers();
    }

    /**
     ** Scripts are not evaluated directly; this always fails an assertion.
     **
     ** @param ll The evaluation context.
     */
    final public Object doEvaluate(RuleActivation ll)
	throws NdValueException
    {
	NdBaseObject.assert_(false);
	return(null);
    }
}
