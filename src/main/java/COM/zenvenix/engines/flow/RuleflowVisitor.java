package COM.zenvenix.engines.flow;

/**
 * This interface must be implemented by objects that want to visit a ruleflow network.
 */
public interface RuleflowVisitor {
  /**
   * Visits a decision element.
   * @param dec a decision element.
   */
  void visitDecision(DecisionElement dec);

  /**
   * Visits an event wait element.
   * @param wait an event wait element.
   */
  void visitFunction(EventWaitElement wait);

  /**
   * Visits a ruleset reference element.
   * @param ruleset a ruleset reference element.
   */
  void visitRuleset(RulesetRef ruleset);

  /**
   * Visits a subprocess element.
   * @param call a subprocess element.
   */
  void visitStatement(SubprocessElement call);

  /**
   * Visits a call statement element.
   * @param invoke a call statement element.
   */
  void visitInvocation(CallStatement invoke);

  /**
   * Visits a loop element.
   * @param loop a loop element.
   */
  void visitLoop(ActivityElement loop);

  /**
   * Visits an event element.
   * @param event an event element.
   */
  void visitEvent(EventDefinition event);
}
