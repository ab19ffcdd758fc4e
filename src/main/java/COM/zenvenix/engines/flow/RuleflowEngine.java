package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdAdvisorControlEvent;
import COM.zenvenix.engines.rules.NdAdvisorExternalEventManager;
import COM.zenvenix.engines.rules.NdAdvisorGetRequestConfig;
import COM.zenvenix.engines.rules.NdAgentMain;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdExitRuntimeException;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleAgentEvent;
import COM.zenvenix.engines.rules.RuleAgentListener;
import COM.zenvenix.engines.rules.TransientInstanceRequest;
import COM.zenvenix.engines.rules.ExternalObjectProvider;
import COM.zenvenix.utilities.NdClientEvent;
import COM.zenvenix.utilities.NdClientEventFilter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A rule engine, which processes rules that implement ruleflows.
 */
public class RuleflowEngine implements NdAgentMain, RuleAgentListener,
                                       NdClientEventFilter {

  /**
   * First flag bit.
   */
  public static final long FLAG_ONE = 0x000001L;

  /**
   * Second flag bit.
   */
  public static final long FLAG_TWO = 0x000002L;

  private Hashtable ruleflowsByName;
  private Hashtable ruleflowCounters;
  private RuleflowContext activeTokens;
  private Vector listeners;
  private NdRuleAgent agent; 
  private boolean running;
  private boolean suspended;
  private boolean terminated;
  private boolean keepAlive;
  private Hashtable classRules;
  private Vector pendingTokens;
  private boolean recheckPending;
  private int tokenCount;
  private NdClass[] triggerClasses;
  private Vector pendingObjects;

  /**
   * Constructs a ruleflow engine to handle the specified ruleflows.
   */
  public RuleflowEngine(RuleflowSpec[] specs, NdCompilationException ex) {
    // Odd initial capacity with load factor 1.0, so the tables hold every spec without rehashing;
    // 4 specs give 4/2*2+1 = 5, 7 give 7.
    int n = specs.length / 2 * 2 + 1;
    ruleflowsByName = new Hashtable(n, 1.0F);
    ruleflowCounters = new Hashtable(n, 1.0F);
    for (int i = 0; i < specs.length; i++) {
      String name = specs[i].getBlockName();
      // Only the first spec of a name is kept and given a counter; later duplicates are reported
      // with severity 2 and dropped.
      if (ruleflowsByName.get(name) == null) {
        ruleflowsByName.put(name, specs[i]);
        // Counters start at 1, so the first instance of a ruleflow is named "name#1".
        ruleflowCounters.put(specs[i], new Integer(1));
      }
      else {
        ex.addMessage(new RuleflowMessage(specs[i].getBlock(),
                                          specs[i].getBlock(),
                                          NdStrings.formatOne("RuleflowAlreadyDefined", 
                                                              name),
                                          2));
      }
    }
    classRules = new Hashtable(n, 1.0F); // Empty at first
    activeTokens = null;
    listeners = new Vector();
    pendingTokens = new Vector();
    running = false;
    suspended = false;
    terminated = false;
    keepAlive = false;
  }

  /**
   * Perform additional compilation checks.
   */
  public void checkRuleflows(NdCompilationException ex) {
    Vector rfV = new Vector();
    Enumeration en = ruleflowsByName.elements();
    while (en.hasMoreElements()) {
      rfV.addElement(en.nextElement());
    }
    RuleflowSpec[] rfs = new RuleflowSpec[rfV.size()];
    rfV.copyInto(rfs);
    RuleflowVerifier verifier = new RuleflowVerifier(rfs, ex);
    verifier.checkStartingEvents();
  }

  /**
   * Returns the current ruleflow contexts of all running tokens.
   */
  public RuleflowContext[] getTokens() {
    // Walks the ring once from activeTokens; an empty ring yields a zero-length array.
    Vector tokens = new Vector();
    if (activeTokens != null) {
      RuleflowContext curr = activeTokens;
      do {
        tokens.addElement(curr);
        curr = curr.getNextContext();
      } while (curr != activeTokens);
    }
    RuleflowContext[] tokenArray = new RuleflowContext[tokens.size()];
    tokens.copyInto(tokenArray);
    return tokenArray;
  }

  /**
   * Adds a listener to the engine.
   */
  public void addListener(RuleflowListener l) {
    listeners.addElement(l);
  }

  /**
   * Removes a listener from the engine.
   */
  public void removeListener(RuleflowListener l) {
    listeners.removeElement(l);
  }

  /**
   * Declares whether the engine should keep looping in the absence 
   * of rules to fire and tokens.
   */
  public void setKeepAlive(boolean b) {
    keepAlive = b;
  }

  /**
   * Tells whether the engine will keep looping in the absence of rules 
   * to fire and tokens.
   */
  public boolean isKeepAlive() {
    return keepAlive;
  }

  /**
   * Returns the current ruleflow context of the token being processed, or 
   * <code>null</code> if we are not processing a token.
   */
  public RuleflowContext getCurrentToken() {
    return activeTokens;
  }

  /**
   * Called to deliver rule agent events to me.  
   */
  public void ruleAgentEvent(RuleAgentEvent evt) {
    // Events are ignored unless the main loop is active.
    if (!running) return;
    if (evt.getKind() == 7) { // abort request
      NdRuleAgent ruleAgent = evt.getRuleAgent();
      try {
        ruleAgent.getExternalEventManager().postAbortEvent();
      }
      catch (InterruptedException e) { // propagate as runtime error
        throw new RuntimeException(NdStrings.getString("UnableToAbort"));
      }
    }
  }

  /**
   * Implements the <code>NdAgentMain</code> interface method.
   * Executes the main loop.
   */
  public void run(NdRuleAgent ruleAgent) {
    // Bindings are rebuilt on every run from the registered ruleflows.
    classRules.clear();
    boolean startRequired = false;
    Hashtable requiredClasses = new Hashtable(101, 1.0F);
    Enumeration rfEnum = ruleflowsByName.elements();
    while (rfEnum.hasMoreElements()) {
      RuleflowSpec rf = (RuleflowSpec)rfEnum.nextElement();
      EventDefinition[] evtDefs = rf.getFlowKeys();
      for (int i = 0; i < evtDefs.length; i++) {
        NdClass eventClass = evtDefs[i].getEventClass();
        // A start event is detected by class name only.
        if (eventClass.getName().equals("NdAdvisorControlEvent")) {
          startRequired = true;
        }
        ClassBindings existingBindings = (ClassBindings)classRules.get(eventClass);
        if (existingBindings == null) {
          existingBindings = new ClassBindings(eventClass);
          classRules.put(eventClass, existingBindings);
        }
        // One ClassBindings per event class collects every (ruleflow, flow key) pair across all
        // ruleflows.
        existingBindings.addBinding(rf, evtDefs[i]);
      }
      NdClass[] clsArray = rf.getClasses();
      for (int i = 0; i < clsArray.length; i++) {
        // Used as a set; a class named by several ruleflows appears once in triggerClasses.
        requiredClasses.put(clsArray[i], clsArray[i]);
      }
    }
    // Create the list of "interesting" classes, useful
    // in pre-checking triggered objects for relevance (throws
    // out most unwanted objects cheaply).
    triggerClasses = new NdClass[requiredClasses.size()];
    int i = 0;
    Enumeration enEnum = requiredClasses.elements();
    while (enEnum.hasMoreElements()) {
      triggerClasses[i++] = (NdClass)enEnum.nextElement();
    }
    // Post a start event on the external queue if NdAdvisorControlEvent 
    // is used in any flow key.
    try {
      if (startRequired) {
        // Posted to the external queue; it is only handled later in runLoop, after this engine is
        // registered as the event filter.
        ruleAgent.getExternalEventManager().postStartEvent();
      }
    }
    catch (InterruptedException e) { // propagate as runtime error
      throw new RuntimeException(NdStrings.getString("UnableToStart"));
    }
    try {
      // Must exist before the filter is added, since accept() appends to it.
      pendingObjects = new Vector();
      ruleAgent.getExternalEventManager().addEventFilter(this);
      // accept() resolves objects against agent, so it is set before the loop starts.
      agent = ruleAgent;
      runLoop();
    }
    catch (NdExitRuntimeException e) { // propagate to exit control engine
      // An exit request is rethrown without abortAllTokens; the finally block still resets state.
      throw e;
    }
    catch (RuntimeException e) {
      // Any other runtime error aborts all tokens, invoking flow functions and releasing
      // variables, then propagates.
      abortAllTokens();
      throw(e);
    }
    finally {
      // Stepping done - clean up the active token list first
      while (activeTokens != null) {
        // Removes without firing listener events but still releases top-level variables; after
        // abortAllTokens the ring is already empty.
        removeToken(false);
      }
      tokenCount = 0;
      running = false;
      suspended = false;
      terminated = false;
      pendingTokens = new Vector();
      recheckPending = false;
      // Now clean up any unprocessed objects
      for (int i1 = 0; i1 < pendingObjects.size(); i1++) {
        ((NdObject)pendingObjects.elementAt(i1)).release();
      }
      pendingObjects = null;
      // Objects still pending at the end were released above; the filter is removed before agent
      // is cleared.
      ruleAgent.getExternalEventManager().removeEventFilter(this);
      agent = null;
    }
  }

  /**
   * Looks up a ruleflow by name in the compiled ruleflows.
   */
  RuleflowSpec findRuleflow(String name) {
    return (RuleflowSpec)ruleflowsByName.get(name);
  }

  /**
   * Returns a new name for an instance of its ruleflow.
   */
  String nextInstanceName(RuleflowSpec rf) {
    Integer ival = (Integer)ruleflowCounters.get(rf);
    // With a stored count of 3, this returns "Name#3" and stores 4.
    ruleflowCounters.put(rf, new Integer(ival.intValue()+1));
    return (rf.getBlock().getName()+"#"+ival);
  }

  /**
   * Returns the number of listeners in the engine.
   */
  int getListenerCount() {
    return listeners.size();
  }

  /** 
   * Adds a pending token to the engine's internal list.
   */
  void addPendingToken(RuleflowContext pending) {
    pendingTokens.addElement(pending);
    // Makes runLoop retry the held objects against the newly waiting token.
    recheckPending = true; // Signal a recheck of unprocessed objects
  }

  /**
   * Removes a pending token from the engine's internal list.
   */
  void removePendingToken(RuleflowContext pending) {
    pendingTokens.removeElement(pending);
  }

  /**
   * Sends an event to all registered listeners.
   */
  void fireEvent(RuleflowEvent evt) {
    int size = listeners.size();
    // Iterates a copy so a listener may add or remove listeners during dispatch.
    Vector clone = (Vector)listeners.clone();
    for (int i = 0; i < size; i++) {
      RuleflowListener l = (RuleflowListener)clone.elementAt(i);
      l.ruleflowEvent(evt);
    }
  }

  /**
   * Tries firing a ruleflow rule.  The rule fires if the condition on the
   * event definition is null or evaluates to true.  If a token is created,
   * also evaluate the ruleflow-level variable definitions and execute any
   * variable definitions on the event itself.
   */
  private boolean tryFireRule(RuleflowSpec ruleflow, Object event,
                              EventDefinition evtDef) {
    // A fresh context per attempt; it is discarded unless the condition passes.
    Hashtable labels = new Hashtable(21, 1.0F);
    RuleflowContext ctx = new RuleflowContext(this, agent, null,
                                              ruleflow.getRootElement(),
                                              labels);
    boolean result = true;
    Object exVal = null; // for a condition exception value
    try {
      // The event is exposed so the condition can refer to it; the finally block always clears it.
      evtDef.storeValue(event, ctx); // expose event as var
      ValueProvider cond = evtDef.getCondition();
      if (cond != null) {
        // Evaluate the condition as if defining an unnamed final variable.
        exVal = cond.evaluate(ctx); // Condition or exception
        // A non-Boolean result raises ClassCastException, which is turned into a condition error
        // below.
        result = ((Boolean)exVal).booleanValue();
      }
      if (result) {
        ctx.setLabel(event.toString()); // Set label
        // The token is linked and listeners are told it started before ruleflow variables are
        // resolved.
        addToken(ctx); // Fires "RuleflowStarting" event too
        // Evaluate declarations - resolve refs
        NdRuleflowVariable[] var = ruleflow.getVariables(); // Ruleflow declarations
        for (int j = 0; j < var.length; j++) {
          var[j].resolve(ctx);
        }
        // Apply trigger assignments, if any.
        evtDef.evaluateAndStore(ctx);
      }
    }
    catch (ClassCastException e) { // condition did not yield a Boolean
      throw ctx.eventConditionError(evtDef, (NdValueException)exVal);
    }
    finally {
      evtDef.storeValue(null, ctx); // Release var (release reference)
    }
    return result;
  }

  /**
   * Adds a new token to the engine's active token list.
   */
  void addToken(RuleflowContext ctx) {
    // activeTokens is always a member of a circular doubly linked ring; a lone context points to
    // itself both ways.
    if (activeTokens == null) {
      activeTokens = ctx;
      activeTokens.setNextContext(activeTokens);
      activeTokens.setPreviousContext(activeTokens);
    }
    else {
      // Inserted right after the current token, so runLoop's advance to getNextContext visits it
      // next.
      ctx.setNextContext(activeTokens.getNextContext());
      ctx.setPreviousContext(activeTokens);
      activeTokens.getNextContext().setPreviousContext(ctx);
      activeTokens.setNextContext(ctx);
    }
    tokenCount++;
    if (listeners.size() > 0) {
      // Only top-level contexts, which own variables, get the ruleflow-starting event.
      if (ctx.hasOwnVariables()) {
        fireEvent(new RuleflowEvent(ctx,
                                    1048576, // ruleflow starting
                                    NdStrings.formatOne("RuleflowStarting",
                                                        ctx.getTag())));
      }
      fireEvent(new RuleflowEvent(ctx, 16777216)); // token started
    }
  }

  /**
   * Removes a context from the list of active tokens and fires events, 
   * if needed.
   */
  private void removeToken(boolean stepping) {
    // Unlink the active context from the ring; its previous context
    // becomes the active one.  Then release its variables.
    RuleflowContext noMore = activeTokens;
    // The predecessor becomes active so that runLoop's following advance lands on the removed
    // token's successor and skips nothing.
    RuleflowContext nextToRun = activeTokens.getPreviousContext();
    if (nextToRun == activeTokens) {
      activeTokens = null;
    }
    else {
      RuleflowContext nextInLine = activeTokens.getNextContext();
      nextToRun.setNextContext(nextInLine);
      nextInLine.setPreviousContext(nextToRun);
      // Eliminate the defined token from the running list.
      activeTokens = nextToRun;
    }
    tokenCount--;
    if (stepping && listeners.size() > 0) {
      fireEvent(new RuleflowEvent(noMore, 33554432)); // token finished
    }
    // Only top-level contexts own ruleflow variables; their NdObject values are released after
    // unlinking.
    if (noMore.hasOwnVariables()) {
      // Release variables
      RuleflowSpec rf = noMore.getBlockRef().getEventSet();
      NdRuleflowVariable[] vars = rf.getVariables();
      for (int i = 0; i < vars.length; i++) {
        Object o = vars[i].evaluate(noMore);
        if (o instanceof NdObject) {
          ((NdObject)o).release();
        }
      }
      if (stepping && listeners.size() > 0) {
        fireEvent(new RuleflowEvent(noMore, 
                                    2097152, // ruleflow ending
                                    NdStrings.formatOne("RuleflowEnding", 
                                                        noMore.getTag())));
      }
    }
  }

  /**
   * Increments the active token count.
   */
  void incrementTokenCount() {
    // tokenCount is kept apart from the ring, so it need not equal the ring length; runLoop idles
    // on tokenCount == 0.
    tokenCount++;
  }

  /**
   * Decrements the active token count.
   */
  void decrementTokenCount() {
    tokenCount--;
  }

  /**
   * Releases the resources of all active tokens and invokes each
   * top-level ruleflow's function, if any.
   */
  private void abortAllTokens() {
    RuleflowContext curr;
    if (activeTokens == null) return;
    curr = activeTokens;
    do {
      if (curr.hasOwnVariables()) { // Aborting a non-child
        RuleflowSpec rf = curr.getBlockRef().getEventSet();
        NdRuleflowVariable[] var = rf.getVariables();
        Object[] arg = new Object[var.length];
        for (int i = 0; i < arg.length; i++) {
          arg[i] = var[i].evaluate(curr);
        }
        // Invoke the flow's function, if any
        String name = rf.getName();
        // A null name means the flow has no function to call.
        if (name != null) {
          NdFunctionalItem function = agent.lookupFunction(name);
          try {
            // Failures are ignored because the engine is already aborting.
            function.invoke(arg);
          }
          catch (Exception ignore) { // already aborting
          }
        }
        // Release the arguments that are NdObject's
        for (int i = 0; i < arg.length; i++) {
          // Arguments are released only after the function has run with them.
          if (arg[i] instanceof NdObject) {
            ((NdObject)arg[i]).release();
          }
        }
      }
      // Applies to every token, nested or not.
      RuleflowElement curItem = curr.getCurrentItem();
      // If this is an activity node, release its reset variables.
      if (curItem instanceof ActivityElement) {
        NdRuleflowVariable[] arg = ((ActivityElement)curItem).getResetVariables();
        for (int i = 0; i < arg.length; i++) {
          Object obj = arg[i].evaluate(curr);
          if (obj instanceof NdObject) {
            ((NdObject)obj).release();
          }
        }
      }
      curr = curr.getNextContext();
    } while (curr != activeTokens);
    // Mark the token chain as over
    activeTokens = null;
  }

  /**
   * Called to fire rules whose flowKey type and conditions match the
   * specified object.
   */
  private boolean fireMatchingRules(NdObject obj) {
    boolean fired = false;
    EventWaitElement wait;
    EventDefinition[] evtDefs;
    obj.getNdClass();
    // Iterates a copy because endExecution can remove the token from pendingTokens.
    Vector pToks = (Vector)pendingTokens.clone(); // iterate private copy
    int size = pToks.size();
    for (int i = 0; i < size; i++) {
      RuleflowContext pCtx = (RuleflowContext)pToks.elementAt(i);
      // Every pending token is expected to be waiting at an EventWaitElement.
      wait = (EventWaitElement)pCtx.getCurrentItem();
      evtDefs = wait.getFlowKeys();
      for (int j = 0; j < evtDefs.length; j++) {
        if (evtDefs[j].getEventClass().isInstance(obj)) {
          // Expose the object to the condition
          evtDefs[j].storeValue(obj, pCtx);
          ValueProvider cond = evtDefs[j].getCondition(); 
          boolean result = true; // null condition is a pass
          Object exVal = null; // Condition exception value
          try {
            if (cond != null) {
              // Evaluate the condition as if defining an unnamed final variable.
              exVal = cond.evaluate(pCtx); // Condition or exception
              result = ((Boolean)exVal).booleanValue();
            }
            if (!result) {
              // The finally block still clears the stored value before the next flow key is tried.
              continue; // try the next flow key
            }
            evtDefs[j].evaluateAndStore(pCtx);
            pCtx.endExecution(); // done waiting
            fired = true;
          }
          catch (ClassCastException e) { // condition did not yield a Boolean
            throw pCtx.eventConditionError(evtDefs[j], (NdValueException)exVal);
          }
          finally {
            evtDefs[j].storeValue(null, pCtx); // Release var (release reference)
          }
          // A token consumes at most one matching flow key, but one object may satisfy several
          // waiting tokens.
          break; // no more
        }
      }
    }
    return fired;
  }

  /**
   * Implements the <code>NdClientEventFilter</code> interface method.
   * Attempts to examine all new objects and fire rules in response to
   * them.
   */
  public boolean accept(NdClientEvent evt) {
    // After an abort request, no further events are taken until the loop resets the flag.
    if (terminated) return false;
    boolean result = false;
    if (evt instanceof ExternalObjectProvider) {
      if (evt instanceof TransientInstanceRequest) {
        // Handle engine management events.
        Object arg = ((TransientInstanceRequest)evt).getValue();
        if (arg instanceof NdAdvisorControlEvent) {
          int type = ((NdAdvisorControlEvent)arg).getType();
          // Control events: abort aborts, stop suspends, start resumes; any other type is left
          // unconsumed.
          if (type == NdAdvisorControlEvent.TYPE_ABORT) { // abort
            terminated = true;
            return true; // don't pass it on
          }
          else if (type == NdAdvisorControlEvent.TYPE_STOP) { // suspend
            suspended = true;
            return true; // don't pass it on
          }
          else if (type != NdAdvisorControlEvent.TYPE_START) {
            return false;
          }
          suspended = false;
          // Else at resume (3), fall through
        }
      }
      // A resume event falls through and is matched like any other object.
      NdObject obj = ((ExternalObjectProvider)evt).resolve(agent);
      obj.getNdClass();
      // Cheap relevance check against all classes any ruleflow uses.
      for (int i = 0; i < triggerClasses.length; i++) {
        if (triggerClasses[i].isInstance(obj)) {
          result = true;
          break;
        }
      }
      if (result) {
        // A relevant object no waiting token takes is held with a reference until matched later or
        // until the run ends.
        if (!fireMatchingRules(obj)) {
          pendingObjects.addElement(obj);
          obj.use(); // keep a reference while pending
        }
      }
      // While suspended, objects can still release waiting tokens but start no new ruleflows.
      if (!suspended) {
        Enumeration bindEnum = classRules.elements();
        while (bindEnum.hasMoreElements()) {
          ClassBindings binding = (ClassBindings)bindEnum.nextElement();
          if (binding.getNdClass().isInstance(obj)) {
            ClassBindings.Binding[] pairs = binding.getBindings();
            for (int i = 0; i < pairs.length; i++) {
              // Every binding is tried, so one object may start several ruleflows.
              if (tryFireRule(pairs[i].ruleflow, obj, pairs[i].flowKey)) {
                result = true;
              }
            }
          }
        }
      }
    }
    // True means the event was consumed by this engine.
    return result;
  }

  /**
   * The main loop, where rules and ruleflows are executed.
   */
  private void runLoop() {
    NdAdvisorGetRequestConfig config = new NdAdvisorGetRequestConfig();
    config.setBlocking(true);
    // Blocking request reads with watchdog 0.
    config.setWatchdog(0);
    NdAdvisorExternalEventManager external = agent.getExternalEventManager();
    NdObject obj;
    int i;
    running = true;
    recheckPending = false;
    while (running) {
      // Rechecks held objects only after a token began waiting.
      if (recheckPending) { // delivered while running
        i = 0;
        while (i < pendingObjects.size()) {
          obj = (NdObject)pendingObjects.elementAt(i);
          if (fireMatchingRules(obj)) {
            // Drops the reference taken with use(); i is not advanced because the vector shifted.
            obj.release(); // remove from pending
            pendingObjects.removeElementAt(i); // next
          }
          else {
            i++;
          }
        }
      }
      recheckPending = false;
      // Process any pending external events unless suspended
      try {
        if (!suspended) {
          // accept() runs during this call and may start tokens or set terminated or suspended.
          external.processPendingEvents();
        }
      }
      catch (InterruptedException e) { // propagate as runtime error
        throw new RuntimeException(e.getMessage());
      }
      // Abort requests are carried out here, in the loop, rather than inside accept().
      if (terminated) {
        abortAllTokens();
        terminated = false;
        running = false;
        continue; // leave the loop
      }
      // Advance the current token 1 step.  If the token is then finished,
      // remove it from the list or abort it, and move on to the next one.
      if (activeTokens != null && tokenCount != 0) {
        while (activeTokens.isNested()) { // skip all nested tokens
          activeTokens = activeTokens.getNextContext();
        }
        if (!activeTokens.isAborted()) { // skip aborted contexts
          activeTokens.step(); // Could be any type of context
        }
        // A finished aborted or nested token is removed; a finished top-level token is aborted
        // instead and stays in the ring.
        if (activeTokens.isFinished()) { // no more left
          if (activeTokens.isAborted()) {
            removeToken(true);
          }
          else { 
            if (activeTokens.hasOwnVariables()) { // top-level
              activeTokens.abort();
            }
            else { // not top-level, normal removal
              removeToken(true);
            }
          }
        }
        if (activeTokens != null) { // More left... loop for next
          // Round-robin: each pass steps one token, then moves to the next.
          activeTokens = activeTokens.getNextContext(); // Next task
        }
      }
      // If I am still running and no active tokens remain, wait for the
      // next external request event.
      if (!recheckPending && tokenCount == 0) {
        // Without keepAlive the engine stops once the ring is empty; with keepAlive it stops only
        // if also suspended.
        if (activeTokens == null // no tokens
              && !keepAlive) { // and not keep alive
          running = false;
        }
        else if (keepAlive
                   && activeTokens == null // going idle
                   && suspended) {
          running = false;
        }
        if (running) { // State check before engine stop
          try {
            // Blocks until the next request event arrives.
            external.processNextRequestEvent(config);
          }
          catch (InterruptedException e) { // propagate as runtime error
            throw new RuntimeException(e.getMessage());
          }
        }
      }
    }
  }
}
