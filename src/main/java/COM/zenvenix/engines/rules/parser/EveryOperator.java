package COM.zenvenix.engines.rules.parser;

/**
 * The "every" quantifier keyword, registered at precedence 65.
 */
final class EveryOperator
	extends OperatorSymbol
{
///////////////////////////////////////////////////////////////////////////////
///	Registration:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Define the 'every' operator.
	/// </summary>
	static void registerEvery()
	{
		new EveryOperator("every", 65);
	}

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a new operator definition for every quantifer.
	/// </summary>
	/// <param name="name">The keyword for the operator.</param>
	/// <param name="precedence">The parsing precedence.</param>
	private EveryOperator(
		/* String */ final String name,
		/* int */ final int precedence)
	{
		super(name, precedence);
	}

///////////////////////////////////////////////////////////////////////////////
///	Parsing:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Process an every quantifier.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <param name="start">The starting token.</param>
	/// <returns>A quantifier expression node.</returns>
	/* ParseNode */ ParseNode parseOperator(
		/* ExpressionParser */ final ExpressionParser parser,
		/* ScriptToken */ final LexicalToken start)
		throws /* ParseException */ ParseException2
	{
		// The clause order is fixed: type name, then a range only if token 213 follows, then the
		// optional clause, then the satisfies part. Reordering these calls changes the accepted
		// syntax.
		NameReference typeName = parser.parseTypeName();

		ParseNode range = parser.accept(213)
			? parser.parseOperandLevel6()
			: null;

		ParseNode index = parser.parseOptionalClause();
		ParseNode condition = parser.expectSatisfies(false);

		// The end token is read only after every clause has been consumed, so the node spans the
		// whole quantifier.
		return new QuantifierNode(
			start,
			parser.getCurrent(),
			getPrecedence(),
			0,
			typeName,
			index,
			range,
			condition);
	}
}

/* END OF FILE */
