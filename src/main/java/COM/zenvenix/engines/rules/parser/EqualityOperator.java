package COM.zenvenix.engines.rules.parser;

/**
 * "=" and "<>" share this class and are registered with precedences 20 and 21.
 */
final class EqualityOperator
	extends BinaryOperatorRule
{
///////////////////////////////////////////////////////////////////////////////
///	Registration:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Define equality symbols.
	/// </summary>
	static void registerEquality()
	{
		new EqualityOperator("=", 20);
		new EqualityOperator("<>", 21);
	}

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct an equality operator.
	/// </summary>
	/// <param name="name">The key token to match.</param>
	/// <param name="precedence">The operator parsing precedence.</param>
	private EqualityOperator(
		/* String */ final String name,
		/* int */ final int precedence)
	{
		super(
			name,
			precedence,
			2);
	}

///////////////////////////////////////////////////////////////////////////////
///	Parsing:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Create the equality expression node.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <param name="left">The left operand to be evaluated.</param>
	/// <param name="right">The right operand to be evaluated.</param>
	/// <returns>The binary expression.</returns>
	final ParseNode applyBinary(
		/* ExpressionParser */ final ExpressionParser parser,
		/* ParseNode */ final ParseNode left,
		/* ParseNode */ final ParseNode right)
	{
		// Nothing but the kind is passed to tell the two operators apart, so changing
		// 20 or 21 changes which comparison the node represents.
		return new BinaryExpression(
			getKind(),
			left,
			right);
	}
}

/* END OF FILE */
