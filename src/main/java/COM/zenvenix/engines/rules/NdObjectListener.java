package COM.zenvenix.engines.rules;

import java.util.EventListener;

/**
 * Class <code>NdObjectListener</code> listens for <code>NdObjectEvents</code>.
 *
 * @see NdObjectEvent
 */

public interface NdObjectListener extends EventListener
{


  /**
   * Notifies the listener of an <code>NdObjectEvent</code>.
   */
  public void objectEvent(NdObjectEvent evt);


}
