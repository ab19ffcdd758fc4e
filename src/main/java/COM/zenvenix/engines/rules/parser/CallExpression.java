/*
 * Represents a bracketed index expression: a target and a vector of index arguments, any of which
 * may be null. toSourceString rebuilds the bracket text. evaluate compiles the target and each
 * index, then asks the compiler for an indexed access.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

final class CallExpression
	extends ParseNode
{
///////////////////////////////////////////////////////////////////////////////
///	Data:
///////////////////////////////////////////////////////////////////////////////

	private ParseNode target;	// Operand expression.
	/**
	 * Each element is a ParseNode or null, and a null element keeps its position as an omitted
	 * index.
	 */
	private Vector arguments;	// Index expression(s).

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	CallExpression(
		LexicalToken start,
		LexicalToken end,
		ParseNode target,
		Vector arguments)
	{
		super(start, end);

		this.target = target;
		this.arguments = arguments;
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/* String */ String toSourceString()
	{
		String text = target.toSourceString() + "[";

		for (int i = 0; i < arguments.size(); ++i)
		{
			if (i > 0)
				text += ", ";

			ParseNode argument = (ParseNode)arguments.elementAt(i);
			// An omitted index prints as nothing, so target t with arguments {a, null, b} gives
			// "t[a, , b]".
			text += argument == null ? "" : argument.toSourceString();
		}

		return text+"]";
	}

	/* Statement */ Statement evaluate(
		/* ExpressionCompiler */ final ExpressionCompiler context)
		throws /* NdModelException */ NdModelException
	{
		// The target and every index compile in this one derived context, while the indexed call
		// itself goes to the outer context.
		ExpressionCompiler operandContext = context.asExpression(false);
		Statement operand = target.evaluate(operandContext);
		Statement[] indexes = new Statement[arguments.size()];

		for (int i = 0; i < arguments.size(); ++i)
		{
			ParseNode argument = (ParseNode)arguments.elementAt(i);
			// A null entry stays null, so the array's positions line up with the source.
			indexes[i] = argument == null ? null : argument.evaluate(operandContext);
		}

		return context.indexed(getSourceLocation(), operand, indexes);
	}
}

/* END OF FILE */
