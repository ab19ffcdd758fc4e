package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

/**
 * Class <code>NdFunctionalItem</code> is the common abstract
 * superclass for <code>NdFunction</code> and <code>NdRule</code>.
 * @see NdFunction
 * @see NdRule
 */

public abstract class NdFunctionalItem extends NdNamedItem
{


  /**
   * The namespace containing this item's parameters and locals.
   */
  private NamespaceScope namespace;


  /**
   * The parameter descriptors.
   */
  private NdParameter[] parameters;


  /**
   * The return type.
   */
  private NdType returnType;


  /**
   * An optional initialization expression.
   */
  private Statement initializer;


  /**
   * A list of event handlers.
   */
  private Vector eventHandlers;


  /**
   * A suffix added to the names of frame
   * classes.
   */
  public static final String FRAME_SUFFIX = ".$frame";


  /**
   * The name of the item holding the global variables.
   */
  public static final String DEFAULT_SCRIPT_NAME = "$globals";


  /**
   * The name of a script's default rule set.
   */
  public static final String DEFAULT_RULESET_NAME = "$defaultRuleSet";


  /**
   * The frame class.
   */
  private AbstractClassDefinition frameClass;


  /**
   * Gets the namespace.
   */
  NamespaceScope getNamespace()
  {
    return namespace;
  }


  /**
   * Creates a new <code>NdFunctionalItem</code>.
   */
  public NdFunctionalItem(RuleCompilerBase ctx, FrameContext iee,
    String name)
    throws NdModelException
  {
    // retained is true, so the container keeps any earlier item of this name as this item's
    // overload, which checkOverloadClash() walks.
    super(ctx.getScope(), iee,
      name, ctx.getVoidType(), true);

    // Create the parameter and local namespace
    namespace = new NamespaceScope(ctx.getRuleAgent(),
      ctx.getScope(), this);

    // Start with a void return type and no parameters until
    // the signature is set.
    returnType = ctx.getRuleAgent().getVoidTypeInternal();
    // An empty array rather than null lets lookupParameter(), hasSameSignature() and
    // getSignatureString() work before setSignature() is called.
    parameters = new NdParameter[0];

  }


  /**
   * Creates a new NdFunctionalItem attached to the
   * default RuleSet of a script.
   */
  public NdFunctionalItem(Script script)
    throws NdModelException
  {

    super(script.getNamespace(),
      script.getSourceLocation(),
      DEFAULT_RULESET_NAME,
      script.getAgent().getVoidTypeInternal(), true);

    namespace = new NamespaceScope(script.getAgent(), script.getNamespace(), this);
    parameters = new NdParameter[0];
    returnType = script.getAgent().getVoidTypeInternal();

  }


  /**
   * Creates a new NdFunctionalItem attached to the
   * global variables of the rule agent.
   */
  public NdFunctionalItem(NdRuleAgent ruleAgent, FrameContext ndSourceSpan)
    throws NdModelException
  {

    // With no container, NdNamedItem takes the agent from ndSourceSpan, or from the void type if
    // the span is null, and registers the item nowhere.
    super(null, ndSourceSpan, DEFAULT_SCRIPT_NAME,
      ruleAgent.getVoidTypeInternal(), true);

    namespace = new NamespaceScope(ruleAgent, this);
    parameters = new NdParameter[0];
    returnType = ruleAgent.getVoidTypeInternal();

  }


  /**
   * Casts this NdNamedItem to NdFunctionalItem.
   */
  public NdFunctionalItem asNdFunctionalItem()
  {
    return this;
  }


  /**
   * Sets the signature.
   */
  public final void setSignature(RuleCompilerBase ctx,
    NdParameter[] parameters, NdType returnType)
    throws NdModelException
  {

    // Both fields are assigned before the clash check because hasSameSignature() reads
    // this.parameters. If the check throws, the new signature stays in place.
    this.parameters = parameters;
    this.returnType = returnType;

    // Check if this is an overload clash
    checkOverloadClash(ctx);

  }


  /**
   * Gets the next overload that is an NdFunctionalItem,
   * or null if there is none.
   */
  public NdFunctionalItem getNextOverload()
  {
    NdNamedItem ret = getNextItem();
    // Same-named items that are not functions or rules are skipped.
    while (ret != null && (! (ret instanceof NdFunctionalItem)))
      ret = ret.getNextItem();
    return (NdFunctionalItem) ret;
  }


