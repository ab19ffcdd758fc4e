/*
 * Entity that refers to one Enumeration2 literal, readable and replaceable.
 */
package COM.zenvenix.objects.rules;

public interface EnumValue extends Entity {
	Enumeration2 getLiteral() throws ModelException;
	void setLiteral(Enumeration2 literal) throws ModelException;
}
