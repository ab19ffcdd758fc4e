/*
 * Tests project files and the rule bases they load. A project lists resources as groups of name:
 * value lines (resource, class, optional password) ended by blank lines, with resource paths
 * relative to the project's folder. The tests cover saving and reloading, rule bases encrypted by
 * NdPassword, comments and colons in project lines, and errors that name the bad resource. They
 * also cover nested projects, password checks and the static password provider, and the section,
 * array and number format of FileResourceWriter and FileResourceReader. All files go into a
 * temporary folder.
 */
package COM.zenvenix.engines.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.zenvenix.utilities.NdPassword;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectResourceTest {

    /**
     * The class line that marks a project entry as a file rule base.
     */
    private static final String RULE_BASE_CLASS = "class: COM.zenvenix.engines.rules.NdFileRuleBaseResource";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the parent folders first, so names such as sub/a.rules work.
     */
    private File write(String name, String[] lines) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    private List read(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    // The rule bases of a project, in its order, as NdRunner's project hands them to the agent.
    private static NdRuleBaseResource[] ruleBases(NdProjectResource project) {
        // Keeps only rule base resources, in project order.
        Vector found = new Vector();
        NdResource[] resources = project.getResources();
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] instanceof NdRuleBaseResource) {
                found.addElement(resources[i]);
            }
        }
        // copyInto fills a typed array sized to the number of matches.
        NdRuleBaseResource[] result = new NdRuleBaseResource[found.size()];
        found.copyInto(result);
        return result;
    }

    private static String message(Exception e) {
        NdResourceException re = (NdResourceException) e;
        // Appends the wrapped exception, if there is one, so a failing assertion shows the
        // underlying cause.
        return re.getMessage() + (re.getException() != null ? "\n" + re.getException() : "");
    }

    @Test
    public void aProjectNamingTwoRuleBasesReadsBackWithBoth() throws Exception {
        write("one.rules", new String[] {"function main is {", "  print(\"one\").", "}"});
        write("two.rules", new String[] {"function other is {", "}"});
        NdFileProjectResource project = new NdFileProjectResource();
        project.setLocation(path("demo.project"));
        // Locations stay relative: they are saved and read back as given, and the text still loads
        // from next to the project.
        project.addResource(new NdFileRuleBaseResource("one.rules"));
        project.addResource(new NdFileRuleBaseResource("two.rules"));
        project.save();

        NdRuleBaseResource[] back = ruleBases(new NdFileProjectResource(path("demo.project")));

        assertEquals(2, back.length);
        assertEquals("one.rules", back[0].getLocation());
        // getText ends every line with a newline, the last one included.
        assertEquals("function main is {\n  print(\"one\").\n}\n", back[0].getText());
        assertEquals("two.rules", back[1].getLocation());
        assertEquals("function other is {\n}\n", back[1].getText());
    }

    @Test
    public void aProtectedRuleBaseReadsBackWithItsPassword() throws Exception {
        File plain = write("plain.rules", new String[] {"function main is {", "  print(\"secret\").", "}"});
        // Encrypts plain.rules into locked.rules with password pw; the arguments are input path,
        // output path and password.
        NdPassword.main(new String[] {plain.getPath(), path("locked.rules"), "pw"});
        // The trailing empty string ends the resource group; the password line supplies the key to
        // decode locked.rules.
        write("demo.project", new String[] {"resource: locked.rules", RULE_BASE_CLASS, "password: pw", ""});

        NdRuleBaseResource[] back = ruleBases(new NdFileProjectResource(path("demo.project")));

        assertEquals(1, back.length);
        assertEquals("function main is {\n  print(\"secret\").\n}\n", back[0].getText());
    }

    @Test
    public void savingAProjectKeepsItsRuleBasePasswordAndProtection() throws Exception {
        write("locked.rules", new String[] {"rule A is if 1 < 2 then print(\"a\")."});
        NdFileProjectResource project = new NdFileProjectResource();
        project.setLocation(path("demo.project"));
        NdFileRuleBaseResource ruleBase = new NdFileRuleBaseResource("locked.rules");
        // The colon inside the password must survive saving, because the project reader splits
        // each line at its first colon only.
        ruleBase.setPassword("p:w");
        project.addResource(ruleBase);
        project.save();

        assertTrue(read(new File(path("demo.project"))).contains("password: p:w"));
        List saved = read(new File(path("locked.rules")));
        // Saving the project also rewrites the rule base in protected form: its first line is the
        // PasswordProtected header and the rule text no longer appears in clear.
        assertEquals("PasswordProtected: 1", saved.get(0));
        assertFalse(saved.toString().contains("print"));
        NdRuleBaseResource[] back = ruleBases(new NdFileProjectResource(path("demo.project")));
        assertEquals("rule A is if 1 < 2 then print(\"a\").\n", back[0].getText());
    }

    @Test
    public void theProjectReaderSkipsCommentsAndSplitsAtTheFirstColon() throws Exception {
        write("a.rules", new String[] {"// empty"});
        // TimeZone's value holds colons, Language has spaces around its key and value, and lines
        // starting with // are skipped; the values must come back as written, with the outer
        // spaces trimmed.
        write("demo.project", new String[] {
            "// settings", "", "TimeZone: GMT+01:00", "  Language : fr  ", "",
            "resource: a.rules", "// the class follows", RULE_BASE_CLASS, ""});

        NdFileProjectResource project = new NdFileProjectResource(path("demo.project"));

        assertEquals("GMT+01:00", project.getTimeZoneName());
        assertEquals("fr", project.getLanguageName());
        assertEquals(1, ruleBases(project).length);

        // A line with no colon is a format error that quotes the line.
        write("bad.project", new String[] {"resource: a.rules", "class COM.zenvenix.engines.rules.NdFileRuleBaseResource", ""});
        try {
            new NdFileProjectResource(path("bad.project"));
            fail();
        } catch (NdResourceException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("The format of line"));
            assertTrue(e.getMessage(), e.getMessage().endsWith("is incorrect: class COM.zenvenix.engines.rules.NdFileRuleBaseResource"));
        }
    }

    @Test
    public void aFailedProjectLoadNamesEachBadResource() throws Exception {
        write("a.rules", new String[] {"// empty"});
        // noclass.project's first resource has a password but no class line, and missing.project
        // names a file that does not exist; each has a good second resource, yet loading still
        // fails.
        write("noclass.project", new String[] {
            "resource: noclass.rules", "password: pw", "", "resource: a.rules", RULE_BASE_CLASS, ""});
        write("missing.project", new String[] {
            "resource: missing.rules", RULE_BASE_CLASS, "", "resource: a.rules", RULE_BASE_CLASS, ""});

        try {
            new NdFileProjectResource(path("noclass.project"));
            fail();
        } catch (NdResourceException e) {
            // The message names both the resource and the project path.
            assertTrue(message(e), message(e).contains("The class of resource noclass.rules in project " + path("noclass.project") + " is incorrect"));
        }
        try {
            new NdFileProjectResource(path("missing.project"));
            fail();
        } catch (NdResourceException e) {
            assertTrue(message(e), message(e).contains("Exception loading the resource missing.rules in project " + path("missing.project")));
            // The cause, thrown by the resource's own load, names the file it could not read.
            assertTrue(message(e), e.getException().getMessage().contains("Exception reading from missing.rules"));
        }
    }

    @Test
    public void aProjectIncludedByAnotherLoadsItsRuleBases() throws Exception {
        write("sub/a.rules", new String[] {"function a is {", "}"});
        // sub.project names a.rules relative to its own folder, sub, not to main.project.
        write("sub/sub.project", new String[] {"resource: a.rules", RULE_BASE_CLASS, ""});
        write("main.project", new String[] {
            "resource: sub/sub.project", "class: COM.zenvenix.engines.rules.NdFileProjectResource", ""});

        NdRuleBaseResource[] back = ruleBases(new NdFileProjectResource(path("main.project")));

        assertEquals(1, back.length);
        assertEquals("function a is {\n}\n", back[0].getText());
    }

    @Test
    public void aProtectedRuleBaseNeedsTheRightPassword() throws Exception {
        File plain = write("plain.rules", new String[] {"rule A is if 1 < 2 then print(\"a\")."});
        NdPassword.main(new String[] {plain.getPath(), path("locked.rules"), "pw"});

        NdFileRuleBaseResource wrong = new NdFileRuleBaseResource(path("locked.rules"));
        // A wrong password fails with Invalid password, while no password at all gives a message
        // naming the file.
        wrong.setPassword("other");
        try {
            wrong.load();
            fail();
        } catch (NdResourceException e) {
            assertEquals("Invalid password", e.getMessage());
        }
        try {
            new NdFileRuleBaseResource(path("locked.rules")).load();
            fail();
        } catch (NdResourceException e) {
            assertEquals("The password for the resource " + path("locked.rules") + " is missing", e.getMessage());
        }

        final Vector asked = new Vector();
        // The provider is static state: it answers pw only to the first request and null after
        // that, and it is reset in finally so later tests see no provider.
        NdDefResource.setPasswordProvider(new NdPasswordProvider() {
            public String getPassword(NdResource resource) {
                asked.addElement(resource.getLocation());
                return asked.size() == 1 ? "pw" : null;
            }
        });
        try {
            NdFileRuleBaseResource provided = new NdFileRuleBaseResource(path("locked.rules"));
            // getText loads on demand and asks the provider once, with the file's location; the
            // answer becomes the resource's password and marks it protected.
            assertEquals("rule A is if 1 < 2 then print(\"a\").\n", provided.getText());
            assertEquals("pw", provided.getPassword());
            assertTrue(provided.getProtection());
            assertEquals(Arrays.asList(new String[] {path("locked.rules")}), asked);
            try {
                // The second request gets null from the provider, so this resource cannot decode.
                new NdFileRuleBaseResource(path("locked.rules")).load();
                fail();
            } catch (NdResourceException e) {
                assertEquals("Cannot decode the resource without a password", e.getMessage());
            }
        } finally {
            NdDefResource.setPasswordProvider(null);
        }

        // The header may follow a comment line; an encoding type other than 1 is rejected, and the
        // message quotes the value after the colon, leading space included.
        write("other.rules", new String[] {"// protected?", "PasswordProtected: 2", "x"});
        try {
            new NdFileRuleBaseResource(path("other.rules")).load();
            fail();
        } catch (NdResourceException e) {
            assertEquals("Invalid resource encoding type ' 2'", e.getMessage());
        }
    }

    @Test
    public void sectionArraysAndNumbersReadBackAsWritten() throws Exception {
        NdFileRuleBaseResource resource = new NdFileRuleBaseResource();
        String[] names = new String[12];
        for (int i = 0; i < names.length; i++) {
            names[i] = "p" + i;
        }
        // Writes a top-level entry plus a section s holding arrays, numbers and a hand-made array
        // bad whose second element is not a number.
        FileResourceWriter writer = new FileResourceWriter();
        writer.addEntry("NDVersion", "1.0");
        writer.addSection("s");
        // Twelve names, so the indexes reach two digits.
        writer.addArray("s", "names", names);
        // An empty array must read back with zero length rather than as missing.
        writer.addArray("s", "none", new String[0]);
        writer.addLongArray("s", "sizes", new long[] {3, -4});
        writer.addBooleanArray("s", "flags", new boolean[] {true, false});
        writer.addDouble("s", "ratio", 0.5);
        // bad is built by hand from bad[0], bad[1] and bad.length, and the reader treats it as a
        // two-element array.
        writer.addKeyValue("s", "bad[0]", "1");
        writer.addKeyValue("s", "bad[1]", "x");
        writer.addLong("s", "bad.length", 2);
        writer.write(resource, path("values"));

        FileResourceReader reader = new FileResourceReader();
        reader.load(resource, path("values"));

        assertEquals("1.0", reader.getValue("NDVersion"));
        assertEquals(Arrays.asList(names), Arrays.asList(reader.getStringArray("s", "names")));
        assertEquals(0, reader.getStringArray("s", "none").length);
        assertTrue(Arrays.equals(new long[] {3, -4}, reader.getLongArray("s", "sizes")));
        assertTrue(Arrays.equals(new boolean[] {true, false}, reader.getBooleanArray("s", "flags")));
        assertEquals(0.5, reader.getDouble("s", "ratio"), 0);
        try {
            reader.getLongArray("s", "bad");
            fail();
        } catch (NdResourceException e) {
            // Element 1 holds x, so converting it to long fails, and the message names the index,
            // the array and the section.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Error fetching element 1 of bad in section s as long"));
        }
        try {
            reader.getLong("s", "missing");
            fail();
        } catch (NdResourceException e) {
            // A missing key is reported with its name and its section.
            assertEquals("Cannot find missing in section s", e.getMessage());
        }
    }
}
