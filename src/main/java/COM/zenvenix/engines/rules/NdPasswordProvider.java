package COM.zenvenix.engines.rules;

/**
 * A provider for a password needed for opening a resource.
 */

public interface NdPasswordProvider
{
  /**
   * Returns the password for the given resource.
   */
  String getPassword(NdResource resource);
}
