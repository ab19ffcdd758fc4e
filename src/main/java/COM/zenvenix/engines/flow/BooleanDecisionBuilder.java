/*
 * Collects the pieces of a boolean decision tag as its child handlers report them: flows, test
 * texts and an optional label. When the tag closes, it checks the attributes and builds an
 * NdBooleanDecisionBlock from the flows and the test texts paired by position. The block is handed
 * to the parent handler, or an error is reported when the two counts differ.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdBooleanDecisionBlock;
import COM.zenvenix.objects.flow.NdFlow;

import java.util.Vector;

/* package */ class BooleanDecisionBuilder extends TagHandler {
  /**
   * Paired by index with flowNames: the flow at position i goes with the test text at position i.
   */
  private Vector flows = new Vector();
  private Vector flowNames = new Vector();
  private String decisionName = null;

  void unexpectedFlow(NdFlow flow) {
    this.flows.addElement(flow);
  }

  void unexpectedTest(FlowReference ref) {
    this.flowNames.addElement(ref.getText());
  }

  void unexpectedComment(AttributeSource ref) {
    // A later comment replaces an earlier one, so the last one reported becomes the label.
    this.decisionName = ref.getText();
  }

  Object finish(TagHandler parent) {
    String name = null;
    int len = getAttributeCount();
    String attrName;
    // Only "name" is accepted, and if it appears twice the last value wins; each other attribute
    // is reported, and the loop keeps going.
    for (int i = 0; i < len; i++) {
      attrName = getAttributeName(i);
      if (attrName.equals("name")) {
        name = getAttributeValue(i);
      }
      else {
        reportInvalidAttribute("<booleanDecision>", attrName);
      }
    }
    if (name == null) {
      name = NdStrings.getString("DecisionTag") + getReporter().nextBlockNumber();
    }
    // For example, two flows and one test text give an error, and no block reaches the parent.
    if (this.flows.size() != this.flowNames.size()) {
      getReporter().error(NdStrings.getString("BooleanDecisionError"));
    }
    else {
      NdBooleanDecisionBlock dec = new NdBooleanDecisionBlock(name, this.flows, this.flowNames);
      if (this.decisionName != null) {
        dec.setLabel(this.decisionName);
      }
      parent.unexpectedBooleanDecision(dec);
    }
    // The parent is returned in both branches, so parsing resumes at the enclosing handler even
    // after an error.
    return parent;
  }
}
