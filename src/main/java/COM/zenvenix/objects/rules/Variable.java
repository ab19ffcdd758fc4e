package COM.zenvenix.objects.rules;

/**
 * Entity with an initializer block; renaming may throw NameException.
 */
public interface Variable extends Entity {
	Block getInitializer() throws ModelException;
	void setInitializer(Block initializer) throws ModelException;
	void setName(String name) throws ModelException, NameException;
}
