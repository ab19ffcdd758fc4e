/*
 * Builds a binary node that compiles to a compound assignment. evaluateBinary receives the already
 * compiled left and right statements and hands them, with the source location and the stored
 * operator kind, to the compiler's compoundAssign, so the compiler decides what the operator does.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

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
		// The base class keeps the operator kind, and evaluateBinary reads it back through
		// getOperator.
		super(operator, left, right);
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/* Statement */ final Statement evaluateBinary(
		/* ExpressionCompiler */ final ExpressionCompiler context,
		/* Statement */ final Statement left,
		/* Statement */ final Statement right)
		throws /* NdModelException */ NdModelException
	{
		return context.compoundAssign(
			getSourceLocation(),
			getOperator(),
			left,
			right);
	}
}

/* END OF FILE */
