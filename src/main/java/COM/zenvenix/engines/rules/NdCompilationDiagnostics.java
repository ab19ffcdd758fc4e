package COM.zenvenix.engines.rules;

/**
 * The protocol for diagnostics obtained when a compilation is performed.
 */
public interface NdCompilationDiagnostics {

  /**
   * Return a string summarizing the result of the compilation.
   *
   * @return a string
   * @see #fullMessage
   */
  public String toString();

  /**
   * Return a string describing the compilation result and
   * every message resulting from compilation.
   *
   * @return a string
   */
  public String fullMessage();

  /**
   * Return an array of strings specifying the compilation messages.
   *
   * @return an array of the compilation messages
   */
  public String[] getMessageStrings();
}
