package COM.zenvenix.engines.flow;

import COM.zenvenix.engines.rules.FileBacked;
import COM.zenvenix.engines.rules.FileResourceReader;
import COM.zenvenix.engines.rules.FileResourceWriter;
import COM.zenvenix.engines.rules.FileResources;

import java.io.File;

/**
 * A ruleflow resource backed by a file.
 */
public class NdFileRuleflowResource extends DefaultRuleflowResource implements FileBacked {
  /**
   * Installs file-based reading and writing; the other constructors chain here so every instance
   * gets them.
   */
  public NdFileRuleflowResource() {
    super();
    setReader(new FileResourceReader());
    setWriter(new FileResourceWriter());
  }

  /**
   * Creates a new ruleflow resource as a wrapper around a file.
   * @param filename the name of the file storing the ruleflow definition.
   */
  public NdFileRuleflowResource(String filename) {
    // Only records the location and marks the load as deferred; the constructor never reads the
    // file.
    this();
    setLocation(filename);
    deferredLoad = true;
  }

  /**
   * Creates a new ruleflow resource as a wrapper around a file.
   * @param file the file storing the ruleflow definition.
   */
  public NdFileRuleflowResource(File file) {
    // Uses the path as given, so a relative file stays relative.
    this(file.getPath());
  }

  /**
   * @see FileBacked#getPath()
   */
  public String getPath() {
    return FileResources.parentPath(getLocation());
  }
}
