/*
 * Builds a ruleflow block from XML by streaming SAX events into a stack of tag handlers. The inner
 * Handler creates a handler for each start tag through createHandler, choosing by tag name and by
 * the enclosing handler. It gives the new handler its attributes and the shared Reporter, then
 * pushes it. Character data goes to the handler on top of the stack. At each end tag the handler
 * is popped and finished, which passes what it built to its parent. The root's finish produces the
 * result. Unknown elements are skipped whole, and every problem is collected in the Reporter and
 * thrown together at the end.
 */
package COM.zenvenix.engines.flow;

import COM.zenvenix.objects.flow.Assignment;
import COM.zenvenix.objects.flow.BlockElement;
import COM.zenvenix.objects.flow.NdBlock;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdFlowEvent;
import COM.zenvenix.objects.flow.NdRuleflowBlock;
import COM.zenvenix.objects.flow.NdSubprocessBlock;
import COM.zenvenix.objects.flow.NdTask;
import COM.zenvenix.objects.flow.NdTaskBlock;
import COM.zenvenix.objects.flow.TextElement;
import COM.zenvenix.util.NdBaseObject;

import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a ruleflow model from the XML that {@link RuleflowXmlWriter} writes.
 */
public class RuleflowXmlReader {

    /**
     * Shared by every handler of one parse: it holds errors with their lines, variable scopes and
     * the counters for generated names.
     */
    private Reporter reporter;
    /**
     * The handlers of the open elements; the top one belongs to the innermost element.
     */
    private Stack handlers;
    /**
     * The depth inside an unknown element, whose contents are skipped.
     */
    private int skipped;
    /**
     * Set only when the root element ends; it stays null if no root handler ever finished.
     */
    private Object result;
    /**
     * The handlers that were given a &lt;flow&gt;.
     */
    private Vector flowOwners;

