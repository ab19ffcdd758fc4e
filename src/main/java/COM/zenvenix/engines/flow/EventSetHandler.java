/*
 * Collects the events reported by nested tags, then builds an NdEventBlock from them and the
 * optional label. finish accepts only a name attribute; without one, the set is named from the
 * reporter's event-set index. The block goes to the enclosing handler.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.NdEventBlock;
import COM.zenvenix.objects.flow.NdFlowEvent;

import java.util.Vector;

class EventSetHandler
	extends TagHandler {
    private Vector events = new Vector();
    private String label = null;

    void unexpectedEvent(NdFlowEvent event) {
	events.addElement(event);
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
		reportInvalidAttribute("<eventset>", attrName);
	}
	if (name == null)
	    name = NdStrings.getString("Eventset") + getReporter().nextEventSetIndex();
	NdEventBlock block = new NdEventBlock(name, events);
	if (label != null)
	    block.setLabel(label);
	handler.unexpectedEventSet(block);
	return handler;
    }
}
