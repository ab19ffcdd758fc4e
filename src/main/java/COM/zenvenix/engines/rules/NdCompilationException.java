/*
 * Accumulates compilation messages and counts them by severity, serving both as a throwable
 * exception and as a diagnostics report. addMessage classifies each message by its format code,
 * bumps the matching counter and keeps the message in insertion order. toString builds a summary
 * header from the two counters, and fullMessage appends every stored message after it. getMessages
 * and getMessageStrings each return a new array filled from the same list.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 * Collects the error and warning messages of a compilation.
 */
public class NdCompilationException
        extends Exception
        implements NdCompilationDiagnostics {

  /**
   * Construct a new exception with a specified message.
   *
   * @param message a message
   */
  NdCompilationException(final String message) {
    super(message);
  }

  private Vector messages = new Vector();

  private int errorCount;

  private int warningCount;

  public NdCompilationException() {
    super();
  }

  public int getErrorCount() {
    return errorCount;
  }

  public int getWarningCount() {
    return warningCount;
  }

  public void addMessage(ResourceFormat message) {
    // Format code 1 counts as a warning and 2 as an error; any other code throws before the
    // message is stored, so the two counters always sum to the number of stored messages.
    switch (message.getFormatCode()) {
      case 1:
        warningCount++;
        break;
      case 2:
        errorCount++;
        break;
      default:
        throw NdBaseObject.internalError("bad severity");       // NON-NLS-1
    }
    messages.addElement(message);
  }

  public String toString() {
    String header;

    // Errors take precedence: with 2 errors and 5 warnings the failure header reports both counts,
    // while warnings alone yield the completion header.
    if (errorCount > 0) {
      header = NdStrings.getFormattedPair("CompilationFailedError",
                                          Integer.toString(errorCount),
                                          Integer.toString(warningCount));
    } else if (warningCount > 0) {
      header = NdStrings.getFormatted("CompilationCompletedWarning",
                                      Integer.toString(warningCount));
    } else {
      header = NdStrings.getString("CompilationSucceeded");
    }
    return header;
  }

  public String fullMessage() {
    String result = toString();

    for (int i = 0; i < messages.size(); i++) {
      result += messages.elementAt(i).toString() + '\n';
    }
    return result;
  }

  public ResourceFormat[] getMessages() {
    ResourceFormat[] messageArray = new ResourceFormat[messages.size()];

    for (int i = 0; i < messages.size(); i++) {
      messageArray[i] = (ResourceFormat) messages.elementAt(i);
    }
    return messageArray;
  }

  public String[] getMessageStrings() {
    String[] messageStrings = new String[messages.size()];

    for (int i = 0; i < messageStrings.length; i++) {
      messageStrings[i] = messages.elementAt(i).toString();
    }
    return messageStrings;
  }
}
