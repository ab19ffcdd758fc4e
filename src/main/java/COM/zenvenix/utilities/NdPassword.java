/*
 * Password-protects a text resource file or removes that protection, from the command line or from
 * console prompts. The first line that is not empty or a // comment decides the direction. A
 * "PasswordProtected: 1" header means the rest of the file is decrypted; any other line means the
 * whole file is encrypted. Encrypted output gets that same header, so running the tool again on it
 * reverses the change. The cipher and the line packing are delegated to PasswordCipher and
 * ArrayUtil.
 */
package COM.zenvenix.utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This is an utility that protects resource files with a password
 * and removes that protection again
 */

public class NdPassword 
{
    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private NdPassword () 
    {
        // This is just a static class
    }

    /**
     * The main command line method for performing encryption and
     * decryption
     * 
     * @param arguments the input file, the output file and the password;
     * any of them that is missing is asked for on the console
     */
    public static void main (String arguments[]) 
    {
        try {
            // Any exception from run, including a bad encoding type or a file error, is printed to
            // standard error and main then returns normally.
            run(arguments);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
    
    private static void run (String arguments[]) throws Exception 
    {
        // Check the arguments
        if (arguments.length > 3) {
            // More than three arguments prints usage and touches no file; fewer than three are
            // accepted, and the missing ones are prompted for.
            System.out.println("Usage: java COM.zenvenix.utilities.NdPassword <input-file> <output-file> <password>");
            return;
        }
        
        // System input stream
        InputStream in = System.in;
        // One reader serves all prompts, so console answers are consumed in order: input file,
        // output file, password.
        BufferedReader standardInput = new BufferedReader(new InputStreamReader(in));
        
        // File for reading contents
        String sourceFileName;
        
        if (arguments.length < 1) {
            System.out.print(NdStrings.getString("EnterNameOfInputFile"));
            System.out.flush();
            sourceFileName = standardInput.readLine();
        } else {
            sourceFileName = arguments[0];
        }
        
        // The input file is opened and fully read into memory before the output name or password
        // is asked for.
        BufferedReader sourceFile = new BufferedReader(new FileReader(sourceFileName));
        
        String line;
        Vector content = new Vector();
        
        // Read the contents
        while ((line = sourceFile.readLine()) != null) {
            content.addElement (line);
        }

        String contentLines[] = new String[content.size()];

        content.copyInto (contentLines);
        sourceFile.close();
        
        boolean protecting = true;
        
        for (int index = 0; index < contentLines.length; index++) {
            // Lines are trimmed only for this check, so indented comments and whitespace-only
            // lines are skipped too.
            String contentLine = contentLines[index].trim();
            
            if (contentLine.startsWith("//") || contentLine.equals("")) {
                // Ignore comments and empty lines
                continue;
            } else if (contentLine.startsWith("PasswordProtected:")) {
                // Takes the text after the first colon: "PasswordProtected: 1" gives " 1", which
                // trims to "1".
                String encodingType = contentLine.substring (contentLine.indexOf (':') + 1, contentLine.length());
                
                if (encodingType.trim().equals("1")) {
                    // Remove the first line
                    protecting = false;
                    
                    // Keeps only the lines after the header. For a header at index 2 of 10 lines
                    // this gives 7 lines (indices 3 to 9), so comment lines before the header are
                    // dropped as well.
                    String newContentLines[] = new String[contentLines.length - index - 1];
                    
                    System.arraycopy (contentLines, index + 1, newContentLines, 0, newContentLines.length);
                    contentLines = newContentLines;
                } else {
                    // Any other encoding type aborts the run before the output file is asked for.
                    throw new RuntimeException (NdStrings.getString ("InvalidResourceEncodingType") + encodingType + "'");
                }
            }
            
            // The loop stops at the first meaningful line, whether or not it was a header. Without
            // a header, every line, comments and blanks included, is encrypted.
            break;
        }
        
        // Phase 2: choose output file
        String destinationFileName;

        if (arguments.length < 2) {
            System.out.print(NdStrings.getString("EnterNameOfOutputFile"));
            System.out.flush();
            destinationFileName = standardInput.readLine();
        } else {
            destinationFileName = arguments[1];
        }
        
        String password;
        
        // Phase 3: choose password
        if (arguments.length < 3) {
            System.out.print(NdStrings.getString("EnterPassword"));
            System.out.flush();
            password = standardInput.readLine();
        } else {
            password = arguments[2];
        }
        
        if (protecting) {
            try {
                System.out.println (NdStrings.formatTwo ("ProtectingFromTo", sourceFileName, destinationFileName));

                // The lines are encrypted with the password, and ArrayUtil.toLines turns the
                // result back into writable lines.
                contentLines = ArrayUtil.toLines (PasswordCipher.encryptLines (contentLines, password));

                // Phase 5: Store
                BufferedWriter destination = new BufferedWriter (new FileWriter (destinationFileName));
                
                try {
                    // This header is exactly the text the scan above recognizes, which is what
                    // lets the file be unprotected later.
                    String passwordFlag = "PasswordProtected: 1";
                    destination.write (passwordFlag, 0, passwordFlag.length());
                    destination.newLine();    
                    
                    for (int index = 0; index < contentLines.length; index++) {
                        destination.write (contentLines[index], 0, contentLines[index].length());
                        destination.newLine();
                    }
                } finally {
                    destination.close();
                }
            } catch (DecodeException e) {
                // Only the DecodeException's message is kept in the RuntimeException, and main
                // then prints it.
                throw new RuntimeException (e.getMessage());
            }
        } else {
            try {
                // Phase 4: Decode the lines
                System.out.println (NdStrings.formatTwo ("UnprotectingFromTo", sourceFileName, destinationFileName));

                // All lines after the header go through ArrayUtil.fromLines and are then decrypted
                // with the password.
                contentLines = PasswordCipher.decryptLines (ArrayUtil.fromLines(contentLines, 0, contentLines.length), password);
                
                // Phase 5: Store
                BufferedWriter destination = new BufferedWriter (new FileWriter (destinationFileName));
                
                for (int index = 0; index < contentLines.length; index++) {
                    destination.write (contentLines[index], 0, contentLines[index].length());
                    destination.newLine();
                }
                
                destination.close();
            } catch (DecodeException e) {
                throw new RuntimeException (e.getMessage());
            }
        }
    }
}
