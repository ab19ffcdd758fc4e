package COM.zenvenix.engines.rules.parser;

/**
 * The "array" keyword. Array types are encoded as plain names; for example, element type integer
 * yields the name "array_of_integer".
 */
final class ArrayType
	extends OperatorSymbol
{
	/// <summary>
	/// Define the array operator.
	/// </summary>
	static void registerArray()
	{
		new ArrayType("array", 236);
	}

	/// <summary>
	/// Construct a new operator definition for the array operator.
	/// </summary>
	/// <param name="name">The keyword for the operator.</param>
	/// <param name="precedence">The parsing precedence.</param>
	private ArrayType(
		/* String */ final String name,
		/* int */ final int precedence)
	{
		super(name, precedence);
	}

///////////////////////////////////////////////////////////////////////////////
///	Parsing:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Process array tokens.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <param name="start">The starting token.</param>
	ParseNode parseOperator(
		/* ExpressionParser */ final ExpressionParser parser,
		/* ScriptToken */ final LexicalToken start)
		throws /* ParseException */ ParseException2
	{
		// The keyword must be followed by token 80; anything else throws before the element type
		// is read.
		parser.expect(80);

		NameReference elementType = parser.parseTypeName();

		return new NameReference(
			start,
			parser.getCurrent(),
			getName() + "_of_" + elementType.getName());
	}

	/// <summary>
	/// Handle postfix operator from an array keyword.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <param name="operand">The name to be converted to a type name.</param>
	/// <returns>The reformatted type name, if properly formatted.</returns>
	ParseNode parseInfix(
		/* ExpressionParser */ final ExpressionParser parser,
		/* ParseNode */ final ParseNode operand)
		throws /* ParseException */ ParseException2
	{
		// The postfix form applies only after the name "fixed". Any other left operand returns
		// null and consumes nothing.
		if (operand instanceof NameReference
			&& ((NameReference)operand).getName().equals("fixed"))
		{
			// The precedence value doubles as the token kind of this keyword here.
			parser.expect(getPrecedence());	// Move past the operator term.
			parser.expect(80);
			String sizePrefix = "";

			// The size is optional. Size 10 with element integer gives
			// "fixed_array_of_10_integer"; with no size the name is "fixed_array_of_integer".
			if (parser.getCurrent() instanceof LiteralNode)
				sizePrefix = parser.parsePositiveInteger() + "_";

			NameReference elementType = parser.parseTypeName();

			return new NameReference(
				operand.getStartToken(),
				parser.getCurrent(),
				"fixed_" + getName() + "_of_" + sizePrefix + elementType.getName());
		}

		return null;
	}
}

/* END OF FILE */
