/*
 * Gathers the parts of a loop tag from nested handlers: variables, inputs, condition text,
 * outputs, flow and label. writeTo opens the loop on the reporter, and finish closes it with
 * endLoop after passing the built NdLoopBlock to the enclosing handler, so the two calls bracket
 * the tag.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.BlockElement;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdLoopBlock;

import java.util.Vector;

class LoopTagHandler
	extends TagHandler {
    private Vector variables = new Vector();
    private Vector inputs = new Vector();
    private String condition;
    private Vector outputs = new Vector();
    private NdFlow flow;
    private String label = null;

    void writeTo(Reporter out) {
	super.writeTo(out);
	out.beginLoop();
    }

    void addVariable(BlockElement v) {
	variables.addElement(v);
    }

    void setInputs(RuleflowVisitable x) { this.inputs = x.getItems(); }

    void setCondition(TestElement fc) {
	condition = fc.getText();
    }

    void setOutputs(ContainerElementParser zo) {
	this.outputs = zo.getItems();
    }

    void setFlow(NdFlow flow) {
	this.flow = flow;
    }

    void setLabel(AttributeSource ku) {
	label = ku.getText();
    }

    Object finish(TagHandler handler) {
	String name = null;
	for (int i = 0, count = getAttributeCount(); i < count; ++i) {
	    String attrName = getAttributeName(i);
	    if (attrName.equals("name"))
		name = getAttributeValue(i);
	    else
		reportInvalidAttribute("<loop>", attrName);
	}
	// Without a name attribute, the name comes from the reporter's next loop index; any other
	// attribute is reported as invalid.
	if (name == null)
	    name = NdStrings.getString("LoopTag") + getReporter().nextLoopIndex();
	NdLoopBlock block =
	    new NdLoopBlock(name, flow, variables, inputs, condition, outputs);
	if (label != null)
	    block.setLabel(label);
	handler.unexpectedLoop(block);
	getReporter().endLoop();
	return handler;
    }
}
