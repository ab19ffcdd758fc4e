/*
 * Tracks how far one ruleset reference has got through its steps during a ruleflow run. It holds
 * the current step index, a nesting counter, finished and aborted flags, and a variable table that
 * may be the same instance as its parent's. step() executes the current element and advances only
 * when no nested work is outstanding; on completion it lets the parent's current item prepare this
 * context and then calls parent.leave(). enter() and leave() change the engine's token count only
 * when nesting moves between zero and one. The trace methods first honour any exit request on the
 * agent, then build text for RuleflowEvent listeners; the error helpers build exceptions with the
 * same step header.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdNamedItem;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.EvaluationException;
import COM.zenvenix.objects.flow.NdBlock;

import java.util.Hashtable;

public class RuleflowContext {
  private RuleflowEngine tracer;
  private NdRuleAgent agent;
  private RuleflowContext parent;
  private RuleflowContext nextContext;
  private RuleflowContext previousContext;
  private RulesetRef blockRef;
  /**
   * Keyed by NdRuleflowVariable; it can be the very same Hashtable object as the parent's, which
   * hasOwnVariables detects by identity.
   */
  private Hashtable variables;
  /**
   * Position in blockRef.getElements() of the step to run next; it equals the array length once
   * every step is done.
   */
  private int index;
  /**
   * Count of enter() calls not yet balanced by leave(); the current step completes only when it is
   * back at zero.
   */
  private int nesting;
  private boolean finished;
  private boolean aborted;
  private String tag;
  /**
   * True only while step() is inside item.execute, so that a leave() reaching zero during
   * execution leaves index advancement to step().
   */
  private boolean executing;
  private String label;

  RuleflowContext(RuleflowEngine tracer, NdRuleAgent agent, RuleflowContext parent, RulesetRef blockRef, Hashtable variables) {
    this.tracer = tracer;
    this.agent = agent;
    this.parent = parent;
    this.blockRef = blockRef;
    this.variables = variables;
    this.index = 0;
    this.nesting = 0;
    this.finished = false;
    this.aborted = false;
    // A root context, or a child of a different event set (compared by reference), gets a fresh
    // instance name from the engine; a child in the same event set reuses its parent's tag.
    if (parent == null || parent.getBlockRef().getEventSet() != blockRef.getEventSet()) {
      this.tag = tracer.nextInstanceName(blockRef.getEventSet());
    }
    else {
      this.tag = parent.getTag();
    }
  }

  /**
   * Returns the tag assigned to the context.
   * @return a tag.
   */
  public String getTag() {
    return this.tag;
  }

  /**
   * Returns the context that spawned this one.
   * @return the parent context, or <code>null</code> if this is the root context.
   */
  public RuleflowContext getParent() {
    return this.parent;
  }

  /**
   * Returns whether the context has its own storage of variables,
   * or whether it is using the one of its parent context.
   * @return <code>true</code> if the context has its own variables, <code>false</code> otherwise.
   */
  public boolean hasOwnVariables() {
    // Compared by reference: a child from spawnSharedContext holds its parent's table and gets
    // false, while a root always gets true.
    if (this.parent == null || this.variables != this.parent.variables) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether the context is currently nested.
   * @return <code>true</code> if the context is nested, <code>false</code> otherwise.
   */
  public boolean isNested() {
    return this.nesting > 0;
  }

  /**
   * Returns the block currently being executed by the context, or <code>null</code> once all steps are done.
   * @return a block.
   */
  public NdBlock getCurrentBlock() {
    RuleflowElement[] steps = this.blockRef.getElements();
    if (this.index < steps.length) {
      return steps[this.index].getBlock();
    }
    return null;
  }

  /**
   * Returns whether execution has started.
   * @return <code>true</code> if execution has started, <code>false</code> otherwise.
   */
  public boolean isStarted() {
    // After reset(), with no step executing, this is false again.
    return this.index > 0 || this.executing || this.finished;
  }

  /**
   * Returns a copy of the variables visible at the current point of execution: those of the event set
   * when the context has its own variables, otherwise those of the parent's current loop element.
   * @return an array of {@link NdRuleflowVariable} objects.
   */
  public NdRuleflowVariable[] getVisibleVariables() {
    NdRuleflowVariable[] variables = null;
    if (this.hasOwnVariables()) {
      variables = this.blockRef.getEventSet().getVariables();
    }
    else {
      // The parent is non-null here, because a root context always has its own variables.
      RuleflowElement step = this.parent.getCurrentItem();
      if (step instanceof ActivityElement) {
        // Only an activity step supplies variables; any other kind of step leaves the array null,
        // which yields an empty result.
        variables = ((ActivityElement)step).getResetVariables();
      }
    }
    NdRuleflowVariable[] toRet;
    if (variables != null && variables.length != 0) {
      // Copied so that callers cannot alter the array held by the event set or the step.
      toRet = new NdRuleflowVariable[variables.length];
      System.arraycopy(variables, 0, toRet, 0, variables.length);
    }
    else {
      toRet = new NdRuleflowVariable[0];
    }
    return toRet;
  }

  /**
   * Returns the label assigned to the context.
   * @return a label, or <code>null</code> if none has been assigned.
   */
  public String getLabel() {
    return label;
  }

  void setLabel(String label) {
    this.label = label;
  }

  /**
   * Returns the ruleset reference this context has been spawned from.
   * @return a ruleset reference.
   */
  public RulesetRef getBlockRef() {
    return this.blockRef;
  }

  RuleflowContext getNextContext() {
    return nextContext;
  }

  void setNextContext(RuleflowContext nextContext) {
    this.nextContext = nextContext;
  }

  RuleflowContext getPreviousContext() {
    return previousContext;
  }

  void setPreviousContext(RuleflowContext prevContext) {
    this.previousContext = prevContext;
  }

  /**
   * Returns the step currently being executed.
   * @return a step.
   */
  public RuleflowElement getCurrentItem() {
    RuleflowElement[] steps = this.blockRef.getElements();
    if (this.index < steps.length) {
      return steps[this.index];
    }
    return null;
  }

  /* package */ void enter() {
    // Post-increment, so only the move from 0 to 1 takes a token: two enter() calls give nesting 2
    // but decrement the count once.
    if (this.nesting++ == 0) {
      this.tracer.decrementTokenCount();
    }
  }

  /* package */ void leave() {
    // When nesting returns to zero outside step(), this call finishes the pending step: it traces
    // the step's end and advances index.
    if (--this.nesting == 0) {
      this.tracer.incrementTokenCount();
      if (!this.executing) {
        traceStepEnd(this.blockRef.getElements()[this.index++]);
      }
    }
  }

  /* package */ boolean isFinished() {
    return this.finished;
  }

  /* package */ boolean isAborted() {
    return this.aborted;
  }

  /* package */ void abort() {
    this.aborted = true;
  }

  /* package */ Object readVariable(NdRuleflowVariable var) {
    return this.variables.get(var);
  }

  /* package */ void writeVariable(NdRuleflowVariable var, Object value) {
    // A null value removes the entry, so a later readVariable also yields null.
    if (value != null) {
      this.variables.put(var, value);
    }
    else {
      this.variables.remove(var);
    }
  }

  /**
   * Nesting, aborted and the variables are left as they are; only the position and the finished
   * flag restart.
   */
  void reset() {
    this.index = 0;
    this.finished = false;
  }

  private void appendHeader(StringBuffer buffer) {
    buffer.append(NdStrings.getString("Ruleflow"));
    buffer.append(' ');
    buffer.append(this.tag);
    buffer.append(' ');
  }

  private void appendExecuting(StringBuffer buffer, RuleflowElement item) {
    buffer.append(NdStrings.getString("Executing"));
    buffer.append(' ');
    buffer.append(item.getTypeLabel());
    buffer.append(' ');
  }

  private void appendBlockPath(StringBuffer buffer, NdBlock block) {
    StringBuffer path = new StringBuffer();
    // Walks up the owners until it reaches a block with no flow, which is left out: C inside B
    // inside A, where A has no flow, gives "B.C".
    while (block.getFlow() != null) {
      if (path.length() != 0)
        path.insert(0, '.');
      path.insert(0, block.getName());
      block = block.getFlow().getOwner();
    }
    buffer.append(path);
    buffer.append(' ');
  }

  private void appendVariableChange(StringBuffer buffer, NdRuleflowVariable var) {
    // A null scope marks a global, whose value comes from the agent; if reading it fails, the
    // exception itself is shown as the value.
    if (var.getScope() == null) {
      Object value;
      try {
        value = this.agent.getVariableObjectValue(var.getName());
      }
      catch (NdValueException e) {
        value = e;
      }
      buffer.append(NdStrings.formatTwo("GlobalVariableChanged", var.getName(), value));
    }
    else {
      buffer.append(NdStrings.formatTwo("LocalVariableChanged", var.getName(), this.variables.get(var)));
    }
  }

  private void appendStepHeader(StringBuffer buffer, RuleflowElement step) {
    appendHeader(buffer);
    appendExecuting(buffer, step);
    appendBlockPath(buffer, step.getBlock());
  }

  private void traceStepStart(RuleflowElement step) {
    // The exit check runs before the listener test, so it happens even when nobody is listening.
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    // With no listeners, no message text is built at all.
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    StringBuffer buffer = new StringBuffer();
    appendStepHeader(buffer, step);
    this.tracer.fireEvent(new RuleflowEvent(this, 4194304, buffer.toString()));
  }

  private void traceStepEnd(RuleflowElement step) {
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    StringBuffer buffer = new StringBuffer();
    appendStepHeader(buffer, step);
    this.tracer.fireEvent(new RuleflowEvent(this, 8388608, buffer.toString()));
  }

  /* package */ void traceInvoke(CallStatement invoke, Object[] args) {
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    StringBuffer buffer = new StringBuffer();
    appendHeader(buffer);
    NdNamedItem fun = invoke.getFunction();
    // A named item that converts to a function is reported as a function; anything else is
    // reported as a ruleset.
    if (fun.asNdFunction() != null) {
      buffer.append(NdStrings.formatOne("InvokingFunction", fun.getName()));
    }
    else {
      buffer.append(NdStrings.formatOne("InvokingRuleset", fun.getName()));
    }
    // Arguments are joined with ", ", so [1, "x"] appends the WithArgs text followed by "1, x".
    if (args != null && args.length != 0) {
      buffer.append(' ');
      buffer.append(NdStrings.getString("WithArgs"));
      buffer.append(' ');
      boolean first = true;
      for (int i = 0; i < args.length; i++) {
        if (!first) {
          buffer.append(", ");
        }
        first = false;
        buffer.append(args[i]);
      }
    }
    this.tracer.fireEvent(new RuleflowEvent(this, 1073741824, buffer.toString()));
  }

  /**
   * This helper does no exit or listener check itself; its callers do both before calling it.
   */
  private void traceMessage(RuleflowElement step, int kind, String text) {
    StringBuffer buffer = new StringBuffer();
    appendHeader(buffer);
    appendBlockPath(buffer, step.getBlock());
    buffer.append(text);
    this.tracer.fireEvent(new RuleflowEvent(this, kind, buffer.toString()));
  }

  /* package */ void traceLoopContinue(ActivityElement loop) {
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    traceMessage(loop, 134217728, NdStrings.getString("LoopContinuing"));
  }

  /* package */ void traceLoopEnd(ActivityElement loop) {
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    traceMessage(loop, 268435456, NdStrings.getString("LoopEnding"));
  }

  /* package */ void traceDecision(DecisionElement dec, int index) {
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    // Branch indexes are zero-based inside the engine but shown one-based, so branch 0 appears as
    // 1.
    traceMessage(dec, 536870912, NdStrings.formatOne("DecisionTaken", new Integer(index + 1)));
  }

  /* package */ void traceVariable(NdRuleflowVariable var) {
    if (this.agent.isExitRequested()) {
      this.agent.exit();
    }
    if (this.tracer.getListenerCount() == 0) {
      return;
    }
    StringBuffer buffer = new StringBuffer();
    appendHeader(buffer);
    appendVariableChange(buffer, var);
    this.tracer.fireEvent(new RuleflowEvent(this, var, buffer.toString()));
  }

  /* package */ EvaluationException testValueError(RuleflowElement step, NdValueException reason) {
    // These helpers return the exception instead of throwing it; the caller decides whether to
    // throw.
    StringBuffer buffer = new StringBuffer();
    appendStepHeader(buffer, step);
    buffer.append(NdStrings.formatOne("IllegalTestValue", reason));
    return new EvaluationException(this.agent, buffer.toString());
  }

  /* package */ EvaluationException conditionValueError(DecisionElement dec, int index, NdValueException reason) {
    StringBuffer buffer = new StringBuffer();
    appendStepHeader(buffer, dec);
    buffer.append(NdStrings.formatTwo("IllegalCondValue", new Integer(index + 1), reason));
    return new EvaluationException(this.agent, buffer.toString());
  }

  /* package */ EvaluationException noDecisionError(DecisionElement dec) {
    StringBuffer buffer = new StringBuffer();
    appendStepHeader(buffer, dec);
    buffer.append(NdStrings.getString("NoDecisionTaken"));
    return new EvaluationException(this.agent, buffer.toString());
  }

  /* package */ EvaluationException eventConditionError(EventDefinition event, NdValueException reason) {
    StringBuffer buffer = new StringBuffer();
    appendStepHeader(buffer, event);
    buffer.append(NdStrings.formatOne("IllegalEventCondValue", reason));
    return new EvaluationException(this.agent, buffer.toString());
  }

  /* package */ RuleflowContext spawnContext(RulesetRef ruleCall, Hashtable values) {
    // The child is registered with the engine before it is returned.
    RuleflowContext child = new RuleflowContext(this.tracer, this.agent, this, ruleCall, values);
    this.tracer.addToken(child);
    return child;
  }

  // Spawns a child context sharing this context's variables.
  /* package */ RuleflowContext spawnSharedContext(RulesetRef ruleCall) {
    // Because the table is shared, the child's writes are visible to this context, and the child's
    // hasOwnVariables() returns false.
    return spawnContext(ruleCall, this.variables);
  }

  /* package */ void beginExecution() {
    enter();
    this.tracer.addPendingToken(this);
  }

  /* package */ void endExecution() {
    // leave() runs before the context is removed from the pending set, so a step end it triggers
    // is traced while the context is still pending.
    leave();
    this.tracer.removePendingToken(this);
  }

  /* package */ void step() {
    RuleflowElement[] steps = blockRef.getElements();
    if (this.index < steps.length) {
      // Set around execute so that a nested leave() reaching zero does not also advance index;
      // step() does that below.
      this.executing = true;
      RuleflowElement item = steps[this.index];
      traceStepStart(item);
      item.execute(this);
      this.executing = false;
      // If execute left nesting above zero, index stays put, and the leave() that later brings
      // nesting to zero traces the end and advances.
      if (this.nesting == 0) {
        traceStepEnd(item);
        this.index++;
      }
    }
    if (this.index == steps.length) {
      this.finished = true;
      if (this.parent != null) {
        // finished is checked again afterwards: if it was cleared during prepare (reset() does
        // this), the parent is not left and this context runs its steps again.
        this.parent.getCurrentItem().prepare(this);
        if (this.finished) {
          // Lowers the parent's nesting; when that reaches zero outside the parent's own step(),
          // the parent completes its current step as described in leave().
          this.parent.leave();
        }
      }
    }
  }
}
