package COM.zenvenix.engines.rules.parser;

/**
 * Reserves "package" and "import" as prefix symbols at precedences 140 and 141. Any use of either
 * in prefix position fails with an ObsoleteKeyword message naming it.
 */
final class ObsoleteKeyword
	extends ParserSymbol
{
///////////////////////////////////////////////////////////////////////////////
///	Registration:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Define obsolete keywords.
	/// </summary>
	static void registerObsolete()
	{
		new ObsoleteKeyword("package", 140);
		new ObsoleteKeyword("import", 141);
	}

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a new operator definition.
	/// </summary>
	/// <param name="name">The keyword for the symbol.</param>
	/// <param name="precedence">The operator parsing precedence.</param>
	private ObsoleteKeyword(
		/* String */ final String name,
		/* int */ final int precedence)
	{
		super(name, precedence);
	}

///////////////////////////////////////////////////////////////////////////////
///	Parsing:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Unrecognized usage of the resulting symbol.
	/// </summary>
	/// <param name="parser">The expression parser.</param>
	/// <returns>Never a parse result.</returns>
	final ParseNode parseStart(
		/* ExpressionParser */ final ExpressionParser parser)
		throws /* ParseException */ ParseException2
	{
		// This always throws, and no node is ever produced.
		throw parser.newError(NdStrings.formatOne("ObsoleteKeyword", getName()));
	}
}

/* END OF FILE */
