/*
 * Reports one item's removal: the parent records the count going from oldCount to oldCount-1 (5
 * becomes 4), and the removed item and its former index are kept for listeners.
 */
package COM.zenvenix.objects.java;

public class NdCollectionItemRemovedEvent extends NdCollectionItemListModifiedEvent {

  private Object removedIndex;
  private Object removedItem;

  public NdCollectionItemRemovedEvent(Object innerObject, int oldCount, Object oldIndex, Object oldItem) {
    super(innerObject,oldCount,oldCount-1);
    removedIndex = oldIndex;
    removedItem = oldItem;
  }

  public Object getRemovedIndex() {
    return removedIndex;
  }

  public Object getRemovedItem() {
    return removedItem;
  }  
}
