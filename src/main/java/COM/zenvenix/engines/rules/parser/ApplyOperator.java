package COM.zenvenix.engines.rules.parser;

/**
 * "apply" and "execute" share this parsing logic and differ only in their registered precedence.
 */
final class ApplyOperator
	extends OperatorSymbol
{
	/// <summary>
	/// Define the apply operator.
	/// </summary>
	static void registerApply()
	{
		new ApplyOperator("apply", 190);
		new ApplyOperator("execute", 191);
	}

	/// <summary>
	/// Construct a new operator definition for apply and execute operators.
	/// </summary>
	/// <param name="name">The keyword for the operator.</param>
	/// <param name="precedence">The parsing precedence.</param>
	private ApplyOperator(
		/* String */ final String name,
		/* int */ final int precedence)
	{
		super(name, precedence);
	}

///////////////////////////////////////////////////////////////////////////////
///	Parsing:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Translate keyword to a specific infix function call node.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <param name="start">The starting token of the expression.</param>
	/// <returns>The function call node.</returns>
	final ParseNode parseOperator(
		/* ExpressionParser */ final ExpressionParser parser,
		/* ScriptToken */ final LexicalToken start)
		throws /* ParseException */ ParseException2
	{
		NameReference name = parser.parseName();
		ParseNode result;

		// If token 44 follows the name, parseArgumentList builds the call. Otherwise the arguments
		// are an optional list introduced by token 81.
		if (parser.accept(44))
			result = parser.parseArgumentList(start, name);

		else
		{
			ListExpression arguments = parser.accept(81)
				? new AssignmentParser(parser.getTokens()).parseList()
				: null;

			// A null argument list marks a call written with no arguments at all, as distinct from
			// an empty list.
			result = new FunctionCall(
				start,
				parser.getCurrent(),
				name,
				arguments);
		}

		return result;
	}
}

/* END OF FILE */
