/*
 * Common contract for model entities: a wrapped object, a type descriptor, a comment, an id and
 * named user properties, each readable and writable. Every member may throw ModelException. accept
 * dispatches to a Visitor, and both PropertyChangeListeners and AccessListeners can be registered
 * or removed.
 */
package COM.zenvenix.objects.rules;

import java.beans.PropertyChangeListener;

public interface Entity {

	Object getObject() throws ModelException;
	void setObject(Object object) throws ModelException;

	TypeDescriptor getType() throws ModelException;
	void setType(TypeDescriptor type) throws ModelException;

	String getComment() throws ModelException;
	void setComment(String comment) throws ModelException;

	Object getId() throws ModelException;
	void setId(Object id) throws ModelException;

	void accept(Visitor visitor) throws ModelException;

	Object getUserProperty(String name) throws ModelException;
	void setUserProperty(String name, Object value) throws ModelException;

	void addPropertyChangeListener(PropertyChangeListener listener)
		throws ModelException;
	void removePropertyChangeListener(PropertyChangeListener listener)
		throws ModelException;

	void addEntityAccessListener(AccessListener listener)
		throws ModelException;
	void removeEntityAccessListener(AccessListener listener)
		throws ModelException;

}
