/*
 * Rule entity holding a keyword, position, required flag, minimum and maximum Blocks, a RuleSet
 * format, and start and end expression trees. Unlike the setters inherited from BaseObject, every
 * accessor here assigns or returns its field directly without accessCheck or notifyChange.
 * Property-change and access listeners registered on the rule therefore see none of these fields
 * change, and visitors reach the rule through visitRule.
 */
package COM.zenvenix.objects.rules;

public class RuleImpl extends BaseObject implements Rule {

	private RuleTypedValue keyword;
	private int position;
	private boolean required;
	private Block minimum;
	private Block maximum;
	private RuleSet format;

	/**
	 * Start and end accept any VisitResult tree, whereas minimum and maximum must be Blocks, a
	 * subtype of VisitResult.
	 */
	private VisitResult start;
	private VisitResult end;

	public void accept(Visitor visitor) throws ModelException {
		visitor.visitRule(this);
	}

	public RuleSet getFormat() throws ModelException {
		return format;
	}

	public void setFormat(RuleSet value) throws ModelException {
		this.format = value;
	}

	public int getPosition() throws ModelException {
		return position;
	}

	public void setPosition(int value) throws ModelException {
		this.position = value;
	}

	public boolean isRequired() throws ModelException {
		return required;
	}

	public void setRequired(boolean value) throws ModelException {
		this.required = value;
	}

	public RuleTypedValue getKeyword() throws ModelException {
		return keyword;
	}

	public void setKeyword(RuleTypedValue keyword) throws ModelException {
		this.keyword = keyword;
	}

	public Block getMinimum() throws ModelException {
		return minimum;
	}

	public void setMinimum(Block minimum) throws ModelException {
		this.minimum = minimum;
	}

	public void setMinimumText(String text)
			throws ModelException, NameException {
		throw new RuntimeException("NIY");
	}

	public Block getMaximum() {
		return maximum;
	}

	public void setMaximum(Block maximum) throws ModelException {
		this.maximum = maximum;
	}

	public void setMaximumText(String text)
			throws ModelException, NameException {
		throw new RuntimeException("NIY");
	}

	public VisitResult getStart() {
		return start;
	}

	public void setStart(VisitResult start)
			throws ModelException {
		this.start = start;
	}

	public void setStartText(String text)
			throws ModelException, NameException {
		throw new RuntimeException("NIY");
	}

	public VisitResult getEnd() {
		return end;
	}

	public void setEnd(VisitResult end) throws ModelException {
		this.end = end;
	}

	public void setEndText(String text)
			throws ModelException, NameException {
		throw new RuntimeException("NIY");
	}

}
