package COM.zenvenix.objects.rules;

/**
 * Accessors for a rule's name, enabled flag, title and tags; every accessor may throw
 * RuleException.
 */
public interface RuleOptions {
	String getName() throws RuleException;

	void setName(String name) throws RuleException;

	boolean isEnabled() throws RuleException;

	void setEnabled(boolean flag) throws RuleException;

	String getTitle() throws RuleException;

	void setTitle(String title) throws RuleException;

	String[] getTags() throws RuleException;

	void setTags(String tags[]) throws RuleException;
}
