/*
 * Subprocess references are resolved across every compiled spec with a visitor, and specs that can
 * never start are flagged. checkStartingEvents walks each spec's root flow, going down into
 * decision branches and loop bodies. visitStatement looks the called name up among all specs and
 * records each target it finds in called. Only after every spec has been walked does the second
 * pass warn about specs that have no starting events and no entry in called. That order matters,
 * because called is filled only during the walk.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdCompilationException;

import java.util.Hashtable;

/**
 * Checks the compiled ruleflows together: each subprocess is joined to the ruleflow it names,
 * and a ruleflow that no event starts and no other ruleflow calls is reported, since it never
 * runs.
 */
class RuleflowVerifier implements RuleflowVisitor {
  private RuleflowSpec[] ruleflows;
  private NdCompilationException errors;
  private RuleflowSpec current;
  /**
   * Used as a set of specs reached by some subprocess; each key maps to itself. It is rebuilt on
   * each check.
   */
  private Hashtable called;

  RuleflowVerifier(RuleflowSpec[] ruleflows, NdCompilationException errors) {
    this.ruleflows = ruleflows;
    this.errors = errors;
  }

  void checkStartingEvents() {
    called = new Hashtable();
    for (int i = 0; i < ruleflows.length; i++) {
      // Kept so that an unknown subprocess is reported against the ruleflow that contains it.
      current = ruleflows[i];
      current.getRootElement().accept(this);
    }
    for (int i = 0; i < ruleflows.length; i++) {
      // A spec that calls itself as a subprocess counts as called here. Severity 1 makes this a
      // warning, not an error.
      if (ruleflows[i].getFlowKeys().length == 0 && called.get(ruleflows[i]) == null) {
        errors.addMessage(new RuleflowMessage(ruleflows[i].getBlock(), ruleflows[i].getBlock(),
                                              NdStrings.formatOne("RuleflowNeverStarts",
                                                                  ruleflows[i].getBlockName()),
                                              1));
      }
    }
  }

  public void visitStatement(SubprocessElement call) {
    RuleflowSpec target = null;
    // The loop does not stop at the first match, so if two specs share a block name, the last one
    // wins.
    for (int i = 0; i < ruleflows.length; i++) {
      if (ruleflows[i].getBlockName().equals(call.getRuleflowName())) {
        target = ruleflows[i];
      }
    }
    if (target == null) {
      errors.addMessage(new RuleflowMessage(current.getBlock(), call.getBlock(),
                                            NdStrings.formatOne("UnknownSubprocess",
                                                                call.getRuleflowName()),
                                            2));
      // An unresolved call marks nothing as called.
      return;
    }
    call.setRuleflow(target);
    called.put(target, target);
  }

  public void visitRuleset(RulesetRef ruleset) {
    RuleflowElement[] elements = ruleset.getElements();
    for (int i = 0; i < elements.length; i++) {
      elements[i].accept(this);
    }
  }

  public void visitDecision(DecisionElement dec) {
    RulesetRef[] flows = dec.getFlows();
    for (int i = 0; i < flows.length; i++) {
      flows[i].accept(this);
    }
  }

  /**
   * Only the body can hold a subprocess; the loop's condition and expressions are not walked.
   */
  public void visitLoop(ActivityElement loop) {
    loop.getBody().accept(this);
  }

  /**
   * Tasks and events name no ruleflow.
   */
  public void visitInvocation(CallStatement invoke) {
  }

  public void visitFunction(EventWaitElement wait) {
  }

  public void visitEvent(EventDefinition event) {
  }
}
