/*
 * Tests RuleflowXmlReader and NdFileRuleflowResource. A ruleflow built in memory is saved as XML,
 * loaded back, and saved again to the same lines. Malformed XML gives one RuleflowException whose
 * message lists every problem with its line. Further tests check that a variable without a type is
 * saved back as written and that a task output without its variable is reported. Helpers save a
 * block into a temporary folder and return the message of a parse that must fail.
 */
package COM.zenvenix.engines.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import COM.zenvenix.objects.flow.Assignment;
import COM.zenvenix.objects.flow.BlockElement;
import COM.zenvenix.objects.flow.NdBooleanDecisionBlock;
import COM.zenvenix.objects.flow.NdEventBlock;
import COM.zenvenix.objects.flow.NdFlow;
import COM.zenvenix.objects.flow.NdFlowEvent;
import COM.zenvenix.objects.flow.NdLoopBlock;
import COM.zenvenix.objects.flow.NdRuleflowBlock;
import COM.zenvenix.objects.flow.NdSubprocessBlock;
import COM.zenvenix.objects.flow.NdTask;
import COM.zenvenix.objects.flow.NdTaskBlock;
import COM.zenvenix.objects.flow.TextElement;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuleflowXmlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds, from varargs, the raw Vector that the block constructors take.
     */
    private static Vector vector(Object... items) {
        return new Vector(Arrays.asList(items));
    }

    /**
     * Points a new file resource at name in the temporary folder, gives it the block and writes
     * it; the file is returned for reloading or comparing lines.
     */
    private File save(NdRuleflowBlock block, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        NdFileRuleflowResource resource = new NdFileRuleflowResource();
        resource.setLocation(file.getPath());
        resource.setBlock(block);
        resource.save();
        return file;
    }

    /**
     * Returns the message of a parse that must fail; a successful parse fails the test, and the
     * final return is never reached but Java requires one.
     */
    private static String problems(String xml) {
        try {
            new RuleflowXmlReader().parse(new StringReader(xml));
        } catch (RuleflowException e) {
            return e.getMessage();
        }
        fail("read without a problem: " + xml);
        return null;
    }

    @Test
    public void aSavedRuleflowLoadsBackIntoTheSameBlocks() throws Exception {
        // count is shared: the task reads and writes it, both tests read it and the event assigns
        // it, so a reload must keep one element for all of them.
        BlockElement count = new BlockElement("count", "integer", "0", false);
        // A function task named score with one integer parameter fed by count, whose output adds
        // one to the result and stores it back in count.
        NdTaskBlock score = new NdTaskBlock("Score", new NdTask("score", "function", "integer",
                vector("integer"), vector("count"), new Assignment(count, "$ + 1")));
        score.setLabel("adds one");
        // The quote and the < inside the first test must survive escaping on save and unescaping
        // on load, which the line comparison at the end checks.
        NdBooleanDecisionBlock big = new NdBooleanDecisionBlock("Big",
                vector(new NdFlow(vector(new NdSubprocessBlock("Child", new TextElement("child")))),
                       new NdFlow()),
                vector("count > 3 && name != \"a<b\"", "true"));
        NdEventBlock wait = new NdEventBlock("Wait", vector(new NdFlowEvent("Order", "it.total > 5",
                vector(new Assignment(count, "it.total")))));
        BlockElement i = new BlockElement("i", "integer");
        // The loop declares i, with initial assignment i = 1, test i < count and step assignment i
        // + 1, around a flow that holds the event wait.
        NdLoopBlock again = new NdLoopBlock("Again", new NdFlow(vector(wait)), vector(i),
                vector(new Assignment(i, "1")), "i < count", vector(new Assignment(i, "i + 1")));
        // Besides its flow, the top block has the ruleflow variable count, a start event and rule
        // text of its own.
        NdRuleflowBlock main = new NdRuleflowBlock("Main", new NdFlow(vector(score, big, again)),
                vector(count), vector(new NdFlowEvent("start")), "count = 0.");
        main.setLabel("the main flow");
        File first = save(main, "main.xml");

        NdRuleflowBlock back = new NdFileRuleflowResource(first.getPath()).getBlock();
        // Flow toString lists block names in brackets joined by dashes.
        assertEquals("[Score]-[Big]-[Again]", back.getFlow2().toString());
        assertEquals("[Wait]", ((NdLoopBlock) back.getFlow2().getBlock(2)).getFlow2().toString());
        NdTask task = ((NdTaskBlock) back.getFlow2().getBlock(0)).getTask();
        // The task's variable must be the same object as the ruleflow's first element, so loading
        // resolves references to the declared variable instead of making a new one.
        assertSame(back.getElements().elementAt(0), task.getIoSpecification().getVariable());
        File second = save(back, "again.xml");
        // Saving the reloaded block must give identical lines, so a round trip loses or reorders
        // nothing.
        assertEquals(Files.readAllLines(first.toPath()), Files.readAllLines(second.toPath()));
    }

    @Test
    public void reportsEachProblemOfAMalformedFileWithItsLine() {
        // All problems are gathered into one message, one per line, each with its XML line; the
        // task inside the unknown gateway adds no message of its own.
        assertEquals("Line 3: A ruleflow can have only one start event.\n"
                + "Line 5: A required attribute of <subprocess> is missing.\n"
                + "Line 6: A boolean decision needs one test for each of its flows.\n"
                + "Line 7: <loop> has no flow.\n"
                + "Line 8: Element <gateway> is unknown or not allowed here.\n"
                + "Line 10: Block Task2 is not allowed here.",
                problems("<ruleflow name=\"Bad\">\n"
                + "<event name=\"start\"/>\n"
                + "<event name=\"start\"/>\n"
                + "<flow>\n"
                + "<subprocess/>\n"
                + "<booleanDecision><test>x</test></booleanDecision>\n"
                + "<loop><test>true</test></loop>\n"
                + "<gateway><task/></gateway>\n"
                + "</flow>\n"
                + "<task/>\n"
                + "</ruleflow>"));
        // A ruleflow with no flow child is reported on its own line, 1.
        assertEquals("Line 1: <ruleflow> has no flow.", problems("<ruleflow name=\"Empty\"/>"));

        StringBuffer blank = new StringBuffer();
        for (int n = 0; n < 1000; n++)
            blank.append('\n');
        assertEquals("Line 1003: The element type \"task\" must be terminated by the matching end-tag \"</task>\".",
                problems("<ruleflow name=\"Cut\">\n<flow>" + blank + "<task>\n</flow>\n</ruleflow>"));
    }

    @Test
    public void aVariableWithoutATypeIsSavedBackAsTheRuleflowDeclaresIt() throws Exception {
        // x has a value but no type.
        NdRuleflowBlock block = new RuleflowXmlReader().parse(new StringReader(
                "<ruleflow name=\"Count\"><variable name=\"x\" value=\"1\"/><flow/></ruleflow>"));
        // The saved file writes the variable without a type attribute and writes an empty flow as
        // an open and a close tag on separate lines, each nesting level indented by one space.
        assertEquals(Arrays.asList("<?xml version=\"1.0\" ?>", "<ruleflow name=\"Count\">",
                " <variable name=\"x\" value=\"1\"/>", " <flow>", " </flow>", "</ruleflow>"),
                Files.readAllLines(save(block, "count.xml").toPath()));
    }

    @Test
    public void aTaskOutputWithoutItsVariableIsReportedWithItsLine() {
        assertEquals("Line 2: A required attribute of <output> is missing.",
                problems("<ruleflow name=\"Price\"><flow>\n"
                + "<task name=\"Price\" type=\"integer\" datatype=\"price\"><output>$ * 2</output></task>\n"
                + "</flow></ruleflow>"));
    }
}