    /**
     * Reads a ruleflow.
     *
     * @param  in  the XML text
     * @return the ruleflow block read
     * @exception RuleflowException listing, with their lines, the problems found
     */
    public NdRuleflowBlock parse(Reader in) throws RuleflowException {
        // All parse state is reset on each call, so one reader can parse several files one after
        // another.
        reporter = new Reporter();
        handlers = new Stack();
        skipped = 0;
        result = null;
        flowOwners = new Vector();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // A ruleflow has no document type: a declaration, and so any entity, is refused.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.newSAXParser().parse(new InputSource(in), new Handler());
        }
        catch (SAXParseException e) {
            reporter.error(e.getLineNumber(), e.getMessage());
        }
        catch (Exception e) {
            reporter.error(0, NdStrings.formatOne("ReadFailed", e.toString()));
        }
        // This guarantees that a successful return is never null: if no error was recorded but no
        // root object was produced, that fact becomes the error.
        if (result == null && reporter.getErrors().size() == 0) {
            reporter.error(0, NdStrings.getString("NoRuleflow"));
        }
        // One exception carries every collected problem, formatted with a newline separator, as
        // the exception documents.
        if (reporter.getErrors().size() != 0) {
            throw new RuleflowException(NdBaseObject.arrayFormat(reporter.getErrors(), "", "\n", ""));
        }
        return (NdRuleflowBlock) result;
    }

    /**
     * Makes the handler of a tag, or returns null for a tag that has no place there. A test is
     * a loop's condition or the test of a decision's next flow.
     */
    private TagHandler createHandler(String tag) {
        // Null only while the document's root element is being opened.
        TagHandler parent = handlers.empty() ? null : (TagHandler) handlers.peek();
        // Only <ruleflow> is accepted as the root. Any other root is reported as unknown and
        // skipped, which leaves result null.
        if (parent == null)
            return tag.equals("ruleflow") ? new RuleflowTagHandler() : null;
        // Below the root, every tag except test gets the same handler whatever its parent is.
        if (tag.equals("flow"))
            return new FlowHandler();
        if (tag.equals("variable"))
            return new VariableHandler();
        if (tag.equals("event"))
            return new EventHandler();
        if (tag.equals("condition"))
            return new ConditionElement();
        if (tag.equals("assignment") || tag.equals("output"))
            return new AssignmentElement();
        if (tag.equals("comment"))
            return new AttributeSource();
        if (tag.equals("abort"))
            return new LabelNode();
        if (tag.equals("task"))
            return new TaskHandler();
        if (tag.equals("parameter"))
            return new ParameterHandler();
        if (tag.equals("input"))
            return new InputHandler();
        if (tag.equals("subprocess"))
            return new SubprocessHandler();
        if (tag.equals("booleanDecision"))
            return new BooleanDecisionBuilder();
        // Inside a loop, a test is the loop's condition. Anywhere else it becomes a FlowReference,
        // which hands its text to the enclosing handler as the test of its next flow.
        if (tag.equals("test"))
            return (parent instanceof LoopTagHandler) ? (TagHandler) new TestElement()
                                                      : new FlowReference();
        if (tag.equals("eventset"))
            return new EventSetHandler();
        if (tag.equals("loop"))
            return new LoopTagHandler();
        if (tag.equals("initialize"))
            return new RuleflowVisitable();
        if (tag.equals("modify"))
            return new ContainerElementParser();
        return null;
    }

    /**
     * Passes the parser's events to the handler of the innermost open tag.
     */
    private class Handler extends DefaultHandler {

        /**
         * With the locator set, reporter.error(String) can prefix the current line.
         */
        public void setDocumentLocator(Locator locator) {
            reporter.setLocator(locator);
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            // Depth counting skips a whole unknown subtree. For example, with <foo><a/></foo>,
            // start foo sets the depth to 1, start a raises it to 2, end a lowers it to 1 and end
            // foo brings it back to 0.
            if (skipped > 0) {
                skipped++;
                return;
            }
            TagHandler handler = createHandler(qName);
            if (handler == null) {
                // No handler is pushed, so pushes and pops stay matched with the tags that were
                // not skipped.
                reporter.error(NdStrings.formatOne("UnknownElement", "<" + qName + ">"));
                skipped = 1;
                return;
            }
            // The owner is the handler on top before the push. A <flow> always has one, because
            // only <ruleflow> is accepted with no parent.
            if (handler instanceof FlowHandler)
                flowOwners.addElement(handlers.peek());
            // The attributes and the reporter are set before the push, so the handler is ready
            // before any child event reaches it.
            handler.setAttributes(attrs);
            handler.writeTo(reporter);
            handlers.push(handler);
        }

        /**
         * Text inside skipped elements, or outside any element, is dropped. SAX may split text
         * into several calls, hence the appending.
         */
        public void characters(char[] ch, int start, int length) {
            if (skipped == 0 && !handlers.empty())
                ((TagHandler) handlers.peek()).appendChars(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) {
            // The end of the unknown element itself brings the depth back to 0 without popping
            // anything.
            if (skipped > 0) {
                skipped--;
                return;
            }
            // Popping first makes peek return the parent, which is passed to finish.
            TagHandler handler = (TagHandler) handlers.pop();
            // A ruleflow or a loop without a flow is reported and given an empty one.
            if ((handler instanceof RuleflowTagHandler || handler instanceof LoopTagHandler)
                && !flowOwners.contains(handler)) {
                // This is checked at the end tag, since the <flow> child may appear anywhere
                // inside the element.
                reporter.error(NdStrings.formatOne("MissingFlow", "<" + qName + ">"));
                // Giving it an empty flow lets the element still finish, while the recorded error
                // makes parse throw.
                handler.unexpectedFlow(new NdFlow());
            }
            // The root handler gets null as its parent. Its return value is the parsed result.
            Object next = handler.finish(handlers.empty() ? null : (TagHandler) handlers.peek());
            // The stack empties only at the root's end tag.
            if (handlers.empty())
                result = next;
        }
    }

    /**
     * &lt;flow&gt;: the blocks of a flow, in order.
     */
    static class FlowHandler extends TagHandler {
        /**
         * Blocks are kept in document order, which is the order of the flow.
         */
        private Vector blocks = new Vector();

        void unexpectedBlock(NdBlock block) {
            blocks.addElement(block);
        }

        Object finish(TagHandler parent) {
            // An empty name list, because <flow> takes no attributes.
            getAttributes("<flow>", new String[0]);
            parent.unexpectedFlow(new NdFlow(blocks));
            return parent;
        }
    }

    /**
     * &lt;variable&gt;: a variable declared by a ruleflow or a loop.
     */
    static class VariableHandler extends TagHandler {
        Object finish(TagHandler parent) {
            // Each entry matches the name at the same index; an absent attribute is null.
            String[] values = getAttributes("<variable>", new String[] {"name", "type", "value"});
            // A variable without a name is reported and neither defined nor passed on.
            if (values[0] == null) {
                reportMissingAttribute("<variable>");
                return parent;
            }
            BlockElement var = new BlockElement(values[0], values[1], values[2], false);
            // The variable is defined in the current scope, the ruleflow's or the innermost
            // loop's, before the parent receives it.
            getReporter().defineVariable(var);
            parent.unexpectedVariable(var);
            return parent;
        }
    }

    /**
     * &lt;event&gt;: an event with its condition and assignments.
     */
    static class EventHandler extends TagHandler {
        /**
         * An event without a <condition> keeps the empty text. A second <condition> replaces the
         * first.
         */
        private String condition = "";
        private Vector properties = new Vector();

        void unexpectedCondition(ConditionElement cond) {
            condition = cond.getText();
        }

        void unexpectedAssignment(Assignment assignment) {
            properties.addElement(assignment);
        }

        Object finish(TagHandler parent) {
            String[] values = getAttributes("<event>", new String[] {"name"});
            if (values[0] == null) {
                reportMissingAttribute("<event>");
                return parent;
            }
            // The assignments are passed in document order.
            parent.unexpectedEvent(new NdFlowEvent(values[0], condition, properties));
            return parent;
        }
    }

    /**
     * &lt;task&gt;: the parameter types, the argument expressions and the output of a task.
     */
    static class TaskHandler extends TagHandler {
        /**
         * Both parameters and arguments keep document order; their counts are not compared here.
         */
        private Vector parameters = new Vector();
        private Vector arguments = new Vector();
        private Assignment output;
        private String label;

        void unexpectedParameter(String type) {
            parameters.addElement(type);
        }

        void unexpectedInput(String text) {
            arguments.addElement(text);
        }

        void unexpectedAssignment(Assignment assignment) {
            if (output != null)
                super.unexpectedAssignment(assignment);
            // The output is compiled into an assignment to its variable, so it must name one.
            if (assignment.getVariable() == null)
                reportMissingAttribute("<output>");
            output = assignment;
        }

        void setLabel(AttributeSource comment) {
            label = comment.getText();
        }

        Object finish(TagHandler parent) {
            String[] values = getAttributes("<task>",
                new String[] {"name", "implementation", "type", "datatype"});
            // Unnamed tasks and subprocesses share one counter. For example, an unnamed task
            // followed by an unnamed subprocess gets number 1 and then number 2.
            String name = values[0];
            if (name == null)
                name = NdStrings.getString("TaskTag") + getReporter().nextBlockNumber();
            // Absent attributes become empty strings. Note the argument order: datatype, then
            // implementation, then type.
            NdTask task = new NdTask(values[3] != null ? values[3] : "",
                                     values[1] != null ? values[1] : "",
                                     values[2] != null ? values[2] : "",
                                     parameters, arguments, output);
            NdTaskBlock block = new NdTaskBlock(name, task);
            if (label != null)
                block.setLabel(label);
            parent.unexpectedBlock(block);
            return parent;
        }
    }

    /**
     * &lt;parameter&gt;: the type of a task parameter.
     */
    static class ParameterHandler extends TagHandler {
        Object finish(TagHandler parent) {
            String[] values = getAttributes("<parameter>", new String[] {"type"});
            // A parameter without a type is reported and dropped, so the task has one parameter
            // fewer.
            if (values[0] == null)
                reportMissingAttribute("<parameter>");
            else
                parent.unexpectedParameter(values[0]);
            return parent;
        }
    }

    /**
     * &lt;input&gt;: the expression passed to a task parameter.
     */
    static class InputHandler extends ValueElement {
        Object finish(TagHandler parent) {
            parent.unexpectedInput(getText());
            return parent;
        }
    }

    /**
     * &lt;subprocess&gt;: a block running the ruleflow it names.
     */
    static class SubprocessHandler extends TagHandler {
        private String label;

        void setLabel(AttributeSource comment) {
            label = comment.getText();
        }

        Object finish(TagHandler parent) {
            String[] values = getAttributes("<subprocess>", new String[] {"name", "ruleflow"});
            // The ruleflow attribute is required; the name may be generated.
            if (values[1] == null) {
                reportMissingAttribute("<subprocess>");
                return parent;
            }
            String name = values[0];
            if (name == null)
                name = NdStrings.getString("SubprocessTag") + getReporter().nextBlockNumber();
            // The called ruleflow is kept only as text here. Whether it exists is not checked at
            // this point.
            NdSubprocessBlock block = new NdSubprocessBlock(name, new TextElement(values[1]));
            if (label != null)
                block.setLabel(label);
            parent.unexpectedBlock(block);
            return parent;
        }
    }
}
