/*
 * Unchecked error type for the rules engine, carrying an optional message.
 */
package COM.zenvenix.engines.rules;

//======================================================================
// Rule Error
//======================================================================

public class RuleError
  extends Error
{
  //--------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------

  public RuleError() {super();}
  /**
   * Extends Error, so catch blocks for Exception do not intercept it and no throws clause is
   * needed.
   */
  public RuleError(String message) {super(message);}
}
