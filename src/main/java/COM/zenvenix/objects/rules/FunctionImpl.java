/*
 * Action built on AbstractEntityContainer: parameters come from the inherited getParameters and
 * lookupParameter. The body Block is a plain field with no access check or change event, and
 * visitors receive the object through visitAction.
 */
package COM.zenvenix.objects.rules;

public class FunctionImpl extends AbstractEntityContainer implements Action {

	private Block body;

	public TypedValue[] getParameters() throws ModelException {
		return super.getParameters();
	}

	public TypedValue getParameter(String name) throws ModelException {
		return super.lookupParameter(name);
	}

	public Block getBody() throws ModelException {
		return body;
	}

	public void setBody(Block body) throws ModelException {
		this.body = body;
	}

	public void accept(Visitor visitor) throws ModelException {
		visitor.visitAction(this);
	}
}
