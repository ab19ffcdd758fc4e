package COM.zenvenix.objects.rules;

import COM.zenvenix.engines.rules.Token;

/**
 * Binding of an event handler: the class or property it watches (source), its action (target)
 * and the event token (kind). Plain fields; visitors see it through visitBinding.
 */
public class EventImpl extends BaseObject implements Binding {

	private VisitResult source;
	private Block target;
	private int kind;

	public void accept(Visitor visitor) throws ModelException {
		visitor.visitBinding(this);
	}

	public VisitResult getSource() throws ModelException {
		return source;
	}

	public void setSource(VisitResult source) throws ModelException {
		this.source = source;
	}

	public Block getTarget() throws ModelException {
		return target;
	}

	public void setTarget(Block target) throws ModelException {
		this.target = target;
	}

	public int getKind() throws ModelException {
		return kind;
	}

	public void setKind(int kind) throws ModelException {
		this.kind = kind;
	}

	/**
	 * The text of the event token, e.g. "changed" for 112.
	 */
	public String getBindingName() throws ModelException {
		return Token.tokenText(kind);
	}
}
