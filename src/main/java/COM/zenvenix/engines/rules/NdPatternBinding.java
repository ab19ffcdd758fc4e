package COM.zenvenix.engines.rules;

/**
 * A simple wrapper for an NdPattern and its binding.
 * Note that this does not directly correspond to the
 * internal rule agenda entry, which stores bindings
 * as an array.
 */

public final class NdPatternBinding
{

  /**
   * The pattern.
   */
  private NdPattern pattern;

  /**
   * The binding.
   */
  private Object binding;

  /**
   * Create a new <code>NdPatternBinding</code>.
   */
  private NdPatternBinding(NdPattern pattern, Object binding)
  {
    this.pattern = pattern;
    this.binding = binding;
  }

  /**
   * Returns the pattern.
   */
  public NdNamedItem getPattern()
  {
    // Typed as NdNamedItem; asNdPattern() recovers the NdPattern.
    return this.pattern;
  }

  /**
   * Returns the binding.
   */
  public Object getBinding()
  {
    return this.binding;
  }

  /**
   * Creates an array of new <code>NdPatternBinding</code> for an
   * <code>NdRuleAgendaEntry</code>. The length of the array is defined by the
   * number of patterns and the value array
   * is filled from the entry bindings.
   */
  static NdPatternBinding[] createBindings(NdRuleAgendaEntry entry)
  {
    NdPattern[] patterns = entry.getPatterns();
    // A null pattern array yields an empty result, and the bindings are then never read.
    int nPatterns = patterns == null ? 0 : patterns.length;
    NdPatternBinding[] ret = new NdPatternBinding[nPatterns];
    if (nPatterns > 0)
    {
      // Binding i pairs with pattern i, so the bindings array must be at least as long as the
      // patterns array.
      Object[] bindings = entry.getBindings();
      for (int i = 0; i < nPatterns; i++)
        ret[i] = new NdPatternBinding(patterns[i], bindings[i]);
      return ret;
    }
    else
      return ret;
  }

}
