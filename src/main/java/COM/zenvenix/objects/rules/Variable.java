package COM.zenvenix.objects.rules;

/**
 * Entity with a content block; renaming may throw NameException.
 */
public interface Variable extends Entity {
	Block getContent() throws ModelException;
	void setContent(Block content) throws ModelException;
	void setName(String name) throws ModelException, NameException;
}
