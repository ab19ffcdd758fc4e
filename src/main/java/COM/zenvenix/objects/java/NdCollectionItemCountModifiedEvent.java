/*
 * Property change event for "count" that boxes the old and new item counts as Integer.
 */
package COM.zenvenix.objects.java;

import java.beans.PropertyChangeEvent;

public class NdCollectionItemCountModifiedEvent extends PropertyChangeEvent {
public NdCollectionItemCountModifiedEvent(Object source, int oldCount, int newCount) {
	super(source, NdCollection.COUNT_PROPERTY, new Integer(oldCount), new Integer(newCount));
}
}
