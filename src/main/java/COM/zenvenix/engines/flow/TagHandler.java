package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.Assignment;
import COM.zenvenix.objects.flow.BlockElement;
import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdBooleanDecisionBlock;
import COM.zenvenix.objects.flow.NdEventBlock;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdFlowEvent;
import COM.zenvenix.objects.flow.NdLoopBlock;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Base of the handlers that read the tags of a ruleflow file. The reader makes one handler per
 * tag; when the tag ends, finish hands what the handler built to the enclosing handler through
 * one of the methods below. Each reports the element as misplaced unless the enclosing handler
 * takes it.
 */
abstract class TagHandler {
    private Reporter reporter;
    private AttributesImpl attributes = new AttributesImpl();

    void setReporter(Reporter reporter) {
	this.reporter = reporter;
    }

    Reporter getReporter() {
	return reporter;
    }

    /**
     * Called by the reader once the start tag has been read.
     */
    void writeTo(Reporter out) {
	setReporter(out);
    }

    void setAttributes(Attributes attrs) {
	attributes.setAttributes(attrs);
    }

    int getAttributeCount() {
	return attributes.getLength();
    }

    String getAttributeName(int i) {
	return attributes.getQName(i);
    }

    String getAttributeValue(int i) {
	return attributes.getValue(i);
    }

    /**
     * Returns the values of the named attributes, null where one is absent, and reports any
     * other attribute of the tag.
     */
    String[] getAttributes(String tag, String[] names) {
	String[] values = new String[names.length];
	for (int i = 0, count = getAttributeCount(); i < count; ++i) {
	    String attrName = getAttributeName(i);
	    int j = names.length;
	    while (--j >= 0 && !names[j].equals(attrName))
		;
	    if (j >= 0)
		values[j] = getAttributeValue(i);
	    else
		reportInvalidAttribute(tag, attrName);
	}
	return values;
    }

    void reportInvalidAttribute(String tag, String name) {
	reporter.error(NdStrings.formatTwo("InvalidAttribute", name, tag));
    }

    void reportMissingAttribute(String tag) {
	reporter.error(NdStrings.formatOne("MissingAttribute", tag));
    }

    /**
     * Only value elements hold text; elsewhere text other than white space is reported.
     */
    void appendChars(char[] buf, int start, int len) {
	if (new String(buf, start, len).trim().length() != 0)
	    reporter.error(NdStrings.getString("UnexpectedText"));
    }

    /**
     * Ends the tag: hands what was built to the enclosing handler and returns the handler that
     * continues, or, for the outermost tag, what was read.
     */
    abstract Object finish(TagHandler parent);

    private void unexpected(String tag) {
	reporter.error(NdStrings.formatOne("UnexpectedElement", tag));
    }

    void unexpectedBlock(NdBlock block) {
	reporter.error(NdStrings.formatOne("UnexpectedBlock", block.getName()));
    }

    void unexpectedEventSet(NdEventBlock block) {
	unexpectedBlock(block);
    }

    void unexpectedLoop(NdLoopBlock block) {
	unexpectedBlock(block);
    }

    void unexpectedBooleanDecision(NdBooleanDecisionBlock block) {
	unexpectedBlock(block);
    }

    void unexpectedVariable(BlockElement var) {
	addVariable(var);
    }

    void addVariable(BlockElement var) {
	unexpected("<variable>");
    }

    void unexpectedFlow(NdFlow flow) {
	setFlow(flow);
    }

    void setFlow(NdFlow flow) {
	unexpected("<flow>");
    }

    void unexpectedComment(AttributeSource comment) {
	setLabel(comment);
    }

    void setLabel(AttributeSource comment) {
	unexpected("<comment>");
    }

    void unexpectedInitialize(RuleflowVisitable section) {
	setInputs(section);
    }

    void setInputs(RuleflowVisitable section) {
	unexpected("<initialize>");
    }

    void setOutputs(ContainerElementParser section) {
	unexpected("<modify>");
    }

    void setCondition(TestElement test) {
	unexpected("<test>");
    }

    void unexpectedTest(FlowReference test) {
	unexpected("<test>");
    }

    void unexpectedEvent(NdFlowEvent event) {
	unexpected("<event>");
    }

    void unexpectedCondition(ConditionElement condition) {
	unexpected("<condition>");
    }

    void unexpectedAssignment(Assignment assignment) {
	unexpected("<assignment>");
    }

    void unexpectedAbort(LabelNode abort) {
	unexpected("<abort>");
    }

    void unexpectedParameter(String type) {
	unexpected("<parameter>");
    }

    void unexpectedInput(String text) {
	unexpected("<input>");
    }
}
