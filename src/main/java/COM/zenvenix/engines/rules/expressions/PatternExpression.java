/*
 * Wraps an NdPattern so it can stand where a statement is expected; the node's type is the
 * pattern's type. compute always throws an internal error, so the node yields no value. During
 * rewrite, a Rete compiler receives it through visitPatternExpr, and other substitutions return it
 * unchanged.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
* Expression that is actually a pattern.
*/
public final class PatternExpression extends Statement
{
  private NdPattern pattern;

  /**
  * Wraps a pattern.
  */
  PatternExpression(ExpressionCompiler compiler, FrameContext frame, NdPattern pattern)
  {
    super(frame, pattern.getType());
    this.pattern = pattern;
  }

  final String describe()
  {
    return String.valueOf(pattern);
  }

  final boolean isEqualTo( Statement b )
    {
    if ( ! ( b instanceof PatternExpression) ) return false;
    PatternExpression other = ( PatternExpression) b;
    // Equality depends on the identity of the wrapped pattern, not on its content.
    if ( pattern != other.pattern ) return false;
    return true;
    }

  /*
  * A Rete compiler may substitute the pattern; otherwise it stays unchanged.
  */
  public final Statement rewrite(ExpressionSubstitution expressionHelper)
  {
    if ( expressionHelper instanceof ReteRuleCompiler)
      return ((ReteRuleCompiler) expressionHelper).visitPatternExpr( this );
    return this;
  }

  /**
   * Every call ends in the throw below, and there is no path that returns a value.
   */
  final Object compute(RuleActivation engine) throws NdValueException
  {
    // We never evaluate the pattern itself
    throw NdBaseObject.internalError("evaluate returns pattern");
  }

  /**
  * @return underlying NdPattern.
  */
  public final NdPattern getPattern() { return pattern; }

  public VisitResult accept( DescriptionBuilder converter )
  {
    return ExpressionConverter.convertPattern( this, converter );
  }
}
