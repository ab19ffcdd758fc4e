/*
 * Command-line tool that writes a license key into the NdLicenseKey.class entries inside the
 * product archives. main takes an optional -d install directory and a key. It looks for each
 * archive named in archiveNames on the class path or under the directory's classes or lib folder,
 * and hands each one found to updateArchiveSafely. updateLicenseKey backs the archive up, then
 * rebuilds it entry by entry, patching matching class entries through ClassFile.setLicense with a
 * product name taken from the key's leading number. Errors are printed instead of propagating out
 * of main, and the static success flag records whether any step failed.
 */
package COM.zenvenix.util.license;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class NdLicenseUtil {
    /**
     * Indexed by the product number at the start of a license key, so a key beginning "2-" selects
     * "NdPresenter".
     */
    private static final String[] productNames = {
        "Blank",
        "NdAdvisor",
        "NdPresenter",
        "NdAdvisorServer",
        "NdExpert",
        "NdMessenger",
        "NdAccessor",
        "NdVersioner",
        "NdTester",
        "NdBroker",
        "NdConverter"
    };

    private static String productName(int licensedProductID) {
        // Numbers past the end of the table yield null, which is then passed to setLicense as the
        // product name.
        if (licensedProductID < productNames.length) {
            return (productNames[licensedProductID]);
        }
        return null;
    }

    /**
     * File names of the archives that carry the license class; main matches class path entries
     * against them, or looks for each under classes and then lib.
     */
    private static final String[] archiveNames = {
        "Advisor.jar",
    };

    //Returns true if the file name of filePath is one of archiveNames[]
    private static boolean isArchiveFile(String filePath) {
        File file = new File(filePath);
        // getName drops the directories, so "/opt/app/lib/ADVISOR.JAR" still matches through the
        // case-insensitive comparison.
        String fileName = file.getName();
        for (int i = 0; i < archiveNames.length; i++) {
            if (fileName.equalsIgnoreCase(archiveNames[i])) {
                return (true);
            }
        }
        return (false);
    }

    private static void copyFile(File src, File dst)
            throws FileNotFoundException, IOException {
        // Copies byte for byte through a 32 KB buffer; FileOutputStream creates the destination or
        // overwrites an existing one.
        System.out.println(NdStrings.formatOneArg("BackingUpArchiveTo", dst.getAbsolutePath()));

        //Open file streams
        BufferedInputStream in = new BufferedInputStream(
                new FileInputStream(src));
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(dst));

        //Read-write loop
        byte[] b = new byte[32 * 1024];
        int len;
        while ((len = in.read(b)) != -1) {
            out.write(b, 0, len);
        }

        //Close file streams
        in.close();
        out.close();
    }

    private static void updateLicenseKey(File archive, String licenseKey)
            throws FileNotFoundException, IOException {
        System.out.println(NdStrings.formatOneArg("UpdatingLicenseIn", archive.getAbsolutePath()));

        // The archive is first copied beside itself as name plus ".bck", for example
        // Advisor.jar.bck. Entries are then read from that copy while a new archive is written
        // over the original path, so the original is overwritten only after the backup exists.
        String archiveName = archive.getName();

        //Construct backup file name
        File bak = new File(archive.getParent() + File.separator +
                archiveName + ".bck");

        //Construct output archive file
        File out = new File(archive.getAbsolutePath());

        //Save the archive to be updated
        copyFile(archive, bak);

        //Open backup archive file in the input mode
        ZipInputStream zIn = new ZipInputStream(
                new BufferedInputStream(
                new FileInputStream(bak)));

        //Open archive to be updated in the output mode
        ZipOutputStream zOut = new ZipOutputStream(
                new BufferedOutputStream(
                new FileOutputStream(out)));

        //Write entries file by file
        ZipEntry zEntry;
        int len;
        byte data[];

        // One CRC32 serves every entry and is reset before each, so each new entry gets its own
        // checksum computed from the bytes actually written.
        CRC32 crc = new CRC32();

        System.out.println(NdStrings.formatOneArg("WritingNewArchiveTo", out.getAbsolutePath()));

        // Set as soon as a matching class entry is seen, even if patching it then fails, so the
        // final "cannot locate" error is raised only for archives without that class.
        boolean found = false;
        while ((zEntry = zIn.getNextEntry()) != null) {
            //Read in the entire entry into memory
            byte[] b = new byte[32 * 1024];
            // The buffer starts at 32 KB and grows by 32 KB whenever it fills: a 70 KB entry fills
            // 32K, grows to 64K, fills again, grows to 96K, and finishes with off at 70K.
            int off = 0, bytesLeft = b.length;
            // ZipInputStream.read returns -1 at the end of the current entry, not at the end of
            // the archive.
            while ((len = zIn.read(b, off, bytesLeft)) != -1) {
                off += len;
                bytesLeft -= len;
                if (bytesLeft == 0) {
                    byte[] tmp = new byte[b.length + 32 * 1024]; //grow the array by another 32K
                    System.arraycopy(b, 0, tmp, 0, b.length);
                    b = tmp;
                    bytesLeft = 32 * 1024;
                }
            }
            // The entry's recorded size decides how many of the buffered bytes are kept as its
            // data.
            byte[] orig = new byte[(int) zEntry.getSize()];
            System.arraycopy(b, 0, orig, 0, orig.length);

            data = orig;

            // A new ZipEntry copies only the name, comment, extra field, method and time; size and
            // CRC are set further down from the possibly patched data.
            ZipEntry newZEntry = new ZipEntry(zEntry.getName());
            newZEntry.setComment(zEntry.getComment());
            newZEntry.setExtra(zEntry.getExtra());
            newZEntry.setMethod(zEntry.getMethod());
            newZEntry.setTime(zEntry.getTime());

            //Only entries ending in /NdLicenseKey.class are patched
            if (zEntry.getName().endsWith("/NdLicenseKey.class")) {
                orig = data;
                try {
                    //If patching fails, the original entry data is written back
                    found = true;

                    DataInputStream entryIn = new DataInputStream(
                            new ByteArrayInputStream(data));

                    ClassFile clsFile = new ClassFile();

                    clsFile.readFrom(entryIn);

                    // The product number is the text before the first "-": for "3-XYZ" it is 3,
                    // giving "NdAdvisorServer". A key with no "-" makes substring throw, which
                    // lands in the catch below.
                    clsFile.setLicense(
                            productName(Integer.valueOf(licenseKey.substring(0, licenseKey.indexOf("-"))).intValue()),
                            licenseKey);

                    // The old entry's length is only an initial capacity; the patched class may be
                    // larger or smaller.
                    ByteArrayOutputStream entryOut =
                            new ByteArrayOutputStream(data.length);
                    clsFile.writeTo(new DataOutputStream(entryOut));
                    data = entryOut.toByteArray();
                }
                catch (Exception e) {
                    System.err.println("************************************");
                    e.printStackTrace();
                    System.err.println(NdStrings.formatOneArg("ErrorUpdatingLicenseIn", archive.getAbsolutePath()));
                    System.err.println("************************************");
                    //Use the original data
                    data = orig;
                    // The failure is recorded for wasSuccessful, but the loop goes on, so the rest
                    // of the archive is still copied.
                    success = false;
                }
            }

            // ZipOutputStream needs size and CRC set before putNextEntry for STORED entries, and
            // checks them against the written data for DEFLATED ones.
            crc.reset();
            crc.update(data, 0, data.length);
            newZEntry.setCrc(crc.getValue());

            newZEntry.setSize(data.length);

            zOut.putNextEntry(newZEntry);
            zOut.write(data, 0, data.length);

            zIn.closeEntry();
            zOut.closeEntry();
        }

        //Close file streams
        zIn.close();
        zOut.close();

        //Report an error if no class file named NdLicenseKey.class was found
        if (!found) {
            throw new RuntimeException(NdStrings.formatOneArg("CannotLocateNdLicenseKeyClassIn", archive.getAbsolutePath()));
        }
    }

    /**
     * Wraps updateLicenseKey so that a failing archive is reported under fileName and clears
     * success, without stopping main from trying the remaining archives.
     */
    private static void updateArchiveSafely(File archive, String licenseKey, String fileName) {
        try {
            updateLicenseKey(archive, licenseKey);
        }
        catch (Exception e) {
            System.err.println("************************************");
            e.printStackTrace();
            System.err.println(NdStrings.formatOneArg("CannotUpdate", fileName));
            System.err.println("************************************");
            success = false;
        }
    }

    /**
     * Starts true and is only ever set to false; wasSuccessful reports it once main has returned.
     */
    private static boolean success = true;

    public static boolean wasSuccessful() {
        return (success);
    }

    public static void main(String[] args) {
        String licenseKey = null;
        String dir = null;

        // Arguments are scanned in order. "-d" takes the next argument as the directory, and any
        // other argument becomes the key, so the last such argument wins. A trailing "-d" with
        // nothing after it is ignored.
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-d")) {
                    if (++i < args.length) {
                        dir = args[i];
                    }
                }
                else {
                    licenseKey = args[i];
                }
            }
        }

        if (licenseKey == null) {
            System.err.println("Usage: java COM.zenvenix.util.license.NdLicenseUtil [-d <install directory>] <license key>");
            // Exits the JVM with status 1 when no key is given.
            System.exit(1);
        }

        // Without -d the class path of the running JVM is searched, so only archives it was
        // started with are updated.
        if (dir == null) {
            //Get the class path as a sequence of tokens delimited by
            // the path separator
            String path = System.getProperty("java.class.path");
            String sep = System.getProperty("path.separator");
            StringTokenizer git = new StringTokenizer(path, sep);

            boolean found = false;

            //Go through the sequence and for each entry that names one of
            // archiveNames, update the license key in that archive
            while (git.hasMoreTokens()) {
                String filePath = git.nextToken();
                //Check if the token is an archive file
                if (isArchiveFile(filePath)) {
                    File archive = new File(filePath);
                    // Class path entries whose file does not exist are skipped without a message.
                    if (archive.exists()) {
                        found = true;

                        updateArchiveSafely(archive, licenseKey, filePath);
                    }
                }
            }

            //Report if no archives were found
            if (!found) {
                // Printed only when no class path entry both matched an archive name and existed
                // on disk.
                System.err.println(NdStrings.getString("CannotFindAnyZipOrJarArchivesIn"));
                return;
            }
        }
        else {
            // Converts forward slashes, so "C:/app" becomes "C:\app" where the separator is a
            // backslash.
            dir = dir.replace('/', File.separatorChar);

            char sep = File.separatorChar;

            for (int i = 0; i < archiveNames.length; i++) {
                // classes is tried before lib, so for directory /opt/app the first candidate is
                // /opt/app/classes/Advisor.jar.
                File file = new File(dir + sep + "classes" + sep + archiveNames[i]);
                if (!file.exists()) {
                    file = new File(dir + sep + "lib" + sep + archiveNames[i]);
                }
                if (file.exists()) {
                    updateArchiveSafely(file, licenseKey, file.getName());
                }
                else {
                    // A missing archive only prints a warning and, unlike a failed update, leaves
                    // success unchanged.
                    System.err.println(NdStrings.formatTwoArgs("WarningArchiveIsNotFoundUnder", archiveNames[i], dir));
                }
            }
        }
    }
}
