/*
 * Event carrying an NdAdvisorExternalJavaObject as its source.
 */
package COM.zenvenix.engines.rules.java;

import java.util.EventObject;

public class AdvisorObjectEvent extends EventObject
{
  public static final String REVISION = "$Revision: 1.1 $";

  /**
   * The source must be non-null, because EventObject rejects a null source with
   * IllegalArgumentException.
   */
  public AdvisorObjectEvent(NdAdvisorExternalJavaObject src)
  {
    super(src);
  }
}
