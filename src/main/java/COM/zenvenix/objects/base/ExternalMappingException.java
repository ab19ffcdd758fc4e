package COM.zenvenix.objects.base;

/**
 * Occurs when some sort of translation between the language
 * objects and Java objects fails.
 */
public class ExternalMappingException extends java.lang.Exception
{

  public ExternalMappingException ()
  {
    super();
  }

  /**
   * The message is kept as the detail text that getMessage returns.
   */
  public ExternalMappingException (String message)
  {
    super (message);
  }
};
