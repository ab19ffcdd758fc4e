/*
 * Supplies the value of one ruleflow variable when a ruleflow runs, and its type by looking up the
 * variable's scope in the compilation context.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdType;

/**
 * A value read straight from a ruleflow variable.
 */
class VariableValue extends ValueProvider {
  private NdRuleflowVariable variable;

  VariableValue(NdRuleflowVariable variable) {
    this.variable = variable;
  }

  NdRuleflowVariable getVariable() {
    return variable;
  }

  Object evaluate(RuleflowContext context) {
    return variable.evaluate(context);
  }

  NdType getType(CompilationContext recorder) {
    return recorder.lookupType(variable.getScope());
  }
}
