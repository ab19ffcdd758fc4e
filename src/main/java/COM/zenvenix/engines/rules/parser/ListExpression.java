package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

/**
 * Parse node for a brace list. Formatting and evaluation both dereference every element, so the
 * vector must not hold nulls.
 */
final class ListExpression
	extends ParseNode
{
///////////////////////////////////////////////////////////////////////////////
///	Data:
///////////////////////////////////////////////////////////////////////////////

	private Vector elements;	// The elements of the list.

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a list expression node.
	/// </summary>
	ListExpression(
		LexicalToken start,
		LexicalToken end,
		Vector elements)
	{
		super(start, end);

		this.elements = elements;
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Return the list of elements.
	/// </summary>
	Vector getElements()
	{
		return elements;
	}

	/// <summary>
	/// Translate this expression to rule source.
	/// </summary>
	/// <returns>The formatted node.</returns>
	/* String */ String toSourceString()
	{
		// An empty list formats as "{  }" with two spaces; elements a and b give "{ a, b }".
		String text = "{ ";

		for (int i = 0; i < elements.size(); ++i)
		{
			if (i > 0)
				text += ", ";

			text += ((ParseNode)elements.elementAt(i)).toSourceString();
		}

		return text+" }";
	}

	/// <summary>
	/// Evaluate this node as an expression.
	/// </summary>
	/// <param name="context">The compilation context.</param>
	/// <returns>The rule expression object.</returns>
	/* Statement */ Statement evaluate(
		/* ExpressionCompiler */ final ExpressionCompiler context)
		throws /* NdModelException */ NdModelException
	{
		Statement[] items = new Statement[elements.size()];
		// All elements compile in one block scope derived from the caller's context. The resulting
		// call node itself is built in the outer context.
		ExpressionCompiler blockContext = context.withBlockScope();

		for (int i = 0; i < elements.size(); ++i)
			items[i] = ((ParseNode)elements.elementAt(i)).evaluate(blockContext);

		return context.namedCall(
			getSourceLocation(),
			items,
			null);
	}
}

/* END OF FILE */
