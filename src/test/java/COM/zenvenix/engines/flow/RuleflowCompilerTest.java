/*
 * Tests that RuleflowCompiler turns ruleflow XML, read by RuleflowXmlReader, into rule text. The
 * text names task calls and decision tests, and blockForLine maps its lines back to the blocks
 * they came from. Conditions and assignments become functions whose parameters are the variables
 * they read. Each block that cannot compile adds one message to NdCompilationException.
 * ScriptParser accepts the generated text without errors. Each test builds its XML inline, runs
 * generateText and checks the text with regular expressions.
 */
package COM.zenvenix.engines.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdStringRuleBaseResource;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.engines.rules.parser.ScriptParser;
import COM.zenvenix.objects.flow.NdRuleflowBlock;

import java.io.StringReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RuleflowCompilerTest {

    private static NdRuleflowBlock read(String xml) throws Exception {
        return new RuleflowXmlReader().parse(new StringReader(xml));
    }

    /**
     * Counts newlines before offset, so lines start at 1: offset 0 gives 1, and an offset just
     * past the first '\n' gives 2.
     */
    private static int lineOf(String text, int offset) {
        int line = 1;
        for (int i = 0; i < offset; i++)
            if (text.charAt(i) == '\n')
                line++;
        return line;
    }

    /**
     * The whole generated text is the failure message, so a mismatch shows the rules that were
     * produced.
     */
    private static void assertFinds(String regex, String text) {
        assertTrue(text, Pattern.compile(regex).matcher(text).find());
    }

    @Test
    public void aTaskAndADecisionCompileIntoRuleTextThatNamesBoth() throws Exception {
        // The task calls function price on input 3 and stores twice its result in total; the
        // decision has two tests, each with an empty flow.
        NdRuleflowBlock order = read("<ruleflow name=\"Order\"><flow>\n"
                + "<task name=\"Price\" implementation=\"function\" type=\"integer\" datatype=\"price\">"
                + "<parameter type=\"integer\"/><input>3</input><output variable=\"total\">$ * 2</output></task>\n"
                + "<booleanDecision name=\"Large\"><test>total &gt; 10</test><flow/><test>true</test><flow/></booleanDecision>\n"
                + "</flow></ruleflow>");
        NdCompilationException errors = new NdCompilationException();
        RuleflowCompiler compiler = new RuleflowCompiler(order);
        String text = compiler.generateText(errors);

        // None of these blocks should fail to compile.
        assertEquals(0, errors.getErrorCount());
        // The call stores its result in a generated ND_ variable, and the output expression $ * 2
        // then reads it; the backreference \1 requires both names to match.
        Matcher call = Pattern.compile("\t(ND_\\w+) = price\\(ND_\\w+\\)\\.\n\ttotal = \\1 \\* 2\\.").matcher(text);
        assertTrue(text, call.find());
        // The line where the call starts must map back to the task, block 0 of the top flow.
        assertSame(order.getFlow2().getBlock(0), compiler.blockForLine(lineOf(text, call.start())));
        // The first decision test appears unescaped as a return statement, and its line must map
        // to the decision, block 1.
        int test = text.indexOf("\treturn total > 10.\n");
        assertSame(order.getFlow2().getBlock(1), compiler.blockForLine(lineOf(text, test)));
    }

    @Test
    public void conditionsOfLoopsAndEventWaitsTakeTheVariablesTheyRead() throws Exception {
        // n and total are declared on the ruleflow and i on the loop; the event's condition and
        // assignment read the event object as it.
        String text = new RuleflowCompiler(read("<ruleflow name=\"Stock\">"
                + "<variable name=\"n\" type=\"integer\" value=\"0\"/><variable name=\"total\" type=\"integer\"/>"
                + "<flow><loop name=\"Each\"><variable name=\"i\" type=\"integer\"/><test>i &lt; n</test><flow>"
                + "<eventset name=\"Restock\"><event name=\"Order\"><condition>it.total &gt; i</condition>"
                + "<assignment variable=\"n\">it.total</assignment></event></eventset>"
                + "</flow></loop></flow></ruleflow>")).generateText(new NdCompilationException());

        // The loop test reads i and n, so its function takes both, here in the order i, n, and
        // returns a boolean.
        assertFinds(" for \\{i: a integer, n: a integer\\} returning a boolean is\n\\{\n\treturn i < n\\.\n", text);
        // In the event condition it becomes a generated ND_ parameter of type Order, and i is
        // passed too; total is not a parameter, though the ruleflow declares it, since only
        // it.total is read.
        assertFinds(" for \\{(ND_\\w+): a Order, i: a integer\\} returning a boolean is\n\\{\n\treturn \\1\\.total > i\\.\n", text);
        // The assignment to n becomes a function of the event object alone, returning integer, the
        // type of n.
        assertFinds(" for \\{(ND_\\w+): a Order\\} returning a integer is\n\\{\n\treturn \\1\\.total\\.\n", text);

        // A test that starts with a number literal, 1.5+n, must still yield n as the only variable
        // read.
        text = new RuleflowCompiler(read("<ruleflow name=\"Grow\"><variable name=\"n\" type=\"integer\" value=\"0\"/>"
                + "<flow><loop name=\"Up\"><test>1.5+n &gt; 2</test><flow/></loop></flow></ruleflow>"))
                .generateText(new NdCompilationException());
        assertFinds(" for \\{n: a integer\\} returning a boolean is\n\\{\n\treturn 1\\.5\\+n > 2\\.\n", text);
    }

    @Test
    public void reportsTheBlocksThatCannotCompile() throws Exception {
        NdCompilationException errors = new NdCompilationException();
        // Four problems, each in its own block: a start event condition reading a ruleflow
        // variable, a task with one parameter but no input, a loop with a blank test, and an event
        // wait with no events.
        new RuleflowCompiler(read("<ruleflow name=\"Bad\"><variable name=\"n\" type=\"integer\"/>"
                + "<event name=\"start\"><condition>n &gt; 1</condition></event><flow>"
                + "<task name=\"Call\" datatype=\"f\"><parameter type=\"integer\"/></task>"
                + "<loop name=\"Spin\"><test> </test><flow/></loop>"
                + "<eventset name=\"Idle\"/>"
                + "</flow></ruleflow>")).generateText(errors);

        // Messages come in document order, each prefixed with the ruleflow name and, in
        // parentheses, the block's name; the start event problem is reported under the ruleflow
        // itself.
        assertEquals(Arrays.asList(new String[] {
                "Bad (Bad) Error: Variable n is a ruleflow variable, which the condition of start event NdAdvisorControlEvent cannot read.",
                "Bad (Call) Error: The task has a different number of arguments and parameters.",
                "Bad (Spin) Error: The test is empty.",
                "Bad (Idle) Error: The event wait has no events."}),
                Arrays.asList(errors.getMessageStrings()));
    }

    @Test
    public void theRuleTextOfATaskADecisionAndALoopParses() throws Exception {
        // A task, a decision and a loop share one flow, so the whole generated text is checked for
        // valid script.
        String text = new RuleflowCompiler(read("<ruleflow name=\"Order\">"
                + "<variable name=\"n\" type=\"integer\" value=\"0\"/><flow>"
                + "<task name=\"Price\" implementation=\"function\" type=\"integer\" datatype=\"price\">"
                + "<parameter type=\"integer\"/><input>3</input><output variable=\"total\">$ * 2</output></task>"
                + "<booleanDecision name=\"Large\"><test>total &gt; 10</test><flow/><test>true</test><flow/></booleanDecision>"
                + "<loop name=\"Each\"><variable name=\"i\" type=\"integer\"/><test>i &lt; n</test><flow/></loop>"
                + "</flow></ruleflow>")).generateText(new NdCompilationException());
        NdCompilationException errors = new NdCompilationException();
        // The text goes into a string rule base resource with no agent, so ScriptParser checks it
        // on its own and records any syntax error in errors.
        new ScriptParser(new RuleSource(null, new NdStringRuleBaseResource(text))).parseScript(errors);

        // Comparing lists rather than a count makes a failure print the parser's messages.
        assertEquals(Arrays.asList(new String[0]), Arrays.asList(errors.getMessageStrings()));
    }
}
