/*
 * Reports a change to one collection item under "$value" and carries the item's index, as any
 * object, beside the old and new values.
 */
package COM.zenvenix.objects.java;

import java.beans.PropertyChangeEvent;

public class NdCollectionItemModifiedEvent extends PropertyChangeEvent {

  private Object index;

  public NdCollectionItemModifiedEvent(Object source, Object index, Object oldval,Object newval) {
    super(source, "$value", oldval, newval);
    this.index = index;
  }

  public Object getIndex() {
    return index;
  }
}
