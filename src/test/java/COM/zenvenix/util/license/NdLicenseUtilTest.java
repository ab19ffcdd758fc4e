/*
 * Tests the command-line tool that writes a licence key into lib/Advisor.jar under the directory
 * given with -d, using a temporary install built for each test. The jar gets the compiled key
 * class from the class path plus one unrelated entry. The stored key is read back by loading that
 * class from the jar alone and calling its static getLicenseKey. run calls main with standard
 * error captured and returns that text, because failures are checked by their message. Two further
 * tests cover ClassFile reading and writing and message formatting.
 */
package COM.zenvenix.util.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NdLicenseUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String KEY_CLASS = "COM/zenvenix/util/NdLicenseKey.class";

    /**
     * The resource must be a file on disk for the toURI-to-File step to work.
     */
    private byte[] builtKeyClass() throws Exception {
        return Files.readAllBytes(new File(NdLicenseUtil.class.getResource("/" + KEY_CLASS).toURI()).toPath());
    }

    private File installWithArchive() throws Exception {
        File dir = folder.newFolder("install");
        File lib = new File(dir, "lib");
        lib.mkdir();
        // lib/Advisor.jar under the -d directory is the path the tool is expected to find.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(lib, "Advisor.jar")));
        out.putNextEntry(new ZipEntry(KEY_CLASS));
        out.write(builtKeyClass());
        out.putNextEntry(new ZipEntry("other.txt"));
        out.write("kept".getBytes("UTF-8"));
        out.close();
        return dir;
    }

    private String keyIn(File archive) throws Exception {
        // A null parent keeps the class from loading out of the test's own class path, which holds
        // the unchanged class, so only the archive's copy is read.
        URLClassLoader loader = new URLClassLoader(new URL[] {archive.toURI().toURL()}, null);
        Class keyClass = loader.loadClass("COM.zenvenix.util.NdLicenseKey");
        // A fresh archive returns the "none" passed here, so that value marks an archive with no
        // key written.
        return (String) keyClass.getMethod("getLicenseKey", new Class[] {String.class}).invoke(null, new Object[] {"none"});
    }

    private String run(String[] args) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The finally block restores standard error even when main throws.
        System.setErr(new PrintStream(captured));
        try {
            NdLicenseUtil.main(args);
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    @Test
    public void writesTheKeyIntoTheArchiveAndKeepsABackup() throws Exception {
        File dir = installWithArchive();
        File archive = new File(dir, "lib/Advisor.jar");
        assertEquals("none", keyIn(archive));

        // The key is written, and the jar's earlier state is kept as Advisor.jar.bck beside it.
        run(new String[] {"-d", dir.getPath(), "1-2-3-4-ABCDEFGHIJKLM-5-"});

        assertTrue(new File(dir, "lib/Advisor.jar.bck").exists());
        assertEquals("1-2-3-4-ABCDEFGHIJKLM-5-", keyIn(archive));
        // A second key replaces the first.
        run(new String[] {"-d", dir.getPath(), "2-9-9-9-ABCDEFGHIJKLM-9-"});
        assertEquals("2-9-9-9-ABCDEFGHIJKLM-9-", keyIn(archive));
    }

    @Test
    public void aKeyWithoutADashLeavesTheArchiveWhole() throws Exception {
        File dir = installWithArchive();
        File archive = new File(dir, "lib/Advisor.jar");

        // A key with no dash is refused, and the archive still returns "none".
        String err = run(new String[] {"-d", dir.getPath(), "nodash"});

        assertTrue(err, err.contains("Error updating the licence key"));
        assertEquals("none", keyIn(archive));
    }

    @Test
    public void reportsAMissingArchive() throws Exception {
        String err = run(new String[] {"-d", folder.newFolder("empty").getPath(), "1-2-3-4-ABCDEFGHIJKLM-5-"});
        assertTrue(err, err.contains("Advisor.jar is not found under"));
    }

    @Test
    public void aClassFileIsWrittenBackAsItWasRead() throws Exception {
        // The compiled ClassFile class serves as sample input; writing it back must give the same
        // bytes in the same order.
        byte[] original = Files.readAllBytes(new File(NdLicenseUtil.class.getResource("ClassFile.class").toURI()).toPath());
        ClassFile classFile = new ClassFile();
        classFile.readFrom(new DataInputStream(new java.io.ByteArrayInputStream(original)));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        classFile.writeTo(new DataOutputStream(written));
        assertArrayEquals(original, written.toByteArray());
    }

    @Test
    public void messagesAreFormattedWithTheirArguments() {
        // The message is looked up by its key and filled with the two arguments in order.
        assertEquals("Warning: Advisor.jar is not found under /opt",
            NdStrings.formatTwoArgs("WarningArchiveIsNotFoundUnder", "Advisor.jar", "/opt"));
    }
}
