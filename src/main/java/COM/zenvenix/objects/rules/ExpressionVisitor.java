package COM.zenvenix.objects.rules;

/**
 * One callback per kind of expression tree node. Each node's accept passes itself to its own
 * method, e.g. ValueExpression calls visitGroup and TestExpression calls visitExpression.
 */
public interface ExpressionVisitor {
	void visitNode(VisitResult node) throws ModelException;

	void visitSequence(EntityReference reference) throws ModelException;

	void visitGroup(ValueHolder group) throws ModelException;

	void visitExpression(RuleTypedValue expression) throws ModelException;

	void visitBlock(Block block) throws ModelException;
}
