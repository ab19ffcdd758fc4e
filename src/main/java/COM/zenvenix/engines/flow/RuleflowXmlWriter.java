package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.Assignment;
import COM.zenvenix.objects.flow.NdBooleanDecisionBlock;
import COM.zenvenix.objects.flow.NdEventBlock;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdFlowEvent;
import COM.zenvenix.objects.flow.NdFlowVisitor;
import COM.zenvenix.objects.flow.NdLoopBlock;
import COM.zenvenix.objects.flow.NdRuleflowBlock;
import COM.zenvenix.objects.flow.NdSubprocessBlock;
import COM.zenvenix.objects.flow.NdTask;
import COM.zenvenix.objects.flow.NdTaskBlock;
import COM.zenvenix.objects.flow.TextElement;
import COM.zenvenix.objects.flow.BlockElement;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class to write a ruleflow model as a XML output file.
 */

public class RuleflowXmlWriter implements NdFlowVisitor {

    /**
     * The <code>StringBuffer</code> to buffer output until completely
     * processed
     */
    private StringBuffer out;
    /**
     * The current indent level
     */
    private int indent;

    /**
     * Write an attribute
     *
     * @param  tag  The name of the attribute
     * @param  value  The value of the attribute
     */
    private void writeAttribute(String tag, String value) {
        out.append(" ");
        out.append(tag);
        out.append("=\"");
        // Escaping the double quote keeps the value from ending the attribute early.
        out.append(escapeXml(value));
        out.append("\"");
    }

    /**
     * Write the start of a tag
     *
     * @param  tag  The tag identifier
     */
    private void writeStartTag(String tag) {
        for (int i = indent; i-- > 0; )
            out.append(" ");
        out.append("<");
        out.append(tag);
    }

    /**
     * Write the end of a tag
     *
     * @param  tag  The tag identifier
     * @param  br   Indicates whether to indent the closing tag
     */
    private void writeEndTag(String tag, boolean br) {
        // Pass false when the closing tag follows inline content on the same line, so no indent
        // appears inside the element.
        if (br) {
            for (int i = indent; i-- > 0; )
                out.append(" ");
        }
        out.append("</");
        out.append(tag);
        out.append(">\n");
    }

    /**
     * Replaces every occurrence of a character with a replacement string,
     * never rescanning text that was inserted.
     */
    private static String replaceChar(String s, char c, String r) {
        int index = 0;
        int lastMatch = 0;
        String s1;
        String s2;
        while ((index = s.indexOf(c, lastMatch)) != -1) {
            s1 = s.substring(0, index);
            s2 = s.substring(index + 1);
            s = new StringBuffer(s1).append(r).append(s2).toString();
            // Skip past the inserted text so a replacement that contains c is never matched again.
            // For "a&b" with "&amp;", the match is at 1 and the search resumes at 6, after the
            // whole entity; resuming at 1 would loop forever on the new '&'.
            lastMatch = index + r.length();
        }
        return s;
    }

    private static String escapeXml(String s) {
        // Leading and trailing whitespace is dropped from every escaped value and text. A null
        // string throws here, so callers must pass non-null text.
        s = s.trim();
        // must do ampersand first!
        s = replaceChar(s, '&', "&amp;");
        s = replaceChar(s, '<', "&lt;");
        s = replaceChar(s, '>', "&gt;");
        s = replaceChar(s, '\'', "&apos;");
        s = replaceChar(s, '"', "&quot;");
        return s;
    }

    /**
     * Write an element with escaped text content
     *
     * @param  tag  The tag identifier
     * @param  com  The text to write
     */
    private void writeElement(String tag, String com) {
        // Text content and closing tag stay on one line; only the start tag is indented.
        writeStartTag(tag);
        out.append(">");
        out.append(escapeXml(com));
        out.append("</");
        out.append(tag);
        out.append(">\n");
    }

    /**
     * Writes the XML version of the ruleflow model to the <code>Writer</code>.
     *
     * @param  block  The NdRuleflowBlock object that is the root of the
     *                ruleflow model
     * @param  w  The Writer to which the XML is written
     */
    public void write(NdRuleflowBlock block, Writer w) throws IOException {

        // set up for block visitor
        out = new StringBuffer();
        // State is reset per call, so one writer can be reused, but not by two calls at once since
        // both share these fields.
        indent = 0;

        // traverse the ruleflow model
        block.accept(this);

        // write to recipient
        w.write(out.toString());
        // Output is buffered, so the Writer receives nothing if the traversal throws.
        out = null;
    }

    /**
     * Writes the XML version of the ruleflow model to the <code>StringBuffer</code>.
     *
     * @param  block  The NdRuleflowBlock object that is the root of the
     *                ruleflow model
     * @param  buf  The StringBuffer to which the XML is written
     */
    public void writeInto(NdRuleflowBlock block, StringBuffer buf) {
        // set up for block visitor
        out = buf;
        indent = 0;

        // traverse the ruleflow model
        block.accept(this);
        // The caller's buffer keeps the output; only this writer's reference is dropped.
        out = null;
    }

