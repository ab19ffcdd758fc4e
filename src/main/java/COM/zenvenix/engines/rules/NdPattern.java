package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.objects.rules.DescriptionException;

/**
 * Class <code>NdPattern</code> represents a pattern.
 *
 * @see NdRuleSet
 */

public final class NdPattern extends NdNamedItem implements DescriptionFactory
{


  /**
   * The pattern condition.
   */
  private Statement condition;


  /**
   * The action expression.
   */
  private Statement action;


  /**
   * The alternative expression.
   */
  private Statement alternative;


  /**
   * Creates a new <code>NdPattern</code>.
   */
  public NdPattern(RuleCompilerBase ctx, FrameContext iee, String name,
    AbstractClassDefinition declaredClass)
    throws NdModelException
  {
    // The class is stored as the declared type with retained false. getDeclaredClass() casts it
    // back.
    super(ctx.getScope(), iee, name,
      declaredClass, false);
  }


  /**
   * Gets a string that indicates what kind of named item this is,
   * for exception messages.
   */
  String getKindName()
  {
    return "a pattern";
  }


  /**
   * Casts another NdNamedItem to NdPattern.
   */
  public final NdPattern asNdPattern()
  {
    return this;
  }


  /**
   * Copies a pattern array.
   */
  static NdPattern[] copyPatterns(NdPattern[] array)
  {
    // Shallow copy: a new array that refers to the same pattern objects.
    NdPattern[] ret = new NdPattern[array.length];
    System.arraycopy(array, 0, ret, 0, array.length);
    return ret;
  }


  /**
   * Gets the condition expression.
   */
  public Statement getCondition()
  {
    // condition, action and alternative are null until their setters are called.
    return condition;
  }


  /**
   * Gets the action expression.
   */
  public Statement getAction()
  {
    return action;
  }


  /**
   * Gets the alternative expression.
   */
  public Statement getAlternative()
  {
    return alternative;
  }


  /**
   * Gets the condition field.
   */
  final Statement getConditionField()
  {
    // Returns the same field as getCondition().
    return condition;
  }


  /**
   * Gets the pattern mask.
   */
  final int getPatternMask()
  {
    // The same constant for every pattern, independent of its condition or class.
    return 63;
  }


  /**
   * Sets the condition expression.
   */
  public final void setCondition(RuleCompilerBase ctx, Statement expr)
  {
    this.condition = expr;
  }


  /**
   * Sets the action expression.
   */
  public final void setAction(RuleCompilerBase ctx, Statement expr)
  {
    this.action = expr;
  }


  /**
   * Sets the alternative expression.
   */
  public final void setAlternative(RuleCompilerBase ctx, Statement expr)
  {
    this.alternative = expr;
  }


  /**
   * Assuming that the getDeclaredType() is an object class,
   * immediately casts and returns the AbstractClassDefinition.
   */
  final AbstractClassDefinition getDeclaredClass()
  {
    // The cast holds only while the declared type is a class. The constructor guarantees this, but
    // setType() could replace it.
    return (AbstractClassDefinition) getDeclaredType();
  }


  /**
   * Gets the class of objects selected by the pattern.
   */
  public final AbstractClassDefinition getObjectClass()
  {
    return getDeclaredClass();
  }


  /**
   * Creates a description of this pattern.
   */
  public Entity createDescription(DescriptionBuilder builder)
    throws DescriptionException
  {
    return builder.buildPattern(this);
  }


}
