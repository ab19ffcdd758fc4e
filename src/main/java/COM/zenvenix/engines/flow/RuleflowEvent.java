package COM.zenvenix.engines.flow;

import java.util.EventObject;

/**
 * An event of a running ruleflow token: a ruleflow or a token starting or ending, a block being
 * entered or left, a variable changing, a loop, a decision or a task call.
 */
public class RuleflowEvent extends EventObject {
  private int type;
  private String message;
  private NdRuleflowVariable variable;

  /**
   * @param context the token the event happened in.
   * @param type the kind of event, a single bit from 1 << 20 up.
   * @param message the text describing the event.
   */
  RuleflowEvent(RuleflowContext context, int type, String message) {
    super(context);
    this.type = type;
    this.message = message;
  }

  /**
   * An event whose text is the tag of its token.
   */
  RuleflowEvent(RuleflowContext context, int type) {
    this(context, type, context.getTag());
  }

  /**
   * A variable change.
   */
  RuleflowEvent(RuleflowContext context, NdRuleflowVariable variable, String message) {
    this(context, 67108864, message);
    this.variable = variable;
  }

  public int getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }

  public RuleflowContext getContext() {
    return (RuleflowContext)getSource();
  }

  /**
   * Returns the variable that changed.
   * @return a variable, or <code>null</code> if the event is not a variable change.
   */
  public NdRuleflowVariable getVariable() {
    return variable;
  }
}
