package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.objects.rules.DescriptionException;

/**
 * Class <code>NdFunction</code> represents a user-defined function.
 *
 * @see NdFunctionalItem
 */

public final class NdFunction extends NdFunctionalItem implements DescriptionFactory
{

  /**
   * The body expression that evaluates to the value returned
   * by the function.
   */
  private Statement body;

  /**
   * Creates a new <code>NdFunction</code>.
   */
  public NdFunction(RuleCompilerBase ctx, FrameContext iee,
    String name)
    throws NdModelException
  {
    super(ctx, iee, name);
    // Runs after super(), which sets the agent that getAgent() returns.
    getAgent().checkStepLimit();
  }


  /**
   * Gets a string that indicates what kind of named item this is,
   * for exception messages.
   */
  String getKindName()
  {
    return "a function";
  }


  /**
   * Casts another NdNamedItem to NdFunction.
   */
  public final NdFunction asNdFunction()
  {
    return this;
  }


  /**
   * Sets the body.
   */
  public final void setBody(RuleCompilerBase ctx, Statement body)
  {
    this.body = body;
  }


  /**
   * Gets the body expression.
   */
  final Statement getBodyExpression()
  {
    return body;
  }


  /**
   * Returns the flag used when initializing the frame object.
   */
  final boolean usesFrameInstance()
  {
    // Functions always ask for the frame instance when instantiateFrame() initializes their frame
    // object.
    return true;
  }


  /**
   * Gets the body expression.
   */
  public final Statement getBody()
  {
    return body;
  }


  /**
   * Evaluates the function's body.
   */
  public final Object doEvaluate(RuleActivation evc)
    throws NdValueException
  {
    // body is null until setBody() is called, so setBody() must come before any evaluation.
    return body.evaluate(evc);
  }


  /**
   * Creates a description of this function.
   */
  public Entity createDescription(DescriptionBuilder builder)
    throws DescriptionException
  {
    return builder.buildFunction(this);
  }


}
