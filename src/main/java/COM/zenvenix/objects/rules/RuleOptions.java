package COM.zenvenix.objects.rules;

/**
 * Accessors for a rule's name, enabled flag, title and tags; every accessor may throw
 * ModelException.
 */
public interface RuleOptions {
	String getName() throws ModelException;

	void setName(String name) throws ModelException;

	boolean isEnabled() throws ModelException;

	void setEnabled(boolean flag) throws ModelException;

	String getTitle() throws ModelException;

	void setTitle(String title) throws ModelException;

	String[] getTags() throws ModelException;

	void setTags(String tags[]) throws ModelException;
}
