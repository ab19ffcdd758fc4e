/*
 * Tests the messages that compiling a rule base file records in NdCompilationException. Each
 * message carries the file path and its line. Errors and warnings are counted separately, and the
 * summary line says failed or completed depending on whether there are errors. Parsing goes on
 * after a syntax error, but an unclosed string leaves nothing compiled. Each test writes its lines
 * to demo.rules in a temporary folder.
 */
package COM.zenvenix.engines.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompilerMessageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Compiles a rule base file as a RuleSource with no agent: the parse the agent's compile starts with.
    private RuleSource compile(NdCompilationException errors, String[] lines) throws Exception {
        File file = new File(folder.getRoot(), "demo.rules");
        Files.write(file.toPath(), Arrays.asList(lines));
        RuleSource source = new RuleSource(null, new NdFileRuleBaseResource(file.getPath()));
        source.compile(errors);
        return source;
    }

    /**
     * The path as it appears in messages, built the same way as the file in compile.
     */
    private String name() {
        return new File(folder.getRoot(), "demo.rules").getPath();
    }

    @Test
    public void aSyntaxErrorIsReportedWithItsFileLineAndText() throws Exception {
        NdCompilationException errors = new NdCompilationException();

        compile(errors, new String[] {"// demo", "rule A is if then."});

        // The full message is a summary with both counts, then each message on its own line as
        // path(line) severity: text.
        assertEquals("Compilation failed with 1 errors and 0 warnings\n"
                + name() + "(2) Error: An expression is expected, but \"then\" was found\n",
                errors.fullMessage());
    }

    @Test
    public void messagesKeepTheirOwnLinesAndSeverities() throws Exception {
        NdCompilationException errors = new NdCompilationException();
        RuleSource source = compile(errors, new String[] {
            "rule A is", "  if 1 < 2 and 2 < 3 or 3 < 4", "  then print(\"a\").",
            "", "rule B is if then.", "", "function f is {", "  print(\"f\").", "}"});

        assertEquals(1, errors.getErrorCount());
        assertEquals(1, errors.getWarningCount());
        assertEquals(Arrays.asList(new String[] {
            name() + "(2) Warning: \"and\" and \"or\" are mixed without parentheses",
            name() + "(5) Error: An expression is expected, but \"then\" was found"}),
            Arrays.asList(errors.getMessageStrings()));
        // The parse goes on after an error: rule A and function f are kept.
        assertEquals(2, source.getCompiled().size());

        NdCompilationException warnings = new NdCompilationException();
        compile(warnings, new String[] {"rule A is if 1 < 2 or 2 < 3 and 3 < 4 then print(\"a\")."});
        // With warnings only, the summary says completed instead of failed.
        assertTrue(warnings.fullMessage(), warnings.fullMessage().startsWith("Compilation completed with 1 warnings\n"));

        NdCompilationException tokens = new NdCompilationException();
        assertNull(compile(tokens, new String[] {"function f is {", "  print(\"f).", "}"}).getCompiled());
        assertEquals(Arrays.asList(new String[] {name() + "(2) Error: A string is not closed by a double quote"}),
            Arrays.asList(tokens.getMessageStrings()));
    }
}