    /******************************************************************
     * Writes a ruleflow block
     ******************************************************************/

    public void visitRuleflowBlock(NdRuleflowBlock block) {

        //write XML prolog
        out.append("<?xml version=\"1.0\" ?>\n");
        //write root element
        writeStartTag("ruleflow");
        // The XML prolog is emitted when the root is visited, so it lands wherever the output
        // currently ends.
        writeAttribute("name", block.getName());
        out.append(">\n");

        // Every increment before the children must be matched by a decrement before the closing
        // tag, or later lines shift.
        indent++;

        // write internal elements
        String com = block.getLabel();
        if (com != null && com.trim().length() != 0) {
            writeElement("comment", com);
        }
        //write properties
        Vector props = block.getElements();
        int size = props.size();
        for (int i = 0; i < size; i++) {
            ((BlockElement) props.elementAt(i)).accept(this);
        }
        //write inputs
        Vector inputEvents = block.getInputs();
        size = inputEvents.size();
        for (int i = 0; i < size; i++) {
            ((NdFlowEvent) inputEvents.elementAt(i)).accept(this);
        }
        //write flow
        NdFlow flow = block.getFlow2();
        flow.accept(this);
        //write closing elements
        String gr = block.getGroup();
        if (gr != null && gr.trim().length() != 0) { // include if not empty/spaces
            // The group is written as the "abort" element, only when it is not blank.
            writeElement("abort", gr);
        }

        indent--;
        writeEndTag("ruleflow", true);
    }

    /******************************************************************
     * Writes a BlockElement object
     ******************************************************************/
    public void visitBlockElement(BlockElement elem) {

        // Internal variables are left out of the output entirely.
        if (elem.isInternal()) {
            return;
        }
        // property
        writeStartTag("variable");
        writeAttribute("name", elem.getName());
        // The type attribute is omitted for a variable declared without one.
        if (elem.getType() != null) {
            writeAttribute("type", elem.getType());
        }
        String v = elem.getDefaultValue();
        // The value attribute is omitted for a null or blank default.
        if (v != null && v.trim().length() != 0) {
            writeAttribute("value", elem.getDefaultValue());
        }
        // Variables are written as empty elements with no closing tag.
        out.append("/>\n");
    }

    /******************************************************************
     * Writes a NdFlowEvent object
     ******************************************************************/
    public void visitFlowEvent(NdFlowEvent event) {
        // event
        writeStartTag("event");
        writeAttribute("name", event.getName());
        out.append(">\n");
        indent++;

        String ch = event.getCondition();
        if (ch != null && ch.trim().length() != 0) {
            writeElement("condition", ch);
        }
        Enumeration props = event.getProperties().elements();
        while (props.hasMoreElements()) {
            ((Assignment) props.nextElement()).accept(this);
        }

        indent--;
        writeEndTag("event", true);
    }

    /******************************************************************
     * Writes an Assignment object.
     ******************************************************************/
    public void visitIoSpecification(Assignment ioSpec) {
        boolean isoutput = ioSpec.isModified();
        // assign
        String tag = isoutput ? "output" : "assignment";
        writeStartTag(tag);
        BlockElement var = ioSpec.getVariable();
        // Assignments without a variable omit the attribute; outputs always carry it.
        if (isoutput || var != null) {
            writeAttribute("variable", var.getName());
        }
        out.append(">");
        // The value is written as inline text, hence the unindented end tag below.
        out.append(escapeXml(ioSpec.getValue()));
        writeEndTag(tag, false);
    }

    /******************************************************************
     * Writes a flow.
     * The XML is generated by visiting each element in the flow.
     ******************************************************************/
    public void visitFlow(NdFlow flow) {

        int size = flow.size();
        writeStartTag("flow");
        out.append(">\n");
        indent++;
        for (int i = 0; i < size; i++) {
            flow.getBlock(i).accept(this);
        }
        indent--;
        writeEndTag("flow", true);
    }

    /******************************************************************
     * Writes a task block
     ******************************************************************/
    public void visitTaskBlock(NdTaskBlock taskBlock) {

        String name = taskBlock.getName();
        writeStartTag("task");
        if (name != null && name.trim().length() != 0) {
            writeAttribute("name", name);
        }
        NdTask task = taskBlock.getTask();
        // Unlike the name, these three attributes are always written.
        writeAttribute("implementation", task.getImplementation());
        writeAttribute("type", task.getType());
        writeAttribute("datatype", task.getName());
        out.append(">\n");

        indent++;
        // basic info
        String com = taskBlock.getLabel();
        if (com != null && com.trim().length() != 0) {
            writeElement("comment", com);
        }
        // task details
        task.accept(this);
        indent--;
        writeEndTag("task", true);
    }

