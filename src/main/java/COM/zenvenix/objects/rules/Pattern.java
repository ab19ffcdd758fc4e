package COM.zenvenix.objects.rules;

/**
 * Entity holding the test that objects of its type must pass.
 */
public interface Pattern extends Entity {
	RuleTypedValue getExpression() throws ModelException;
	void setExpression(RuleTypedValue expression) throws ModelException;
}
