/*
 * Keeps a lazily created listener list for one collection and fires java.beans property change
 * events whose source is that collection. Each item-level fire (modified, added, removed) sends
 * its specific event first, then fires "$value" and "isContained" with null old and new values.
 * Item modification is skipped when the old value equals the new one. Each fire delivers from a
 * clone of the list, so listeners that add or remove themselves don't disturb the current
 * delivery.
 */
package COM.zenvenix.objects.java;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

public class NdCollectionPropertyChangeSupport {

  private NdCollection innerObject;

  private Vector listeners;


  public NdCollectionPropertyChangeSupport(NdCollection innerObject) {
    this.innerObject = innerObject;
  }


  // --- PropertyChangeListener-specific code ---
    
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    // The Vector is created on first registration; until then every fire method returns early
    // without notifying anyone.
    if (listeners == null) {
      listeners = new Vector();
    }
    listeners.addElement(listener);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if (listeners == null) {
      return;
    }
    // removeElement drops only the first matching entry, so a listener added twice stays
    // registered once.
    listeners.removeElement(listener);
  }

  /**
   * Iterates the snapshot passed in, not the field, so the size y stays valid even if the live
   * list changes meanwhile.
   */
  private void notifyListeners(PropertyChangeEvent event, Vector listeners) {
    int y = listeners.size();
    for (int i = 0; i < y; i++) {
      PropertyChangeListener listener =
        (PropertyChangeListener)listeners.elementAt(i);
      listener.propertyChange(event);
    }
  }


  // ---  Property-level (non-indexed) ---

  public void firePropertyModified(String propertyName, Object oldval, Object newval) {
    // If the old and new values are the same, don't notify
    if ((oldval != null) && (oldval.equals(newval))) {
      return;
    }
    // With oldval null the equality test is skipped, so the null/null "$value" and "isContained"
    // refresh events always reach listeners.
    Vector v = null;
    // Reads the field once into a local so the null check and the clone see the same list.
    Vector current = listeners;
    if (current == null) {
      return;
    }
    v = (Vector)current.clone();
    PropertyChangeEvent event = 
      new PropertyChangeEvent(innerObject, propertyName, oldval, newval);
    notifyListeners(event, v);
  }


  // --- Item-level (indexed) propertyModified ---

  public void fireItemModified(Object index, Object oldval, Object newval) {

    // If the old and new values are the same, don't notify
    if ((oldval != null) && (oldval.equals(newval))) {
      return;
    }

    Vector v = null;
    Vector current = listeners;
    if (current == null) {
      return;
    }
    v = (Vector)current.clone();
    PropertyChangeEvent event = new NdCollectionItemModifiedEvent(innerObject, index, oldval, newval);
    notifyListeners(event, v);

    // These follow-up events carry no values; they only tell listeners that the collection's value
    // and containment may have changed.
    this.firePropertyModified("$value", null, null);
    this.firePropertyModified("isContained", null, null);
  }

  /**
   * Unlike fireItemModified there is no equality check: every addition notifies when listeners
   * exist.
   */
  public void fireItemAdded(int newcount, Object itemTypeIndex, Object newItem) {

    Vector v = null;
    Vector current = listeners;
    if (current == null) {
      return;
    }
    v = (Vector)current.clone();
    PropertyChangeEvent event = new NdCollectionItemAddedEvent(innerObject, newcount, itemTypeIndex, newItem);
    notifyListeners(event, v);

    this.firePropertyModified("$value", null, null);
    this.firePropertyModified("isContained", null, null);
  }

  public void fireItemRemoved(int count, Object oldIndex, Object oldItem) {
    
    Vector v = null;
    Vector current = listeners;
    if (current == null) {
      return;
    }
    v = (Vector)current.clone();
    PropertyChangeEvent event = new NdCollectionItemRemovedEvent(innerObject, count, oldIndex, oldItem);
    notifyListeners(event, v);

    this.firePropertyModified("$value", null, null);
    this.firePropertyModified("isContained", null, null);
  }

  public void fireItemCountModified(int oldCount, int newCount) {
    // The boxed counts pass the equality check, so equal counts such as 3 and 3 fire nothing.
    this.firePropertyModified("count", new Integer(oldCount), new Integer(newCount));
  }
}
