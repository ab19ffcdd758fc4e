package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.LocatedException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.RuleExpression;

/**
 * Binary node for compound assignment. It receives already evaluated operands and hands them, with
 * its operator code, to compoundAssign.
 */
final class BinaryOperation2
	extends BinaryOperation
{
///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a binary assignment operation node.
	/// </summary>
	BinaryOperation2(
		/* int */ final int operator,
		/* ParseNode */ final ParseNode left,
		/* ParseNode */ final ParseNode right)
	{
		super(operator, left, right);
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/* RuleExpression */ final RuleExpression evaluate(
		/* ExpressionCompiler */ final ExpressionCompiler context,
		/* RuleExpression */ final RuleExpression left,
		/* RuleExpression */ final RuleExpression right)
		throws /* LocatedException */ LocatedException
	{
		// The source location is this node's span, so errors point at the whole assignment.
		return context.compoundAssign(
			getSourceLocation(),
			getOperator(),
			left,
			right);
	}
}

/* END OF FILE */
