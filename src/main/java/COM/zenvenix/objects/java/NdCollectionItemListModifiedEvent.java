/*
 * Base for collection events reporting an item-count change as "$value", with old and new counts
 * boxed as Integers.
 */
package COM.zenvenix.objects.java;

import java.beans.PropertyChangeEvent;

abstract public class NdCollectionItemListModifiedEvent extends PropertyChangeEvent {

  NdCollectionItemListModifiedEvent(Object innerObject, int oldcount, int newcount) {
    super(innerObject,"$value",new Integer(oldcount),new Integer(newcount));
  }
}
