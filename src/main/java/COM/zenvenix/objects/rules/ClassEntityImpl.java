/*
 * Keeps parents and declared properties in Vectors and rebuilds the inherited views on every call
 * by walking the parent graph depth-first. Apart from accept, setDeclaredProperties and setName,
 * each public method first calls the inherited accessCheck. Of this class's own methods, only
 * addDeclaredProperty fires a change event. Adding a property rejects any name already found here
 * or in an ancestor, then makes this class the property's owner.
 */
package COM.zenvenix.objects.rules;

import java.util.Hashtable;
import java.util.Vector;

public class ClassEntityImpl extends BaseObject
		implements ClassEntity {

	private Vector parents = new Vector();

	private boolean isInterface;
	private boolean external;

	private Hashtable attributes = new Hashtable();
	private Vector declaredProperties = new Vector();
	private Block initializer;

	public void accept(Visitor visitor) throws ModelException {
		visitor.visitObjectClass(this);
	}

	public ClassEntity[] getParents() throws ModelException {
		accessCheck("parents", KIND_READ, null);
		// The returned array is fresh, so changing it leaves the parent list alone.
		ClassEntity[] classes = new ClassEntity[parents.size()];
		parents.copyInto(classes);
		return classes;
	}

	public void addParent(ClassEntity parent) throws ModelException {
		accessCheck("addParent", KIND_WRITE, parent);
		parents.addElement(parent);
	}

	public void removeParent(ClassEntity parent) throws ModelException {
		accessCheck("removeParent", KIND_WRITE, parent);
		// addParent accepts duplicates, and removeElement drops only the first occurrence.
		parents.removeElement(parent);
	}

	/**
	 * Transitive: true if parent is a direct parent, compared by reference, or an ancestor of any
	 * direct parent, searched depth-first.
	 */
	public boolean hasParent(ClassEntity parent) throws ModelException {
		accessCheck("hasParent", KIND_READ, parent);
		ClassEntity[] classes = getParents();
		int count = classes.length;

		for (int i = 0; i < count; i++) {
			ClassEntity candidate = classes[i];
			if (candidate == parent || candidate.hasParent(parent)) {
				return true;
			}
		}
		return false;
	}

	public boolean isInterface() throws ModelException {
		accessCheck("interface", KIND_READ, null);
		return isInterface;
	}

	public void setInterface(boolean value) throws ModelException {
		accessCheck("interface", KIND_WRITE, new Boolean(value));
		isInterface = value;
	}

	public boolean isExternal() throws ModelException {
		accessCheck("external", KIND_READ, null);
		return external;
	}

	public void setExternal(boolean value) throws ModelException {
		accessCheck("external", KIND_WRITE, new Boolean(value));
		external = value;
	}

	public Property[] getProperties() throws ModelException {
		accessCheck("properties", KIND_READ, null);
		Property[] properties1 = getDeclaredProperties();
		int len1 = properties1.length;
		Property[] properties2 = getInheritedProperties();
		int len2 = properties2.length;

		// Declared entries come first, then inherited ones: with 2 declared and 3 inherited the
		// result has 5 entries, and index 2 is the first inherited property.
		Property[] result = new Property[len1 + len2];
		System.arraycopy(properties1, 0, result, 0, len1);
		System.arraycopy(properties2, 0, result, len1, len2);
		return result;
	}

	public Property getProperty(int index) throws ModelException {
		accessCheck("properties", KIND_READ, null);
		// Rebuilds the whole combined array on each call, so looping over indexes repeats the full
		// walk every time.
		return getProperties()[index];
	}

	/**
	 * Pre-order: a parent's declared array is added before its own parents' arrays, so for C with
	 * parent B with parent A the order is B's then A's; an ancestor reached through two parents is
	 * added once per path.
	 */
	private void collectDeclaredProperties(Vector properties,
			ClassEntity[] classes) throws ModelException {
		int count = classes.length;
		for (int i = 0; i < count; i++) {
			ClassEntity candidate = classes[i];
			properties.addElement(candidate.getDeclaredProperties());
			collectDeclaredProperties(properties, candidate.getParents());
		}
	}
	public Property[] getInheritedProperties() throws ModelException {
		accessCheck("inheritedProperties", KIND_READ, null);
		Vector declaredProperties = new Vector();
		collectDeclaredProperties(declaredProperties, getParents());
		int count = declaredProperties.size();
		int size = 0;
		int i;
		// The first pass sums the array lengths to size the result; the second copies each array
		// at a running offset.
		for (i = 0; i < count; i++) {
			Property[] properties = (Property[]) declaredProperties.elementAt(i);
			size += properties.length;
		}

		Property[] result = new Property[size];
		int offset = 0;
		for (i = 0; i < count; i++) {
			Property[] properties = (Property[]) declaredProperties.elementAt(i);
			int len = properties.length;
			System.arraycopy(properties, 0, result, offset, len);
			offset += len;
		}
		return result;
	}
	public Property getInheritedProperty(int index) throws ModelException {
		accessCheck("inheritedProperties", KIND_READ, null);
		return getInheritedProperties()[index];
	}
	public Property[] getDeclaredProperties() throws ModelException {
		accessCheck("declaredProperties", KIND_READ, null);
		Property[] properties = new Property[declaredProperties.size()];
		declaredProperties.copyInto(properties);
		return properties;
	}

	public void setDeclaredProperties(Property[] properties)
			throws ModelException {
		// Cleared before re-adding, so if an element fails the name check the earlier ones stay
		// and the rest are absent; null counts as empty.
		declaredProperties.removeAllElements();
		int count = (properties == null ? 0 : properties.length);
		for (int i = 0; i < count; i++) {
			addDeclaredProperty(properties[i]);
		}
	}
	public Property getDeclaredProperty(int index) throws ModelException {
		accessCheck("declaredProperties", KIND_READ, null);
		return (Property) declaredProperties.elementAt(index);
	}

	public void setDeclaredProperty(int index, Property property)
			throws ModelException {
		accessCheck("declaredProperties", KIND_WRITE, property);
		property.setOwner(this);
		// Replaces in place without the name check or change event that addDeclaredProperty
		// applies; index must be below the current size, as Vector.setElementAt requires.
		declaredProperties.setElementAt(property, index);
	}
	public void addDeclaredProperty(Property property) throws ModelException {
		// Runs before the access check and uses lookupProperty, so a name declared in any ancestor
		// is rejected too.
		checkNameUnused(property.getObject());
		String what = "addDeclaredProperty";
		accessCheck(what, KIND_WRITE, property);
		property.setOwner(this);
		declaredProperties.addElement(property);
		notifyChange(what, null, property);
	}

	public Property lookupDeclaredProperty(Object name)
			throws ModelException {
		accessCheck("lookupDeclaredProperty", KIND_READ, null);
		int count = declaredProperties.size();
		for (int i = 0; i < count; i++) {
			Property property = (Property) declaredProperties.elementAt(i);
			// Names match by reference identity, not equals.
			if (property.getObject() == name) { 
				return property;
			}
		}
		return null;
	}

	public Property lookupProperty(Object name) throws ModelException {
		accessCheck("lookupProperty", KIND_READ, null);
		Property result = lookupDeclaredProperty(name);
		if (result == null) {
			ClassEntity[] classes = getParents();
			int count = classes.length;
			// Parents are tried in order and the search stops at the first hit, so an earlier
			// parent's property wins.
			for (int i = 0; i < count && result == null; i++) {
				result = classes[i].lookupProperty(name);
			}
		}
		return result;
	}

	private void checkNameUnused(Object name) throws ModelException {
		if (lookupProperty(name) != null) {
			throw new ModelException("name " + name + " already in use");
		}
	}
	public Block getInitializer() throws ModelException {
		accessCheck("initializer", KIND_READ, null);
		return initializer;
	}

	public void setInitializer(Block initializer)
			throws ModelException {
		accessCheck("initializer", KIND_WRITE, initializer);
		this.initializer = initializer;
	}
	public void setName(String name) throws ModelException, NameException {
		throw new RuntimeException("NIY");
	}

	public int getTypeCode() throws ModelException {
		accessCheck("datatype", KIND_READ, null);
		return 2;
	}
}
