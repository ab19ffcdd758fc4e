package COM.zenvenix.engines.flow;

/**
 * Reports a ruleflow file that cannot be read.
 */
public class RuleflowException extends Exception {
  /**
   * @param message the problems found, one a line.
   */
  RuleflowException(String message) {
    super(message);
  }
}
