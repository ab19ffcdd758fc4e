package COM.zenvenix.objects.rules;

/**
 * Owned entity with declared, inherited and combined property views, addressable by index.
 */
public interface StaticObject extends Entity {
	ClassEntity getOwner() throws ModelException;
	void setOwner(ClassEntity owner) throws ModelException;

	/**
	 * Combined, declared and inherited views are separate lists; their indices differ.
	 */
	Property[] getProperties() throws ModelException;
	void setProperties(Property[] properties) throws ModelException;
	Property[] getDeclaredProperties() throws ModelException;
	Property[] getInheritedProperties() throws ModelException;
	Property getProperty(int index) throws ModelException;
	Property getDeclaredProperty(int index) throws ModelException;
	Property getInheritedProperty(int index) throws ModelException;
	void addProperty(Property p) throws ModelException;
	void setProperty(int index, Property p) throws ModelException;

	Block getInitializer() throws ModelException;
	void setInitializer(Block initializer) throws ModelException;
	void setName(String name) throws ModelException, NameException;
}
