/*
 * Model whose parameters are TypedValues, fetched as a whole or by name, and whose body is one
 * Block.
 */
package COM.zenvenix.objects.rules;

public interface Action extends Model {
	TypedValue[] getParameters() throws ModelException;
	TypedValue getParameter(String name) throws ModelException;
	Block getBody() throws ModelException;
	void setBody(Block body) throws ModelException;
}
