package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.objects.rules.DescriptionException;

/**
 * Class <code>NdParameter</code> represents a parameter of a
 * function or rule.
 *
 * @see NdFunctionalItem
 */

public final class NdParameter extends NdNamedItem implements DescriptionFactory
{


  /**
   * The parameter index.
   */
  private int index;

  /**
   * Creates a new <code>NdParameter</code>.
   */
  public NdParameter(RuleCompilerBase ctx, FrameContext iee,
    NdFunctionalItem function, String name, NdType type, int index)
    throws NdModelException
  {

    // Registered in the context's current scope with retained false, unlike functions and rules,
    // which pass true.
    super(ctx.getScope(), iee, name, type,
      false);

    // Set the index
    this.index = index;

  }


  /**
   * Gets a string that indicates what kind of named item this is,
   * for exception messages.
   */
  String getKindName()
  {
    return "a parameter";
  }


  /**
   * Casts another NdNamedItem to NdParameter.
   */
  public final NdParameter asNdParameter()
  {
    // The only class here whose asNdParameter() returns non-null.
    return this;
  }


  /**
   * Gets the parameter index.
   */
  public final int getIndex()
  {
    return index;
  }


  /**
   * Creates a description of this parameter.
   */
  public Entity createDescription(DescriptionBuilder builder)
    throws DescriptionException
  {
    return builder.buildParameter(this);
  }


}