  /**
   * Looks up a parameter by name.
   */
  public NdParameter lookupParameter(String name)
  {
    for (int i = 0; i < parameters.length; i++)
      if (parameters[i].getItemName().equals(name))
        return parameters[i];
    return null;
  }


  /**
   * Returns if this item's parameters have the
   * same types as another item.
   */
  private boolean hasSameSignature(NdFunctionalItem other)
    throws NdModelException
  {

    if (parameters.length != other.parameters.length)
      return false;

    // Check if the parameter types match
    for (int i = 0; i < parameters.length; i++)
    {
      // Types are compared by identity. Parameter names and the return type play no part, so
      // f(a:T)->R clashes with f(b:T)->void.
      if (parameters[i].getDeclaredType()
             != other.parameters[i].getDeclaredType())
        return false;
    }

    return true;

  }


  /**
   * Gets a string describing the signature.
   */
  public String getSignatureString()
  {

    String ret = getItemName() + "(";
    for (int i = 0; i < parameters.length; i++)
    {
      // For f with parameters a:T and b:U returning R this builds "f(a:T,b:U)->R".
      if (i > 0) ret = ret + ",";
      ret = ret + parameters[i].getItemName() + ":" +
        parameters[i].getDeclaredType();
    }
    ret = ret + ")->" + returnType;

    return ret;

  }


  /**
   * Checks if this item clashes with an overloaded item
   * and throws an NdModelException if so.
   */
  private void checkOverloadClash(RuleCompilerBase ctx)
    throws NdModelException
  {

    // Only items registered under this name before this one are in the chain, so a later
    // definition reports the clash.
    for (NdFunctionalItem next = getNextOverload(); next != null; next = next.getNextOverload())
    {

      // Check if the parameter types match
      if (hasSameSignature(next))
        throw ctx.createError(getSourceLocation(),
          NdStrings.getFormatted("OverloadClash", next.getSignatureString()));

    }

  }


  /**
   * Gets the parameters.
   */
  public final NdParameter[] getParameters()
  {
    return parameters;
  }


  /**
   * Gets the declared return type.
   */
  public final NdType getReturnType()
  {
    return returnType;
  }


  /**
   * Sets the initialization expression.
   */
  public void setInitializer(RuleCompilerBase ctx, Statement ie)
  {
    this.initializer = ie;
  }


  /**
   * Gets the initialization expression.
   */
  final Statement getInitializerInternal()
  {
    return initializer;
  }


  /**
   * Gets the initialization expression.
   */
  public final Statement getInitializer()
  {
    return initializer;
  }


  /**
   * Defines the frame class for this item.
   */
  public AbstractClassDefinition createFrameClass(RuleCompilerBase ctx)
    throws NdModelException
  {

    // For an item named foo the class is "foo.$frame", derived from the object type. Each call
    // replaces the previous frame class.
    this.frameClass =
      new NamedDynamicClass(ctx.getScope(), getSourceLocation(),
        getItemName() + FRAME_SUFFIX, getAgent().getObjectTypeInternal());
    this.frameClass.setSystem(true);

    return frameClass;

  }


  /**
   * Gets the frame class.
   */
  AbstractClassDefinition getFrameClassInternal()
  {
    return frameClass;
  }


  /**
   * Gets the frame class.
   */
  public AbstractClassDefinition getFrameClass()
  {
    return frameClass;
  }


  /**
   * Gets the function's or rule's frame object.
   */
  public NdObject getFrameObject()
  {
    // Needs createFrameClass() to have run first. Returns the frame most recently instantiated
    // from the class.
    return frameClass.getLastInstance();
  }


  /**
   * Gets the function's namespace scope, which contains its
   * parameters and local variables.
   */
  public NamespaceScope getContents()
  {
    return namespace;
  }


  /**
   * Adds an event handler.
   */
  void addEventHandler(NdEventHandler eh)
  {

    // Create the collection if needed.
    if (eventHandlers == null)
      eventHandlers = new Vector();

    // Add a handler
    eventHandlers.addElement(eh);

  }


