/*
 * Entity holding a text string plus an array of RuleOptions qualifiers, each readable and
 * replaceable.
 */
package COM.zenvenix.objects.rules;

public interface Attribute
		extends Entity {
	String getText() throws ModelException;
	void setText(String text) throws ModelException;
	RuleOptions[] getQualifiers() throws ModelException;
	void setQualifiers(RuleOptions[] value) throws ModelException;
}
