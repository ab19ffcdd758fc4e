package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdNamedItem;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.objects.flow.BlockElement;
import COM.zenvenix.objects.flow.NdBlock;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Joins a compiled ruleflow to the items of the rule agent once the agent has compiled the
 * ruleflow's rule text: the generated functions, the tasks, the event classes and the global
 * variables. What is missing or of the wrong type is reported.
 */
class CompilationContext implements RuleflowVisitor {
  private RuleflowSpec spec;
  private RuleSource ruleBase;
  private NdRuleAgent agent;
  private NdCompilationException errors;
  private RuleflowElement current;
  private Vector classes;

  CompilationContext(RuleflowSpec spec, RuleSource ruleBase) {
    this.spec = spec;
    this.ruleBase = ruleBase;
  }

  /**
   * Checks the ruleflow and records the classes of the events it waits for in the spec.
   */
  void check(NdRuleAgent agent, RuleflowCompiler runner, NdCompilationException errors) {
    this.agent = agent;
    this.errors = errors;
    classes = new Vector();
    // Names that no scope of the ruleflow declares must be global variables of the rules.
    Enumeration en = runner.getUsedVariables().elements();
    while (en.hasMoreElements()) {
      BlockElement decl = (BlockElement)en.nextElement();
      if (agent.lookupVariable(decl.getName()) == null) {
        report(spec.getBlock(), NdStrings.formatOne("UnknownVariable", decl.getName()));
      }
    }
    current = spec.getRootElement();
    NdRuleflowVariable[] vars = spec.getVariables();
    for (int i = 0; i < vars.length; i++) {
      attach(vars[i].getProvider());
    }
    EventDefinition[] keys = spec.getFlowKeys();
    for (int i = 0; i < keys.length; i++) {
      keys[i].accept(this);
    }
    spec.getRootElement().accept(this);
    NdClass[] array = new NdClass[classes.size()];
    classes.copyInto(array);
    spec.setClasses(array);
    this.agent = null;
    this.errors = null;
    current = null;
  }

  NdType lookupType(String name) {
    return agent.getTypeByName(name);
  }

  /**
   * Finds a function generated into the ruleflow's own rule text.
   */
  NdFunctionalItem findFunction(String name) {
    NdNamedItem[] items = ruleBase.getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].getName().equals(name) && items[i].asNdFunctionalItem() != null) {
        return items[i].asNdFunctionalItem();
      }
    }
    report(current.getBlock(), NdStrings.formatOne("MissingFunction", name));
    return null;
  }

  private void report(NdBlock block, String message) {
    errors.addMessage(new RuleflowMessage(spec.getBlock(), block, message, 2));
  }

  private void attach(ValueProvider value) {
    if (value != null) {
      value.attach(this);
    }
  }

  private void attachAll(ValueProvider[] values) {
    for (int i = 0; i < values.length; i++) {
      attach(values[i]);
    }
  }

  /**
   * A condition must yield a truth value.
   */
  private void checkCondition(ValueProvider condition) {
    if (condition == null) {
      return;
    }
    condition.attach(this);
    NdType type = condition.getType(this);
    if (type != null && !type.isBoolean()) {
      report(current.getBlock(), NdStrings.formatOne("ConditionNotBoolean", type.getName()));
    }
  }

  public void visitRuleset(RulesetRef ruleset) {
    RuleflowElement[] elements = ruleset.getElements();
    for (int i = 0; i < elements.length; i++) {
      elements[i].accept(this);
    }
  }

  public void visitDecision(DecisionElement dec) {
    current = dec;
    ValueProvider[] conditions = dec.getConditions();
    for (int i = 0; i < conditions.length; i++) {
      checkCondition(conditions[i]);
    }
    RulesetRef[] flows = dec.getFlows();
    for (int i = 0; i < flows.length; i++) {
      flows[i].accept(this);
    }
  }

  public void visitLoop(ActivityElement loop) {
    current = loop;
    NdRuleflowVariable[] locals = loop.getResetVariables();
    for (int i = 0; i < locals.length; i++) {
      attach(locals[i].getProvider());
    }
    attachAll(loop.getOutputExpressions());
    attachAll(loop.getInputExpressions());
    checkCondition(loop.getCondition());
    loop.getBody().accept(this);
  }

  /**
   * The function is the invocation generated for the task when there is one, else the function
   * or rule set the task names.
   */
  public void visitInvocation(CallStatement invoke) {
    current = invoke;
    NdFunctionalItem function;
    String name = invoke.getTaskName();
    if (name != null) {
      function = findFunction(name);
    }
    else {
      name = invoke.getTask().getName();
      function = agent.lookupFunction(name);
      if (function == null) {
        function = agent.lookupRuleSet(name);
      }
      if (function == null) {
        report(invoke.getBlock(), NdStrings.formatOne("UnknownTask", name));
      }
    }
    if (function != null) {
      if (function.getParameters().length != invoke.getInputs().length) {
        report(invoke.getBlock(), NdStrings.formatTwo("IncorrectArgumentCount", name,
                                                       new Integer(function.getParameters().length)));
      }
      else {
        invoke.setFunction(function);
      }
    }
    attachAll(invoke.getInputs());
    attach(invoke.getResultInput());
  }

  public void visitFunction(EventWaitElement wait) {
    EventDefinition[] events = wait.getFlowKeys();
    for (int i = 0; i < events.length; i++) {
      events[i].accept(this);
      NdClass eventClass = events[i].getEventClass();
      if (eventClass != null && !classes.contains(eventClass)) {
        classes.addElement(eventClass);
      }
    }
  }

  public void visitEvent(EventDefinition event) {
    current = event;
    NdClass eventClass = agent.tryResolveClass(event.getEventName());
    if (eventClass == null) {
      report(event.getBlock(), NdStrings.formatOne("UnknownEventClass", event.getEventName()));
    }
    event.setEventClass(eventClass);
    checkCondition(event.getCondition());
    attachAll(event.getValues());
  }

  /**
   * A subprocess names another ruleflow; RuleflowVerifier, which sees all ruleflows, joins it.
   */
  public void visitStatement(SubprocessElement call) {
  }
}
