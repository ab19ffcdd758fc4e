package COM.zenvenix.objects.rules;

/**
 * Entity of a rule: its guard (the keyword test), its first and second expressions (minimum and
 * maximum), its salience (position), its negated flag (required) and its needed and changed
 * conditions (start and end).
 */
public interface Rule extends Entity {
	RuleTypedValue getKeyword() throws ModelException;
	void setKeyword(RuleTypedValue keyword) throws ModelException;
	Block getMinimum() throws ModelException;
	void setMinimum(Block minimum) throws ModelException;
	void setMaximum(Block maximum) throws ModelException;
	void setPosition(int value) throws ModelException;
	void setRequired(boolean value) throws ModelException;
	void setStart(VisitResult start) throws ModelException;
	void setEnd(VisitResult end) throws ModelException;
}
