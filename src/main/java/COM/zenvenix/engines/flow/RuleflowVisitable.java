package COM.zenvenix.engines.flow;

/**
 * (INTERNAL) Handler that hands itself to its parent handler when it finishes.
 */
class RuleflowVisitable extends ElementTagHandler {
  /**
   * Hands this handler to the parent and returns the parent, so parsing resumes at the enclosing
   * element.
   */
  Object finish(TagHandler parent) {
    parent.unexpectedInitialize(this);
    return parent;
  }
}
