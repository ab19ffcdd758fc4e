package COM.zenvenix.objects.rules;

import java.util.Vector;

/**
 * Keeps the access listeners of an entity and asks each of them, in the order they were added,
 * before an access. The event carries the entity as source, the feature, the kind and the value.
 */
public class AccessSupport {

	private Object source;
	private Vector listeners = new Vector();

	public AccessSupport(Object source) {
		this.source = source;
	}

	public synchronized void addAccessListener(AccessListener listener) {
		listeners.addElement(listener);
	}

	public synchronized void removeAccessListener(AccessListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * The first listener that throws stops the access; the rest are not asked.
	 */
	public void checkAccess(String what, int kind, Object value) throws ModelException {
		Vector targets;
		synchronized (this) {
			if (listeners.isEmpty()) {
				return;
			}
			targets = (Vector) listeners.clone();
		}
		ChangeEvent event = new ChangeEvent(source, what, kind, value);
		int count = targets.size();
		for (int i = 0; i < count; i++) {
			((AccessListener) targets.elementAt(i)).checkAccess(event);
		}
	}
}
