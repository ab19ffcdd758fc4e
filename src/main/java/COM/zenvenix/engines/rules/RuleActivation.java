package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.engines.rules.rete.Agenda;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
  *  This class is used to manage argument bindings, local variables, and method
  *  results for the scope of a partially bound rule activation.
  * 
  */
public final class RuleActivation extends NdBaseObject {
    /**
     * The enclosing activation. exchangeStatics, outerScope and findScope walk this chain; it is
     * null at a root made by createRoot.
     */
    private RuleActivation parent;
    private NdRuleAgent ruleAgent;
    private NdObject[] evalPatterns;
    private boolean isCurrent;
    private NdObject instance;
    private Object[] parameters;
    private NdObject statics;
    private Statement bindings;
    private NdFunctionalItem functionalItem;
    /**
     * Compared by identity in outerScope: an unbroken run of ancestors with the same target forms
     * one scope for allStatics and allBindings.
     */
    private NdObject target;
    private Agenda reteNode;
    private boolean pending;  // not used
    private Object value;
    private Object payload;
    /**
     * True when this activation holds its own statics list. createRoot, withFunction and
     * withOwnership set it, and release and disownStatics clear it. The other factory methods
     * leave it as the object from pushContext carries it.
     */
    private boolean isOwner;
    private boolean isMatched;
    private boolean isLocal;
    private boolean isInvalid;
    /**
     * Class-typed declarations recorded by replaceBindings. Each one is reset to null on the
     * target in release. This stays null until the first such declaration.
     */
    private Vector variables;

    /**
     * Constructs a new <code>RuleActivation</code> for the given rule agent.
     * @param agent the rule agent
     */
    RuleActivation(NdRuleAgent agent) {
	super();
	this.ruleAgent = agent;
    }

    /**
     * Returns a new <code>RuleActivation</code> for the given agent with
     * its immediately outer block of bindings as its containing scope.
     * @param agent a rule agent
     * @param parentActivation the immediately enclosing scope
     * @return the new scope
     */
    private static RuleActivation newChild(NdRuleAgent agent,
				RuleActivation parentActivation) {
	// Activations are obtained from the agent through pushContext, and each one must later go back
	// through release(), which calls popContext. Fields the caller does not assign keep whatever
	// the returned object already holds.
	RuleActivation ruleActivation = agent.pushContext();
	ruleActivation.parent = parentActivation;
	return ruleActivation;
    }

    /**
     * Releases this <code>RuleActivation</code>.
     */
    public void release() {
	// The fields are copied into locals first because they are cleared, and the context popped,
	// before the saved instance, variables and statics are released. payload, value, evalPatterns,
	// target and functionalItem are not cleared.
	NdObject oldInstance = this.instance;
	NdObject oldStatics = this.statics;
	NdObject local = this.target;
	Vector v = this.variables;
	this.statics = null;
	this.instance = null;
	this.bindings = null;
	this.parameters = null;
	this.reteNode = null;
	this.isOwner = false;
	this.variables = null;
	// The context goes back to the agent before the saved references are released. The steps after
	// this use only the local copies.
	this.ruleAgent.popContext(this);
	NdObject.releaseObject(oldInstance);
	if (v != null) {
	    int i, serial = v.size();
	    // Each recorded class-typed variable is reset to null on the saved target. A declaration
	    // recorded twice is reset twice.
	    for (i = 0; i < serial; i++)
		local.assign((NdVariable)v.elementAt(i), null);
	}
	// release the statics chain one element at a time
	while (oldStatics != null)
	    oldStatics = oldStatics.endTransient(this);
    }

    /**
     * Builds and Returns a <code>RuleActivation</code> block for script processing.
     * @param agent A runtime agent for this activation.
     * @return The newly created activation block.
     */
    static RuleActivation createRoot(NdRuleAgent agent) {
	// A root has no parent and owns its statics, so an exchangeStatics call climbing the parent
	// chain stops here at the latest.
	RuleActivation ruleActivation = RuleActivation.newChild(agent, null);
	ruleActivation.evalPatterns = null;
	ruleActivation.isCurrent = true;
	// An empty array rather than null, so getParameters() yields a zero-length array at the root
	// and getParameter(i) throws ArrayIndexOutOfBoundsException for every i.
	ruleActivation.parameters = new NdObject[0];
	ruleActivation.instance = null;
	ruleActivation.value = null;
	ruleActivation.functionalItem = agent.getScript();
	ruleActivation.target = null;
	ruleActivation.reteNode = null;
	ruleActivation.isOwner = true;
	ruleActivation.isMatched = false;
	ruleActivation.isInvalid = false;
	ruleActivation.isLocal = false;
	return ruleActivation;
    }