  /**
   * Gets the collection of event handlers.
   */
  synchronized public NdEventHandler[] getEventHandlers()
  {

    // Returns a copy, so callers can't alter the list. The result is an empty array if no handler
    // was ever added.
    NdEventHandler[] list =
      eventHandlers == null ?
      new NdEventHandler[0] :
      new NdEventHandler[eventHandlers.size()];

    if (eventHandlers != null)
      eventHandlers.copyInto(list);

    return list;

  }


  /**
   * Enables the event handlers for this item,
   * traversing backward.
   */
  void enableEventHandlers()
  {

    if (eventHandlers == null) return;

    // Handlers are enabled last to first. disableEventHandlers() goes first to last.
    for (int i = eventHandlers.size() - 1; i >= 0; i--)
      ((NdEventHandler) eventHandlers.elementAt(i)).onEnabledChanged(true);

  }


  /**
   * Disables the event handlers for this item,
   * traversing forward.
   */
  void disableEventHandlers()
  {

    if (eventHandlers == null) return;

    for (int i = 0; i < eventHandlers.size(); i++)
      ((NdEventHandler) eventHandlers.elementAt(i)).onEnabledChanged(false);

  }


  /**
   * Evaluates the body; implemented by derived classes.
   */
  public abstract Object doEvaluate(RuleActivation evc)
    throws NdValueException;


  /**
   * Returns the flag used when initializing the frame object.
   */
  abstract boolean usesFrameInstance();


  /**
   * Initialize the frame object.
   */
  void instantiateFrame(RuleActivation evc)
  {

    // Get the frame class
    AbstractClassDefinition frameClass = this.getFrameClassInternal();

    // Create the frame object
    NdObject frameObject = frameClass.instantiate(evc);

    // Initialize the frame object
    frameObject.registerInstance(evc, usesFrameInstance());

    // Initialize the variables and objects that the item declares
    if (getInitializerInternal() != null)
      getInitializerInternal().checkNoValue(evc);

  }


  /**
   * Performs the tasks that function and rule implementations
   * have in common around <code>doEvaluate()</code>.
   */
  public Object evaluate(RuleActivation evc)
    throws NdValueException
  {

    // Store a return value, which defaults to UNAVAILABLE
    // in the case of an exception.
    Object ret = NdValueException.UNAVAILABLE;
    // Any exception other than an Error still reaches the finally block. In that case handlers are
    // disabled and the end event fires with ret still UNAVAILABLE.
    boolean noError = true;
    try
    {

      // Notify that the function has begun.
      evc.getAgent().fireFunctionalItemEvent(this,
        1024, evc.getParameters(),
        ret);

      // Enable all listeners
      enableEventHandlers();

      // Instantiate the frame object.
      instantiateFrame(evc);

      // Invoke the body
      ret = doEvaluate(evc);

    }
    catch (Error e)
    {
      // Skip the cleanup when an Error is thrown
      noError = false;
      // After an Error, handlers stay enabled and no end event fires.
      throw e;
    }
      finally
      {
        if (noError)
        {

          // Disable all listeners
          disableEventHandlers();

          // Notify that the execution has ended
          evc.getAgent().fireFunctionalItemEvent(this,
            2048, evc.getParameters(),
            ret);

        }
      }

    return ret;

  }


  /**
   * Invokes this item with the given arguments and returns the result.
   */
  public Object invoke(Object[] parms)
    throws NdValueException
  {

    // Checked before a context is created, so a refused load leaves nothing to release.
    getAgent().checkLoadAllowed(getName());

    // Get the RuleActivation
    RuleActivation evc = getAgent().getCurrentContext().
      withFunction(this, parms, null);

    // Run
    boolean noError = true;
    Object ret;
    try
    {
      ret = evaluate(evc);
    }
    catch (ReturnValueException w)
    {
      // The return value travels in the exception. evaluate()'s end event has already fired, with
      // UNAVAILABLE as the value.
      ret = w.getReturnValue();
    }
    catch (Error e)
    {
      // Skip the release when an Error is thrown
      noError = false;
      throw e;
    }
      finally
      {
        // Released after normal completion, a ReturnValueException or any other exception, but not
        // after an Error.
        if (noError) evc.release();
      }

    // An object result is registered as transient and then released before it is returned.
    if (ret instanceof NdObject)
    {
      NdObject retObj = (NdObject) ret;
      retObj.registerTransient();
      retObj.release();
    }

    return ret;

  }


}
