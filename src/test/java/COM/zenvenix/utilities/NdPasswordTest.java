/*
 * Tests the NdPassword tool, which reads an input file, a password and an output path. A plain
 * file is written protected, with the header line "PasswordProtected: 1", and running the tool on
 * a protected file gives its original lines back. Standard error is captured so that failures can
 * be checked by message. The last test calls PasswordCipher directly to check that a wrong
 * password is refused.
 */
package COM.zenvenix.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdPasswordTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, List lines) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Files.write stores the lines as UTF-8, each ending in a line separator.
        Files.write(file.toPath(), lines);
        return file;
    }

    private String run(File in, File out, String password) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured));
        try {
            NdPassword.main(new String[] {in.getPath(), out.getPath(), password});
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    @Test
    public void protectsAFileAndGivesItsLinesBack() throws Exception {
        // Non-ASCII letters and an empty line check that encoding and blank lines survive the
        // round trip.
        List lines = Arrays.asList(new String[] {"ruleset demo is", "  \u00e9t\u00e9 = 1.", "", "end"});
        File in = write("in.txt", lines);
        File out = new File(folder.getRoot(), "out.txt");
        File back = new File(folder.getRoot(), "back.txt");

        // The same call both protects and restores; the header in the input decides which one
        // happens.
        run(in, out, "secret");
        List protectedLines = Files.readAllLines(out.toPath());
        assertEquals("PasswordProtected: 1", protectedLines.get(0));
        assertFalse(protectedLines.contains("ruleset demo is"));

        run(out, back, "secret");
        assertEquals(lines, Files.readAllLines(back.toPath()));

        // An empty file also makes the round trip and comes back with no lines.
        run(write("empty.txt", Arrays.asList(new String[0])), out, "secret");
        run(out, back, "secret");
        assertEquals(Arrays.asList(new String[0]), Files.readAllLines(back.toPath()));
    }

    @Test
    public void refusesAWrongEncodingType() throws Exception {
        // The header is still found after a comment line, and type 2 is refused. The message
        // quotes the text after the colon, leading space included, and no output file is created.
        File in = write("bad.txt", Arrays.asList(new String[] {"// comment", "PasswordProtected: 2", "x"}));
        File out = new File(folder.getRoot(), "out.txt");

        String err = run(in, out, "secret");

        assertTrue(err, err.contains("Invalid resource encoding type ' 2'"));
        assertFalse(out.exists());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        // The encrypted bytes are split into lines and joined again before decrypting with the
        // wrong password.
        byte[] encrypted = PasswordCipher.encryptLines(new String[] {"a", "b"}, "secret");
        String[] lines = ArrayUtil.toLines(encrypted);
        try {
            PasswordCipher.decryptLines(ArrayUtil.fromLines(lines, 0, lines.length), "other");
            fail();
        } catch (DecodeException e) {
            assertEquals("Invalid password", e.getMessage());
        }
    }
}