    /**
     * Returns a partially built activation with an added instance binding.
     * @param instance The matched instance for a newly bound class.
     * @param isCurrent The <code>isCurrent</code> value of the new activation.
     * @return An activation containing the given instance.
     */
    RuleActivation  forkWithInstance(NdObject instance, boolean isCurrent) {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = null;
	ruleActivation.isCurrent = isCurrent;
	// The instance is retained here and released by release() on the child, so every activation
	// built this way must be released exactly once. The other factory methods follow the same
	// rule.
	ruleActivation.instance = NdObject.retainObject(instance);
	ruleActivation.value = null;
	// parameters, target, reteNode and payload are shared references with this activation, not
	// copies.
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	// A fork always counts as matched and local, whatever this activation holds.
	ruleActivation.isMatched = true;
	ruleActivation.isInvalid = this.isInvalid;
	ruleActivation.isLocal = true;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> that includes the given
     * patterns and instance.
     * @param patterns The matched patterns for binding instances to operands.
     * @param instance The matched instance for a newly bound class.
     * @param isCurrent The <code>isCurrent</code> value of the new activation.
     * @param isMatched The <code>isMatched</code> and <code>isLocal</code>
     * values of the new activation.
     * @return An activation containing the given instance.
     */
    public RuleActivation withPatterns(NdObject[] patterns,
				NdObject instance,
				boolean isCurrent,
				boolean isMatched) {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	// The patterns array is stored as given, and getPattern reads from it directly.
	ruleActivation.evalPatterns = patterns;
	ruleActivation.isCurrent = isCurrent;
	ruleActivation.instance = NdObject.retainObject(instance);
	ruleActivation.value = null;
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	ruleActivation.isMatched = isMatched;
	ruleActivation.isInvalid = this.isInvalid;
	// isLocal follows isMatched, so a matched child is also local.
	ruleActivation.isLocal = isMatched;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> with a new <code>instance</code>,
     * but otherwise like this activation.
     * @param instance The matched instance for a newly bound class.
     * @return An activation containing the given instance and this
     * one's other properties.
     */
    public RuleActivation withInstance(NdObject instance) {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = this.evalPatterns;
	ruleActivation.isCurrent = this.isCurrent;
	ruleActivation.instance = NdObject.retainObject(instance);
	ruleActivation.value = null;
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	ruleActivation.isMatched = this.isMatched;
	ruleActivation.isInvalid = this.isInvalid;
	ruleActivation.isLocal = this.isLocal;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> with a new <code>value</code>,
     * but otherwise like this activation.
     * @param value A new value for this activation block.
     * @return Returns a new activation containing the given value
     * and this one's other properties.
     */
    public RuleActivation withValue(Object value) {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = this.evalPatterns;
	ruleActivation.isCurrent = this.isCurrent;
	// No instance is kept or retained for a value activation.
	ruleActivation.instance = null;
	ruleActivation.value = value;
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	ruleActivation.isMatched = this.isMatched;
	ruleActivation.isInvalid = this.isInvalid;
	ruleActivation.isLocal = this.isLocal;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> with a new
     * <code>functionalItem</code>, <code>parameters</code> and
     * instance, but otherwise like this activation.
     * @param functionalItem A new executable object for this activation.
     * @param parameters An array of passed parameters for this activation.
     * @param target The instance for this activation. 
     * @return Returns a new <code>RuleActivation</code> containing the given functional item,
     * parameter list, instance and this one's other properties.
     */
    public RuleActivation withFunction(NdFunctionalItem functionalItem,
					Object[] parameters,
					NdObject target) {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = null;
	ruleActivation.isCurrent = this.isCurrent;
	// The given target becomes the child's retained instance, and the target field is cleared.
	// Because outerScope compares targets, the child starts a new scope for allStatics and
	// allBindings unless this activation's target is also null.
	ruleActivation.instance = NdObject.retainObject(target);
	ruleActivation.value = null;
	ruleActivation.parameters = parameters;
	ruleActivation.functionalItem = functionalItem;
	ruleActivation.target = null;
	// Patterns and the rete node are not carried into the call.
	ruleActivation.reteNode = null;
	// The child owns its statics, so statics exchanged during the call are kept apart from the
	// caller's.
	ruleActivation.isOwner = true;
	ruleActivation.isMatched = this.isMatched;
	ruleActivation.isInvalid = this.isInvalid;
	ruleActivation.isLocal = this.isLocal;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> with <code>isOwner</code>
     * set to true, but otherwise like this activation.
     * @return Returns a new <code>RuleActivation</code> with
     * <code>isOwner</code> set to <code>true</code> and with this one's other
     * properties.
     */
    public RuleActivation withOwnership() {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = this.evalPatterns;
	ruleActivation.isCurrent = this.isCurrent;
	// The same instance is retained again, so this activation and the child each hold a reference
	// and each release() gives one back.
	ruleActivation.instance = NdObject.retainObject(this.instance);
	ruleActivation.value = this.value;
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	// From here on, exchangeStatics stops at this child instead of forwarding to the parent.
	ruleActivation.isOwner = true;
	ruleActivation.isMatched = this.isMatched;
	ruleActivation.isInvalid = this.isInvalid;
	ruleActivation.isLocal = this.isLocal;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> with a <code>isMatched</code>
     * property set to true, but otherwise as the current activation.
     * @return Returns a new <code>RuleActivation</code> with a
     * <code>isMatched</code> property set to true, but otherwise as
     * the current activation.
     */
    public RuleActivation withMatched() {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = this.evalPatterns;
	ruleActivation.isCurrent = this.isCurrent;
	ruleActivation.instance = NdObject.retainObject(this.instance);
	ruleActivation.value = this.value;
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	ruleActivation.isMatched = true;
	ruleActivation.isInvalid = this.isInvalid;
	ruleActivation.isLocal = this.isLocal;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Returns a new <code>RuleActivation</code> with a <code>isInvalid</code>
     * property set to true, but otherwise as the current activation.
     * @return Returns a new <code>RuleActivation</code> with a
     * <code>isInvalid</code> property set to true, but otherwise as
     * the current activation.
     */
    public RuleActivation withInvalid() {
	RuleActivation ruleActivation = RuleActivation.newChild(this.ruleAgent, this);
	ruleActivation.evalPatterns = this.evalPatterns;
	ruleActivation.isCurrent = this.isCurrent;
	ruleActivation.instance = NdObject.retainObject(this.instance);
	ruleActivation.value = this.value;
	ruleActivation.parameters = this.parameters;
	ruleActivation.functionalItem = this.functionalItem;
	ruleActivation.target = this.target;
	ruleActivation.reteNode = this.reteNode;
	ruleActivation.isMatched = this.isMatched;
	ruleActivation.isInvalid = true;
	ruleActivation.isLocal = this.isLocal;
	ruleActivation.payload = this.payload;
	return ruleActivation;
    }

    /**
     * Lists only the statics whose isLocal() is true, in chain order, for example "[a,b]".
     */
    private String formatStatics() {
	NdObject object;
	String order = "[";
	for (object= this.statics;
	     object != null;
	     object= object.getTransientObject()) {
	    if (object.isLocal()) {
		if (order.length() > 1)
		    order = order + ",";
		order = order + object;
	    }
	}
	order = order + "]";
	return order;
    }

    /**
     * Returns a string that represents the pattern instances, parameters
     * and this scope's statics.
     * @return A string representing this scope.
     */
    public String toString() {
	return "[eval patterns=" + NdBaseObject.arrayFormat
	    (this.evalPatterns, "[", ",", "]")
	    + " parameters=" + NdBaseObject.arrayFormat
	    (this.parameters, "[", ",", "]")
	    + " instance=" + this.instance
	    + " isCurrent=" + this.isCurrent
	    + " statics=" + this.formatStatics()
	    + "]";
    }

    /**
     * Returns the given exception wrapped as an <code>EvaluationException</code>
     * with the bindings of this scope.
     * @param ex An embedded exception object to wrap with a detail message.
     * @param message The detailed message to include in the exception.
     * @return An exception containing the current bindings
     * and the specified exception <code>ex</code>.
     */
    public EvaluationException wrapError(Throwable ex, String message) {
	// An EvaluationException is returned unchanged and the message is ignored, so wrapping an
	// already wrapped error does not nest it.
	if (ex instanceof EvaluationException)
	    return (EvaluationException)ex;
	// A value exception loses the message as well. It becomes an UnexpectedValueException tied to
	// this scope's bindings.
	if (ex instanceof NdValueException) {
	    return this.valueError(this.bindings, ex);
	}
	return new EvaluationException(this.ruleAgent, ex, message, this.bindings);
    }

    /**
     * Returns the given exception as a <code>AgentException</code>
     * with the bindings of this scope.
     * @param ex The exception to wrap.
     * @param message A detail message for the wrapped exception.
     * @return Returns the given exception as a <code>AgentException</code>
     * with the bindings of this scope.
     */
    public AgentException wrapEvalError(Throwable ex, String message) {
	// Same rules as wrapError, but yielding an AgentException. A value exception is wrapped with a
	// null message.
	if (ex instanceof AgentException)
	    return (AgentException)ex;
	if (ex instanceof NdValueException)
	    return new AgentException(this.ruleAgent,
		new UnexpectedValueException(ex), null, this.bindings);
	return new AgentException(this.ruleAgent, ex, message, this.bindings);
    }

    /**
     * Passes the given exception, wrapped with a description string,
     * to the agent as an error event.
     * @param ex The embedded exception.
     * @param description A description of the error encountered during
     * execution.
     */
    public void reportError(Throwable ex, String description) {
	// Errors reach the agent as events instead of being thrown.
	this.ruleAgent.notifyErrorEvent(this.wrapError(ex, description));
    }

    /**
     * Returns an exception wrapping the given object.
     * @param ex The unexpected value.
     * @param expression The expression under evaluation for the current
     * rule.
     * @return Returns a <code>EvaluationException</code>
     */
    public EvaluationException valueError(Statement expression,
	    Object ex) {
	// ex may be any object, not only a Throwable. The result carries a null message and the given
	// expression rather than this scope's bindings.
	UnexpectedValueException view =
	    new UnexpectedValueException(ex);
	return new EvaluationException(this.ruleAgent, view, null, expression);
    }

    /**
     * Returns the <code>isCurrent</code> property of this activation.
     * @return Returns the <code>isCurrent</code> property.
     */
    public final boolean isCurrent() {
	return this.isCurrent;
    }

    /**
     * Returns the <code>isLocal</code> property of this activation.
     * @return Returns the <code>isLocal</code> property.
     */
    public final boolean isLocal() {
	return this.isLocal;
    }

    final boolean isMatched() {
	return this.isMatched;
    }

    final boolean isInvalid() {
	return this.isInvalid;
    }

    public Statement replaceBindings(Statement bindings,
					      boolean display,
					      NdVariable decl) {
	// The previous bindings are returned for the caller to restore.
	Statement oldBindings = this.bindings;
	this.bindings = bindings;
	// class-typed declarations are remembered so release() can clear them
	if (decl != null && decl.getDeclaredType() instanceof NdClass) {
	    if (this.variables == null)
		this.variables = new Vector();
	    this.variables.addElement(decl);
	}
	// The statement event fires after the new bindings are in place, so a listener sees them on
	// this activation.
	if (display)
	    this.getAgent().fireStatementEvent(this, bindings);
	return oldBindings;
    }

    public void setBindings(Statement bindings) {
	this.bindings = bindings;
    }

    /**
     * Returns the instance of the current activation.
     * @return Returns the instance of the current activation.
     */
    public final NdObject getInstance() {
	return this.instance;
    }

    /**
     * Returns the payload of this activation.
     * @return Returns the payload of this activation.
     */
    public final Object getPayload() {
	return this.payload;
    }

    /**
     * Returns the value of a rule activation.
     * @return Returns the value of a rule activation.
     */
    public final Object getValue() {
	return this.value;
    }

    /**
     * Returns the specified parameter for script interpretation.
     * @param i The index of the requested parameter in the range 0 to
     * the number of parameters less one.
     * @return Returns the requested parameter specified by <code>i</code>.
     */
    public final Object getParameter(int i) {
	// Throws ArrayIndexOutOfBoundsException outside 0 to length-1, and NullPointerException once
	// release() has cleared the array.
	return this.parameters[i];
    }

    /**
     * Returns a list of the currently specified parameters.
     * @return Returns a list of the currently specified parameters.
     */
    public final Object[] getParameters() {
	return this.parameters;
    }

    /**
     * Returns the matched pattern at the specified index.
     * @param i The index of the pattern element.
     * @return Returns the matched pattern at the specified index.
     */
    public final NdObject getPattern(int i) {
	// evalPatterns is null unless it came through withPatterns or a factory that copies it.
	// Calling this on a root, a fork or a function activation therefore throws
	// NullPointerException.
	NdBaseObject.assert_(i < this.evalPatterns.length);
	return this.evalPatterns[i];
    }

    /**
     * Sets the target for the current activation.
     * @param target The target for method invocation.
     */
    void setTarget(NdObject target) {
	this.target = target;
    }

    /**
     * Exchanges the list of statics for this activation with the given value.
     * If this activation does not own its statics, the parent's are exchanged.
     * @param previous The new statics value.
     * @return Returns the list of exchanged statics for this activation.
     */
    final NdObject exchangeStatics(NdObject previous) {
	// A non-owner forwards to its parent, so some ancestor must own its statics. If none does, the
	// walk reaches a null parent and throws NullPointerException.
	if (this.isOwner == false)
	    return this.parent.exchangeStatics(previous);
	NdObject
	    oldStatics = this.statics;
	// Example: with statics s, exchangeStatics(p) installs p and returns s, and a second call with
	// s restores the list.
	this.statics = previous;
	return oldStatics;
    }

    private RuleActivation outerScope() {
	// The parent counts as an outer block of the same scope only when it holds the identical
	// target object.
	return this.parent != null && this.parent.target == this.target
	    ? this.parent : null;
    }

    final RuleActivation findScope() {
	// Climbs past every ancestor with the same target and returns the parent of the outermost one.
	// Example: for A(t1) <- B(t2) <- C(t2), C.findScope() returns A; if A also had t2, the result
	// would be A's parent.
	RuleActivation env = this.outerScope();
	return env == null ? this.parent : env.findScope();
    }

    private void collectStatics(Vector statics) {
	NdObject object = this.statics;
	// Each local static is inserted at the front, so the list ends in reverse chain order: statics
	// a->b give [b,a].
	for (; object != null; object = object.getTransientObject())
	    if (object.isLocal())
		statics.insertElementAt(object, 0);
    }

    /**
     * Returns all of the statics in this activation and in each enclosing
     * scope with the same target.
     * @return Returns a list of the statics for this scope
     * and each enclosing scope.
     */
    final NdObject[] allStatics() {
	Vector allLocals = new Vector();
	RuleActivation env = this;
	// Inner scopes are visited first and every element goes to the front, so the result reverses
	// the walk. Inner statics a->b and outer x->y give [y,x,b,a].
	for (; env != null; env = env.outerScope())
	    env.collectStatics(allLocals);
	// The result is a zero-length array when no local static is found.
	NdObject[] allStatics = new NdObject[allLocals.size()];
	allLocals.copyInto(allStatics);
	return allStatics;
    }

    /**
     * Returns the variables bound in this scope and in each enclosing
     * scope with the same target.
     * @return Returns a list of the bound variables for this scope
     * and each enclosing scope.
     */
    final NdVariable[] allBindings() {
	Vector allBindings = new Vector();
	RuleActivation env = this;
	// Visits this scope, then each outer block with the same target. Scopes with null bindings are
	// skipped, and the order within a scope is left to collectVariables.
	for (; env != null; env = env.outerScope())
	    if (env.bindings != null)
		env.bindings.collectVariables(allBindings);
	NdVariable[] allLocals = new NdVariable[allBindings.size()];
	allBindings.copyInto(allLocals);
	return allLocals;
    }

    /**
     * Returns the Agent bound to this scope.
     * @return Returns the Agent bound to this scope.
     */
    final NdRuleAgent getAgent() {
	return this.ruleAgent;
    }

    /**
     * Returns the evaluation patterns of this activation.
     * @return Returns the evaluation patterns.
     */
    final NdObject[] getPatterns() {
	return this.evalPatterns;
    }

    /**
     * Returns the instance of this activation.
     * @return Returns the instance of this activation.
     */
    final NdObject peekInstance() {
	return this.instance;
    }

    /**
     * Returns the operator bindings for the current scope.
     * @return Returns the operator bindings for the current scope.
     */
    final Statement getBindings() {
	return this.bindings;
    }

    /**
     * Returns the node representing the activation in the RETE tree.
     * @return Returns the node representing the activation in the RETE tree.
     */
    final Agenda getReteNode() {
	return this.reteNode;
    }

    /**
     * Returns the executable item bound to the current execution context.
     * @return Returns the executable item bound to the current execution
     * context.
     */
    final NdFunctionalItem getFunctionalItem() {
	return this.functionalItem;
    }

    /**
     * Sets a new parent scope for this activation.
     * @param parent The new parent scope.
     * @return Returns the old parent scope.
     */
    final RuleActivation swapParent(RuleActivation parent) {
	// A new parent also changes where exchangeStatics forwards and what outerScope and findScope
	// return. The old parent is returned for restoring.
	RuleActivation old = this.parent;
	this.parent = parent;
	return old;
    }

    /**
     * Sets new rete node value for this activation.
     * @param reteNode The new agenda node.
     */
    final void setReteNode(Agenda reteNode) {
	this.reteNode = reteNode;
    }

    /**
     * Returns the target of this activation.
     * @return Returns the target of this activation.
     */
    public NdObject getTarget() {
	return this.target;
    }

    /**
     * Records the given object as a payload for this activation.
     * @param payload The data to store.
     */
    final void setPayload(Object payload) {
	this.payload = payload;
    }

    void dumpReferenceCounts() {
	NdBaseObject.trace("*********** REFERENCE COUNTS DUMP ************************");
	NdObject curObject = this.ruleAgent.getObjectTypeInternal().peekFirstInstance();
	while (curObject != null) {
	    curObject.dumpRefCounts();
	    curObject = curObject.getNextObject();
	}
    }

    private void incrementAllRefs() {
	NdObject curObject = this.ruleAgent.getObjectTypeInternal().peekFirstInstance();
	while (curObject != null) {
	    curObject.addReference();
	    curObject = curObject.getNextObject();
	}
    }

    private void decrementAllRefs() {
	NdObject curObject = this.ruleAgent.getObjectTypeInternal().peekFirstInstance();
	while (curObject != null) {
	    curObject.removeReference();
	    curObject = curObject.getNextObject();
	}
    }

    private void deleteAll() {
	NdObject curObject = this.ruleAgent.getObjectTypeInternal().peekFirstInstance();
	while (curObject != null) {
	    // The successor is read before deleteIfUnreferenced(), so the walk never follows the link of
	    // an instance it has just deleted.
	    NdObject nextObject = curObject.getNextObject();
	    curObject.deleteIfUnreferenced();
	    curObject = nextObject;
	}
    }

    /**
     * Runs the object life cycle pass over all instances of the agent
     * when the agent controls object life cycles.
     */
    public void cleanup() {
	NdRuleAgent agent = this.getAgent();
	// Without agent control of object life cycles, this does nothing.
	if (agent.controlObjectLifeCycle() != true)
	  return;
	// All counts are raised before any is lowered. Deletion starts only after both passes over the
	// same instance list.
	this.incrementAllRefs();
	this.decrementAllRefs();
	this.deleteAll();
    }

    /**
     * Marks this activation as no longer owning its statics list.
     */
    void disownStatics() {
	// After this, exchangeStatics forwards to the parent, which must then exist. release() also
	// clears this flag.
	this.isOwner = false;
    }
}
