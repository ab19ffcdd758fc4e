/*
 * Differs from ClassEntity by having a single superclass instead of a list of parents, and a
 * metaType Block in place of an initializer. Its property members mirror ClassEntity's, with each
 * indexed getter reading the matching array view. It declares no lookup by name.
 */
package COM.zenvenix.objects.rules;

/**
 * Entity with a superclass and declared, inherited and combined property views, addressable by index.
 */
public interface StaticObject extends Entity {
	ClassEntity getSuperclass() throws ModelException;
	void setSuperclass(ClassEntity superclass) throws ModelException;

	Property[] getProperties() throws ModelException;
	void setDeclaredProperties(Property[] properties) throws ModelException;
	Property[] getDeclaredProperties() throws ModelException;
	Property[] getInheritedProperties() throws ModelException;
	Property getProperty(int index) throws ModelException;
	Property getDeclaredProperty(int index) throws ModelException;
	Property getInheritedProperty(int index) throws ModelException;
	void addDeclaredProperty(Property p) throws ModelException;
	void setDeclaredProperty(int index, Property p) throws ModelException;

	Block getMetaType() throws ModelException;
	void setMetaType(Block metaType) throws ModelException;
	void setName(String name) throws ModelException, NameException;
}
