/*
 * Event for an item added to a collection. It keeps the item and its key (addedIndex) and passes
 * index-1 and index to the parent, for example 2 and 3 for index 3.
 */
package COM.zenvenix.objects.java;

public class NdCollectionItemAddedEvent extends NdCollectionItemListModifiedEvent {
	private Object addedIndex;
	private Object addedItem;
public NdCollectionItemAddedEvent(Object source, int index, Object addedIndex, Object addedItem) {
	super(source, index-1, index);
	this.addedIndex= addedIndex;
	this.addedItem= addedItem;
}
public Object getAddedIndex() {
	return this.addedIndex;
}
public Object getAddedItem() {
	return this.addedItem;
}
}
