package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.objects.flow.NdFlowElement;

/**
 * A value written as a constant: a truth value, a number or a string.
 */
class ConstantValue extends ValueProvider {
  private static final ConstantValue TRUE = new ConstantValue(Boolean.TRUE);
  private static final ConstantValue FALSE = new ConstantValue(Boolean.FALSE);

  private Object value;

  /**
   * @param value a Boolean, a Long, a Double or a String.
   */
  ConstantValue(Object value) {
    this.value = value;
  }

  /**
   * Returns the constant named by a word, or null if the text is not such a word.
   */
  static ConstantValue lookup(String text) {
    if (text.equals(NdFlowElement.TRUE_TEXT))
      return TRUE;
    if (text.equals(NdFlowElement.FALSE_TEXT))
      return FALSE;
    return null;
  }

  Object evaluate(RuleflowContext context) {
    return value;
  }

  NdType getType(CompilationContext recorder) {
    String name;
    if (value instanceof Boolean)
      name = NdType.TYPE_BOOLEAN;
    else if (value instanceof Long)
      name = NdType.TYPE_INTEGER;
    else if (value instanceof Double)
      name = NdType.TYPE_REAL;
    else
      name = NdType.TYPE_STRING;
    return recorder.lookupType(name);
  }
}
