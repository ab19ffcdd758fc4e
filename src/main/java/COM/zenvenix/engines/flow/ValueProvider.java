package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdType;

/**
 * This object represents a provider of values for a variable.
 */
public abstract class ValueProvider {
  /* package */ abstract Object evaluate(RuleflowContext context);

  /* package */ abstract NdType getType(CompilationContext recorder);

  /* package */ void attach(CompilationContext recorder) {
  }

  /* package */ boolean isDynamic() {
    // Default: subclasses are static unless they override this; attach does nothing unless
    // overridden.
    return false;
  }
}
