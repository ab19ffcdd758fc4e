package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdClass;

import java.util.Vector;

/**
 * The starting events of all ruleflows that one event class can fire.
 */
class ClassBindings {
  /**
   * A ruleflow and one of its starting events.
   */
  static class Binding {
    RuleflowSpec ruleflow;
    EventDefinition flowKey;

    Binding(RuleflowSpec ruleflow, EventDefinition flowKey) {
      this.ruleflow = ruleflow;
      this.flowKey = flowKey;
    }
  }

  private NdClass ndClass;
  private Vector bindings = new Vector();

  ClassBindings(NdClass ndClass) {
    this.ndClass = ndClass;
  }

  NdClass getNdClass() {
    return ndClass;
  }

  void addBinding(RuleflowSpec ruleflow, EventDefinition flowKey) {
    bindings.addElement(new Binding(ruleflow, flowKey));
  }

  Binding[] getBindings() {
    Binding[] array = new Binding[bindings.size()];
    bindings.copyInto(array);
    return array;
  }
}
