package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdFlowEvent;
import COM.zenvenix.objects.flow.NdRuleflowBlock;
import COM.zenvenix.objects.flow.BlockElement;

import java.util.Vector;

/**
 * Tag handler for &lt;ruleflow&gt; elements.
 */
class RuleflowTagHandler extends TagHandler {

  private Vector blockElements;
  private Vector events;
  private NdFlow flow;
  private boolean started;
  private String group;
  private String label;

  /**
   * Constructs a &lt;ruleflow&gt; handler.
   */
  RuleflowTagHandler() {
    super();
    blockElements = new Vector();
    events = new Vector();
    started = false;
  }

  /**
   * Overrides the superclass method to also attach to the reporter.
   */
  void setReporter(Reporter reporter) {
    super.setReporter(reporter);
    // Paired with the release in finish().
    reporter.attach();
  }

  /**
   * Receives any variable element added to this handler by child handlers.
   */
  void unexpectedVariable(BlockElement var) {
    blockElements.addElement(var);
  }

  /**
   * Receives any event elements added to this handler by child handlers.
   */
  void unexpectedEvent(NdFlowEvent ev) {
    // Only one "start" event is allowed; further ones are reported and dropped.
    if (ev.getName().equals("start")) {
      if (started) {
        getReporter().error(NdStrings.getString("MoreThanOneStart"));
        return;
      }
      started = true;
    }
    events.addElement(ev);
  } 

  /**
   * Receives any &lt;flow&gt; element added to this handler by child handlers.
   */
  void unexpectedFlow(NdFlow f) {
    // The first flow is kept; later ones are reported and ignored.
    if (flow != null) {
      getReporter().error(NdStrings.formatOne("FlowSpecified", 
                                              "<ruleflow>"));
      return;
    }
    flow = f;
  }

  /**
   * Stores the text of the given node as the group.
   */
  void unexpectedComment(AttributeSource anc) {
    // A later node overwrites an earlier one.
    group = anc.getText();
  }

  /**
   * Stores the text of the given node as the label.
   */
  void unexpectedAbort(LabelNode ln) {
    label = ln.getText();
  }

  /**
   * Constructs an {@link NdRuleflowBlock} for this ruleflow.
   *
   * @return The ruleflow block, or <code>null</code> if the name attribute
   *         is missing.
   */
  Object finish(TagHandler ignore) {
    String name = null;
    NdBlock block = null;
    int attrSize = getAttributeCount();
    for (int i = 0; i < attrSize; i++) {
      String aName = getAttributeName(i);
      if (aName.equals("name")) {
        name = getAttributeValue(i);
      }
      else {
        // Only "name" is accepted; other attributes are reported but do not prevent building the
        // block.
        reportInvalidAttribute("<ruleflow>", aName);
      }
    }
    if (name == null) {
      reportMissingAttribute("<ruleflow>");
    }
    else {
      block = new NdRuleflowBlock(name, flow, blockElements, events, label);
      // A non-null group replaces the label passed to the constructor.
      if (group != null) block.setLabel(group);
    }  
    // Runs whether or not a block was built.
    getReporter().release(); 
    return block;
  }

}