    /******************************************************************
     * Writes a task definition
     ******************************************************************/
    public void visitTask(NdTask task) {
        //write parameters
        Vector outputStrings;
        // Each entry in the task inputs becomes a "parameter" element carrying it as its type.
        Vector inputStrings = task.getInputs();
        int size = inputStrings.size();
        for (int i = 0; i < size; i++) {
            String attr = (String) inputStrings.elementAt(i);
            writeStartTag("parameter");
            writeAttribute("type", attr);
            out.append("/>\n");
        }
        // Each entry in the task outputs becomes an "input" element holding the variable name.
        outputStrings = task.getOutputs();
        size = outputStrings.size();
        for (int i = 0; i < size; i++) {
            String varname = (String) outputStrings.elementAt(i);
            if (varname == null) {
                // escapeXml cannot take null, so a missing name is written as an empty element.
                varname = "";
            }
            writeElement("input", varname);
        }
        // write the io specification
        Assignment ioSpec = task.getIoSpecification();
        if (ioSpec != null) {
            ioSpec.accept(this);
        }
    }

    /******************************************************************
     * Writes a subprocess block
     ******************************************************************/
    public void visitSubprocessBlock(NdSubprocessBlock block) {

        String name = block.getName();
        writeStartTag("subprocess");
        if (name != null && name.trim().length() != 0) {
            writeAttribute("name", name);
        }
        // Only the subprocess data's value is written, as an attribute; the data itself is never
        // visited, which is why visitSubprocessData does nothing.
        writeAttribute("ruleflow", block.getSubprocessData().getValue());

        out.append(">\n");

        indent++;
        String com = block.getLabel();
        if (com != null && com.trim().length() != 0) {
            writeElement("comment", com);
        }
        // subprocess data is not visited
        indent--;
        writeEndTag("subprocess", true);
    }

    public void visitSubprocessData(TextElement data) {
    }

    /******************************************************************
     * Writes the branches of a Boolean decision
     ******************************************************************/
    private void writeBranches(NdBooleanDecisionBlock block) {
        // write branches
        Vector deci = block.getConditions();
        // Conditions are indexed by the branch count, so there must be at least as many conditions
        // as flows. Each test is written immediately before its flow.
        Vector branches = block.getFlows();
        int size = branches.size();
        for (int i = 0; i < size; i++) {
            writeElement("test", (String) deci.elementAt(i));
            ((NdFlow) branches.elementAt(i)).accept(this);
        }
    }

    /******************************************************************
     * Writes a Boolean decision block
     ******************************************************************/
    public void visitBooleanDecisionBlock(NdBooleanDecisionBlock block) {

        String name = block.getName();
        writeStartTag("booleanDecision");
        if (name != null && name.trim().length() != 0) {
            writeAttribute("name", name);
        }
        out.append(">\n");

        indent++;
        String com = block.getLabel();
        if (com != null && com.trim().length() != 0) {
            writeElement("comment", com);
        }
        writeBranches(block);
        indent--;
        writeEndTag("booleanDecision", true);
    }

    /******************************************************************
     * Writes a named list of assignments, if it is not empty
     ******************************************************************/
    private void writeSection(String name, Vector elems) {
        // An empty list produces no element at all rather than an empty one.
        if (elems.size() <= 0) {
            return;
        }
        writeStartTag(name);
        out.append(">\n");

        indent++;
        Enumeration enumeration = elems.elements();
        while (enumeration.hasMoreElements()) {
            ((Assignment) enumeration.nextElement()).accept(this);
        }
        indent--;
        writeEndTag(name, true);
    }

    /******************************************************************
     * Writes a event block
     ******************************************************************/
    public void visitEventBlock(NdEventBlock block) {

        String name = block.getName();
        writeStartTag("eventset");
        if (name != null && name.trim().length() != 0) {
            writeAttribute("name", name);
        }
        out.append(">\n");

        indent++;
        String com = block.getLabel();
        if (com != null && com.trim().length() != 0) {
            writeElement("comment", com);
        }
        Vector evList = block.getEvents();
        Enumeration en = evList.elements();
        while (en.hasMoreElements()) {
            ((NdFlowEvent) en.nextElement()).accept(this);
        }
        indent--;
        writeEndTag("eventset", true);
    }

    /******************************************************************
     * Writes a loop block
     ******************************************************************/
    public void visitLoopBlock(NdLoopBlock block) {

        String name = block.getName();
        writeStartTag("loop");
        if (name != null && name.trim().length() != 0) {
            writeAttribute("name", name);
        }
        out.append(">\n");

        indent++;
        String com = block.getLabel();
        if (com != null && com.trim().length() != 0) {
            writeElement("comment", com);
        }
        Vector list = block.getElements();
        Enumeration en = list.elements();
        while (en.hasMoreElements()) {
            ((BlockElement) en.nextElement()).accept(this);
        }
        // Loop children are written as local variables, initialize, test, modify, then the body
        // flow.
        writeSection("initialize", block.getInputs());
        // The test element is always written, even when blank, so the loop condition must not be
        // null.
        writeElement("test", block.getLoopCondition());
        writeSection("modify", block.getOutputs());
        NdFlow flow = block.getFlow2();
        flow.accept(this);
        indent--;
        writeEndTag("loop", true);
    }
}
