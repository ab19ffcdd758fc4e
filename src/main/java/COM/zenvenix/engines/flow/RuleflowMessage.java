package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.ResourceFormat;
import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdRuleflowBlock;

/**
 * A compilation message about a block of a ruleflow.
 */
public class RuleflowMessage implements ResourceFormat {
  private NdRuleflowBlock ruleflow;
  private NdBlock block;
  private String message;
  private int severity;

  /**
   * @param ruleflow the ruleflow the message is about.
   * @param block the block of the ruleflow the message is about.
   * @param message the text of the message.
   * @param severity 1 for a warning, 2 for an error.
   */
  public RuleflowMessage(NdRuleflowBlock ruleflow, NdBlock block, String message, int severity) {
    this.ruleflow = ruleflow;
    this.block = block;
    this.message = message;
    this.severity = severity;
  }

  public NdRuleflowBlock getRuleflow() {
    return ruleflow;
  }

  public NdBlock getBlock() {
    return block;
  }

  /**
   * Returns the severity, as for compiler messages.
   */
  public int getFormatCode() {
    return severity;
  }

  public String getFormatName() {
    return message;
  }

  /**
   * The message is located by a block rather than by a line of rule text.
   */
  public int getFlags() {
    return FORMAT_BLOCK;
  }

  public String toString() {
    String kind = NdStrings.getString(severity == 1 ? "Warning" : "Error");
    return NdStrings.formatFour("MessageText", ruleflow.getName(), block.getName(), kind, message);
  }
}
