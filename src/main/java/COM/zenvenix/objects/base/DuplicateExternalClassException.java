package COM.zenvenix.objects.base;

/**
 * A Root Exception thrown when a duplicated external class
 * registration is attempted, for example, two classes both
 * implementing a given external interface.
 */
public class DuplicateExternalClassException 
extends java.lang.Exception
{

  public DuplicateExternalClassException ()
  {
    super();
  }

  /**
   * ExternalClassRegistry.register passes a localized NdStrings message here.
   */
  public DuplicateExternalClassException (String message)
  {
    super (message);
  }
};
