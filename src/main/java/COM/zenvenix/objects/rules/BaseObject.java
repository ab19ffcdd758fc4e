/*
 * Abstract base for model entities that routes every public accessor through two shared helpers:
 * AccessSupport is asked before each read or write, and PropertyChangeSupport announces writes
 * afterwards. Setters keep one order (check access with the proposed value, swap the field, fire
 * an event with old and new values), so if the check throws, state is untouched and nothing fires.
 * Subclasses reuse accessCheck and notifyChange with their own property names and supply accept
 * for visitor dispatch.
 */
package COM.zenvenix.objects.rules;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;

public abstract class BaseObject implements Entity {

	private Object id;
	/**
	 * Created lazily by the first setUserProperty, so reads before any write return null without
	 * allocating.
	 */
	private Hashtable userProperties;
	private String comment;
	private Object object;
	private TypeDescriptor type;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * Each accessor reports its property name, access kind and value here before touching state.
	 */
	private AccessSupport accessSupport = new AccessSupport(this);

	BaseObject() {
	}

	/**
	 * Reads pass null as the value; writes pass the proposed value or listener.
	 */
	protected static final int KIND_READ = 0;
	protected static final int KIND_WRITE = 1;

	protected void accessCheck(String what, int kind, Object vot) throws ModelException {
		accessSupport.checkAccess(what, kind, vot);
	}

	/**
	 * PropertyChangeSupport skips the event when old and new are equal and non-null, so rewriting
	 * the same value is silent, while null to null still fires.
	 */
	protected void notifyChange(String what, Object oldValue, Object newValue) {
		changeSupport.firePropertyChange(what, oldValue, newValue);
	}

	public Object getObject() throws ModelException {
		accessCheck("object", KIND_READ, null);
		return object;
	}

	public void setObject(Object object) throws ModelException {
		String what = "object";
		accessCheck(what, KIND_WRITE, object);
		Object old = this.object;
		this.object = object;
		notifyChange(what, old, object);
	}

	public String getComment() throws ModelException {
		accessCheck("comment", KIND_READ, null);
		return comment;
	}

	/**
	 * Strips one leading "// " or "//" per line, trims, and ends every line with the platform
	 * separator: "// a\n//  b " becomes "a", separator, "b", separator; an empty string yields an
	 * empty result and null stays null.
	 */
	private String normalizeComment(String oldComment) throws ModelException {
		if (oldComment == null) {
			return null;
		}
		String lineSeparator = System.getProperty("line.separator");

		StringReader reader = new StringReader(oldComment);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer newComment = new StringBuffer("");
		try {
			for (String line = bufferedReader.readLine();
				line != null;
				line = bufferedReader.readLine()) {
					// strip leading "// " or "//":
				if (line.startsWith("// ")) {
					line = line.substring(3);
				} else if (line.startsWith("//")) {
					line = line.substring(2);
				}
				line = line.trim();
				newComment.append(line).append(lineSeparator);
			}
		} catch (IOException e) {
			// readLine declares IOException even over a StringReader, so it is rethrown as
			// ModelException with the same message.
			throw new ModelException(e.getMessage());
		}
		return newComment.toString();
	}

	public void setComment(String comment) throws ModelException {
		String what = "comment";
		accessCheck(what, KIND_WRITE, comment);
		String old = this.comment;
		// The access check saw the raw text, but the stored and announced value is the normalized
		// one; if normalization throws, the old comment stays.
		this.comment = normalizeComment(comment);
		notifyChange(what, old, this.comment);
	}

	public Object getId() throws ModelException {
		accessCheck("id", KIND_READ, null);
		return id;
	}

	public void setId(Object id) throws ModelException {
		String what = "id";
		accessCheck(what, KIND_WRITE, id);
		Object old = this.id;
		this.id = id;
		notifyChange(what, old, id);
	}
	
	public abstract void accept(Visitor visitor) throws ModelException;
	
	public Object getUserProperty(String name) throws ModelException {
		accessCheck("userProperty", KIND_READ, null);
		if (userProperties == null) {
			return null;
		}
		return userProperties.get(name);
	}
	public void setUserProperty(String name, Object value)
			throws ModelException {
		String what = "userProperty";
		// The check receives the property name, not the value; Hashtable rejects null names or
		// values with NullPointerException.
		accessCheck(what, KIND_WRITE, name);
		if (userProperties == null) {
			userProperties = new Hashtable();
		}
		userProperties.put(name, value);
		// Old and new are both null, so the event always fires but does not say which user
		// property changed.
		notifyChange(what, null, null);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
			throws ModelException {
		accessCheck("addPropertyChangeListener", KIND_WRITE, listener);
		changeSupport.addPropertyChangeListener(listener);
		// Fired after registration, so the new listener hears its own addition; on removal the
		// removed listener hears nothing.
		notifyChange("addPropertyChangeListener", null, null);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
			throws ModelException {
		accessCheck("removePropertyChangeListener", KIND_WRITE, listener);
		changeSupport.removePropertyChangeListener(listener);
		notifyChange("removePropertyChangeListener", null, null);
	}

	public void addEntityAccessListener(AccessListener listener)
			throws ModelException {
		accessCheck("addEntityAccessListener", KIND_WRITE, listener);
		accessSupport.addAccessListener(listener);
		notifyChange("addEntityAccessListener", null, null);
	}

	public void removeEntityAccessListener(AccessListener listener)
			throws ModelException {
		accessCheck("removeEntityAccessListener", KIND_WRITE, listener);
		accessSupport.removeAccessListener(listener);
		notifyChange("removeEntityAccessListener", null, null);
	}
	
	public TypeDescriptor getType() throws ModelException {
		accessCheck("type", KIND_READ, null);
		return type;
	}
	public void setType(TypeDescriptor type)
			throws ModelException {
		String what = "type";
		accessCheck(what, KIND_WRITE, type);
		TypeDescriptor old = this.type;
		this.type = type;
		notifyChange(what, old, type);
	}
}
