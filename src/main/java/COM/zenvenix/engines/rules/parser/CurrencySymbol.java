package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.objects.java.NdCurrency;
import COM.zenvenix.objects.java.NdMoneyAmount;

/**
 * Currency signs parsed as prefix symbols at precedence 250. Each sign carries a currency code,
 * which is resolved through the parser's currency manager each time an amount is built.
 */
final class CurrencySymbol
	extends ParserSymbol
{
///////////////////////////////////////////////////////////////////////////////
///	Data:
///////////////////////////////////////////////////////////////////////////////

	private String currencyCode;	// Currency code.

///////////////////////////////////////////////////////////////////////////////
///	Registration:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Define currency sign postfixes.
	/// </summary>
	static void registerCurrencies()
	{
		// The instances are not kept here, so any registration depends on what the PrefixSymbol
		// constructor does.
		new CurrencySymbol('$', "USD");
		new CurrencySymbol('\u00a3', "GBP");
		new CurrencySymbol('\u00a4', "???");
		new CurrencySymbol('\u00a5', "JPY");
		new CurrencySymbol('\u20ac', "EUR");
	}

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a new currency definition.
	/// </summary>
	/// <param name="currencySign">The currency sign to implement.</param>
	/// <param name="currencyCode">The currency code.</param>
	private CurrencySymbol(
		/* char */ final char currencySign,
		/* String */ final String currencyCode)
	{
		super(
			String.valueOf(currencySign),
			250);

		this.currencyCode = currencyCode;
	}

///////////////////////////////////////////////////////////////////////////////
///	Parsing:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Process a currency amount expression in prefix notation.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <returns>The currency amount expression node.</returns>
	/* ParseNode */ final ParseNode parseStart(
		/* ExpressionParser */ final ExpressionParser parser)
		throws /* ParseException */ ParseException2
	{
		// The start token is captured before advancing, so the node's span includes the sign.
		LexicalToken start = parser.getCurrent();
		parser.advance();	// Skip the currency sign.

		// Both checks give the same message. A sign followed by a non-literal fails here, and a
		// sign followed by a non-numeric literal fails at the next check.
		if (!(parser.getCurrent() instanceof LiteralNode))
			throw parser.newError(NdStrings.lookup("NumericValueIsExpected"));

		LiteralNode literal = (LiteralNode)parser.getCurrent();

		if (!(literal.getLiteral() instanceof Number))
			throw parser.newError(NdStrings.lookup("NumericValueIsExpected"));

		NdMoneyAmount amount = findCurrency(parser).newAmount(
			(Number)literal.getLiteral(),
			literal.getIndex());

		// Advance past the number first, so the node's end token is the one after the amount.
		parser.advance();

		return new ValueNode(start, parser.getCurrent(), amount);
	}

	/// <summary>
	/// Handle currency sign is used like a unary operator.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <returns>The currency amount expression node, if valid.</returns>
	/* ParseNode */ final ParseNode compileInfix(
		/* ExpressionParser */ final ExpressionParser parser)
		throws /* ParseException */ ParseException2
	{
		// No left operand is involved: a sign met in infix position is parsed exactly as a prefix
		// amount.
		return parseStart(parser);
	}

	/// <summary>
	/// Handle currency postfix sign.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <param name="operand">The number before the currency sign.</param>
	/// <returns>A money amount node, if valid.</returns>
	/* ParseNode */ final ParseNode parseInfix(
		/* ExpressionParser */ final ExpressionParser parser,
		/* ParseNode */ final ParseNode operand)
		throws /* ParseException */ ParseException2
	{
		// Postfix form such as "10$". Only a value node holding a Number qualifies. Otherwise the
		// method returns null without consuming the sign.
		if (operand instanceof ValueNode)
		{
			ValueNode valueNode = (ValueNode)operand;

			if (valueNode.getValue() instanceof Number)
			{
				NdMoneyAmount amount = findCurrency(parser).newAmount(
					(Number)valueNode.getValue(),
					valueNode.getIndex());

				// The sign is consumed only after the amount has been built successfully.
				parser.advance();

				return new ValueNode(
					operand.getStartToken(),
					parser.getCurrent(),
					amount);
			}
		}

		return null;
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Find the matching currency.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <returns>The currency that matches the currency code field.</returns>
	private NdCurrency findCurrency(
		/* ExpressionParser */ final ExpressionParser parser)
	{
		// The code is looked up on every use rather than resolved once at registration.
		return parser.getTokens().getCurrencyManager2().find(currencyCode);
	}
}

/* END OF FILE */
