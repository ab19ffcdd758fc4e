package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.Assignment;
import COM.zenvenix.objects.flow.BlockElement;

class AssignmentElement
    extends ValueElement
{
    Object finish(TagHandler handler) {
	String name = null;
	for (int i = 0, count = getAttributeCount(); i < count; ++i) {
	    String attrName = getAttributeName(i);
	    if (attrName.equals("variable"))
		name = getAttributeValue(i);
	    else
		reportInvalidAttribute("<assignment>", attrName);
	}
	BlockElement variable = null;
	// With no "variable" attribute the assignment has a null variable. An unknown name gets a new
	// BlockElement rather than an error.
	if (name != null) {
	    variable = getReporter().findVariable(name);
	    if (variable == null)
		variable = new BlockElement(name, null, true);
	}
	handler.unexpectedAssignment
	    (new Assignment(variable, getText()));
	return handler;
    }
}
