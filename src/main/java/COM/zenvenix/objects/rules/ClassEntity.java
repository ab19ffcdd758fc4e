/*
 * Contract for a class that is both an Entity and a TypeDescriptor, with a list of parents,
 * interface and external flags, and an initializer Block. Properties come in three views (declared
 * here, inherited from parents, and both combined), each also readable by index into that view.
 * lookupDeclaredProperty and lookupProperty find a property by its name object, locally or through
 * the parents. setName may reject a name with NameException.
 */
package COM.zenvenix.objects.rules;

public interface ClassEntity extends Entity, TypeDescriptor {

	public Object getObject() throws ModelException;

	ClassEntity[] getParents() throws ModelException;
	void addParent(ClassEntity parent) throws ModelException;
	void removeParent(ClassEntity parent) throws ModelException;
	boolean hasParent(ClassEntity parent) throws ModelException;
	void setInterface(boolean value) throws ModelException;
	boolean isInterface() throws ModelException;
	boolean isExternal() throws ModelException;
	void setExternal(boolean value) throws ModelException;

	Property[] getProperties() throws ModelException;
	Property getProperty(int index) throws ModelException;

	Property[] getInheritedProperties() throws ModelException;
	Property getInheritedProperty(int index) throws ModelException;

	Property[] getDeclaredProperties() throws ModelException;
	void setDeclaredProperties(Property[] properties) throws ModelException;
	Property getDeclaredProperty(int index) throws ModelException;
	void setDeclaredProperty(int index, Property property) throws ModelException;
	void addDeclaredProperty(Property property) throws ModelException;
	Property lookupDeclaredProperty(Object name) throws ModelException;
	Property lookupProperty(Object name) throws ModelException;

	Block getInitializer() throws ModelException;
	void setInitializer(Block initializer) throws ModelException;

	void setName(String name) throws ModelException, NameException;
}
