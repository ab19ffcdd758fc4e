package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.java.NdCurrencyManager;
import COM.zenvenix.objects.rules.VisitResult;

/**
  * Represents a string concatenation operator statement.
  */
final class ConcatExpression extends Statement {
  
  /**
    * The first string expression.
    */
  private Statement first;

  /**
    * The second string expression.
    */
  private Statement second;
  
  /**
    * Constructs a String concatenation expression.
    */
  ConcatExpression(ExpressionCompiler compiler, FrameContext sourceSpan, Statement first, Statement second) {
    super(sourceSpan, compiler.getStringType());
    this.first = adopt(first);
    this.second = adopt(second);
  }
  
  private ConcatExpression(ConcatExpression original, Statement first, Statement second) {
    super(original);
    this.first = adopt(first);
    this.second = adopt(second);
  }
  
  final String describe() {
    // The operands are joined with no separator, so "a" and "b" describe as "ab".
    return first + "" + second;
  }
  
  /**
    * Tests this expression with the specified object for equality
    */
  final boolean isEqualTo(Statement obj) {
    if(!(obj instanceof ConcatExpression))
      return false;
    ConcatExpression other = (ConcatExpression)obj;
    if(!first.isEqualTo(other.first) || !second.isEqualTo(other.second))
      return false;
    return true;
  }
  
  /**
    * Creates an instance of this class in which all occurrences of the 
    * specified property or method parameters of this instance are substituted 
    * with copies of another expressions provided by the specified compiler.
    */
  public final Statement rewrite(ExpressionSubstitution compiler) {
    Statement firstSubstitution = first.rewrite(compiler);
    Statement secondSubstitution = second.rewrite(compiler);
    if(firstSubstitution == first && secondSubstitution == second)
      return this;
    return new ConcatExpression(this, firstSubstitution, secondSubstitution);
  }
  
  /**
    * Converts the specified operand to a string; numbers are formatted 
    * according to the decimal settings of this statement.
    */
  private String formatOperand(Object value) {
    // A null value becomes the text "null".
    String valueString = String.valueOf(value);
    // Without decimal symbols in the format settings, every value keeps its default string form.
    if(getAgent().getDecimalSymbols() == null)
      return valueString;
    // Only Number values are adjusted. Strings that contain digits are left untouched.
    if(!(value instanceof Number))
      return valueString;
    return NdCurrencyManager.patchDecimalString(valueString, 
      getAgent().getDecimalSymbols(), getAgent().getDecimalGrouping());
  }

  /**
    * Evaluates the statement.
    */
  final Object compute(RuleActivation activation) throws NdValueException {
    // Both operands are evaluated first, then second, before any formatting. The result is never
    // null, even when an operand is.
    Object firstValue = first.evaluate(activation);
    Object secondValue = second.evaluate(activation);
    return new StringBuffer().append(formatOperand(firstValue)).append(formatOperand(secondValue)).toString();
  }
  
  /**
    * Returns the first string expression.
    */
  final Statement getFirst() {
    return first;
  }

  /**
    * Returns the second string expression.
    */
  final Statement getSecond() {
    return second;
  }

  /**
    * Passes this element and the specified builder on to 
    * {@link ExpressionConverter#convertPair}.
    */
  public VisitResult accept(DescriptionBuilder builder) {
    return ExpressionConverter.convertPair(this, builder);
  }
}
