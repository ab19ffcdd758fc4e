package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;

/**
 * A value computed by a function that the compiler generated into the ruleflow's rule text; the
 * ruleflow variables the expression reads are passed as its arguments.
 */
class FunctionCallExpression extends ValueProvider {
  private String name;
  private NdRuleflowVariable[] arguments;
  private NdFunctionalItem function;

  FunctionCallExpression(String name, NdRuleflowVariable[] arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  NdRuleflowVariable[] getArguments() {
    return arguments;
  }

  /**
   * Finds the generated function once the rule text has been compiled.
   */
  void attach(CompilationContext recorder) {
    function = recorder.findFunction(name);
  }

  /**
   * A value exception raised by the function is returned as the value, as the elements expect.
   */
  Object evaluate(RuleflowContext context) {
    Object[] values = new Object[arguments.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = arguments[i].evaluate(context);
    }
    try {
      return function.invoke(values);
    }
    catch (NdValueException e) {
      return e;
    }
  }

  /**
   * Returns the return type of the function, or null before it has been attached.
   */
  NdType getType(CompilationContext recorder) {
    return (function != null) ? function.getReturnType() : null;
  }
}
