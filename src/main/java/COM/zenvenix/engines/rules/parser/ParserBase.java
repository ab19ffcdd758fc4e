package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 * Token-stream helpers shared by the parsers. Every nested ExpressionParser built here uses the
 * same ScriptParser, so whatever it consumes also moves this parser's position.
 */
abstract class ParserBase
	extends NdBaseObject
{
///////////////////////////////////////////////////////////////////////////////
///	Data:
///////////////////////////////////////////////////////////////////////////////

	private ScriptParser tokens;	// The token stream.

///////////////////////////////////////////////////////////////////////////////
///	Inspection:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Return the token stream.
	/// </summary>
	final ScriptParser getTokens()
	{
		return tokens;
	}

///////////////////////////////////////////////////////////////////////////////
///	Construction:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Construct a new parser base.
	/// </summary>
	/// <param name="tokens">The token stream.</param>
	ParserBase(
		ScriptParser tokens)
	{
		this.tokens = tokens;
	}

///////////////////////////////////////////////////////////////////////////////
///	Implementation:
///////////////////////////////////////////////////////////////////////////////

	/// <summary>
	/// Return the current token.
	/// </summary>
	/// <returns>The current token.</returns>
	final LexicalToken getCurrent()
	{
		return tokens.getCurrentToken();
	}

	/// <summary>
	/// Compile the item at the current position.
	/// </summary>
	/// <returns>The parse tree for the compiled item.</returns>
	abstract /* ParseNode */ ParseNode parseItem()
		throws /* ParseException */ ParseException2;

	/// <summary>
	/// Return the kind of the token after the current token.
	/// </summary>
	final int getCurrentLine()
	{
		return getCurrent().getNext().getKind();
	}

	/// <summary>
	/// Return the kind of the current token.
	/// </summary>
	/// <returns>The kind of the current token.</returns>
	final int getCurrentKind()
	{
		return getCurrent().getKind();
	}

	/// <summary>
	/// Advance to the next token.
	/// </summary>
	final void advance()
	{
		tokens.advanceToken();
	}

	/// <summary>
	/// Expect a particular kind of token.
	/// If the token is not the expected token then throw.
	/// Otherwise advance to the next token.
	/// </summary>
	/// <param name="kind">The kind of the expected token.</param>
	final void expect(
		/* int */ final int kind)
		throws /* ParseException */ ParseException2
	{
		// On mismatch the current token stays in place, so the error refers to the offending
		// token.
		if (getCurrentKind() != kind)
			throw expectedError(Token.tokenText(kind));

		advance();
	}

	/// <summary>
	/// Expect a particular kind of token.
	/// If the next token is the expected token then advance to the next token.
	/// </summary>
	/// <param name="kind">The kind of the expected token.</param>
	/// <returns>If the token type matches then return true.</returns>
	final /* bool */ boolean accept(
		/* int */ final int kind)
	{
		if (getCurrentKind() != kind)
			return false;

		advance();

		return true;
	}

	/// <summary>
	/// Accept one of two token kinds.
	/// If one of the possible token kinds is matched then advance to
	/// the next token.
	/// Otherwise throw an expected token error.
	/// </summary>
	/// <param name="kind0">The first possible kind of token.</param>
	/// <param name="kind1">The second possible kind of token.</param>
	/// <returns>The kind of token that was matched.</returns>
	final int expectEither(
		/* int */ final int kind0,
		/* int */ final int kind1)
		throws /* ParseException */ ParseException2
	{
		// kind0 is tried first, so if both kinds are equal the second test never matches.
		if (accept(kind0))
			return kind0;

		if (accept(kind1))
			return kind1;

		throw eitherExpectedError(
			Token.tokenText(kind0),
			Token.tokenText(kind1));
	}

	/// <summary>
	/// Test if the token before the current token is a right parenthesis.
	/// </summary>
	/// <returns>If so then true.</returns>
	final /* bool */ boolean isCloseParen()
	{
		// This looks one token back, at the token before the current one, not at the current
		// token.
		if (getCurrent().getPrev().getKind() != 47)
			return false;

		return true;
	}

	/// <summary>
	/// Test if the token before the current token is a separator.
	/// </summary>
	/// <returns>If so then true.</returns>
	final /* bool */ boolean isEndOfItem()
	{
		return Token.isSeparator(getCurrent().getPrev().getKind());
	}

	/// <summary>
	/// Test if the current token is on a different line than the token before it.
	/// </summary>
	/// <returns>If so then true.</returns>
	final /* bool */ boolean isOnNewLine()
	{
		// Only line numbers are compared; the columns do not matter.
		if (getCurrent().getPrev().getLine() == getCurrent().getLine())
			return false;

		return true;
	}

	/// <summary>
	/// Verify that the current token is an identifier.
	/// </summary>
	/// <returns>The identifier token.</returns>
	final TypeNode expectIdentifier()
		throws /* ParseException */ ParseException2
	{
		// This does not advance; parseName consumes the identifier.
		if (!(getCurrent() instanceof TypeNode))
			throw newError(NdStrings.lookup("IdentifierIsExpected"));

		return (TypeNode)getCurrent();
	}

	/// <summary>
	/// Process a simple name.
	/// </summary>
	/// <returns>The corresponding name tree node.</returns>
	final NameReference parseName()
		throws /* ParseException */ ParseException2
	{
		TypeNode identifier = expectIdentifier();

		advance();

		return new NameReference(
			identifier,
			identifier.getName());
	}

	/// <summary>
	/// Process a simple name and check if its name appears valid.
	/// </summary>
	/// <returns>The corresponding name tree node.</returns>
	final NameReference parseCheckedName()
		throws /* ParseException */ ParseException2
	{
		NameReference name = parseName();

		name.checkName(this);

		return name;
	}

	/// <summary>
	/// Process a positive integer token.
	/// </summary>
	/// <returns>The corresponding integer value.</returns>
	final /* int */ int parsePositiveInteger()
		throws /* ParseException */ ParseException2
	{
		/* int */ int value = -1;

		// A Long literal is narrowed with intValue, so a value beyond int range wraps. A wrapped
		// negative then fails the check. Any non-Long literal leaves -1 and fails too.
		if (getCurrent() instanceof LiteralNode)
		{
			Object literal = ((LiteralNode)getCurrent()).getLiteral();

			if (literal instanceof Long)
				value = ((Long)literal).intValue();
		}

		else
			value = Token.numberWordToIndex(getCurrentKind());

		// Zero is accepted; only negative values are rejected.
		if (value < 0)
			throw newError(NdStrings.lookup("PositiveIntegerValueIsExpected"));

		advance();

		return value;
	}

	/// <summary>
	/// Conditionally skip a separator.
	/// </summary>
	/// <param name="node">The parse node to update its ending token.</param>
	final void skipIfMatches(
		/* ParseNode */ final ParseNode node)
	{
		// After a separator is skipped, the node's end moves to the token that follows the
		// separator.
		if (Token.isSeparator(getCurrentKind()))
		{
			advance();

			if (node != null)
				node.setEndToken(getCurrent());
		}
	}

	/// <summary>
	/// Check end of item.
	/// </summary>
	/// <param name="node">The parse node to update its ending token.</param>
	/// <returns>If a separator was skipped then true.</returns>
	final /* bool */ boolean expectItemEnd(
		/* ParseNode */ final ParseNode node)
		throws /* ParseException */ ParseException2
	{
		if (Token.isSeparator(getCurrentKind()))
		{
			advance();

			if (node != null)
				node.setEndToken(getCurrent());
		}

		else
		{
			// A missing separator is tolerated when the item ended with token 47 or a separator.
			// Otherwise a line break before a non-closer only reports PunctuationExpected and
			// parsing goes on. The same token on the same line, or a closer, throws.
			if (!isCloseParen() && !isEndOfItem())
			{
				if (!isOnNewLine() || Token.isCloser(getCurrentKind()))
					throw syntaxError();

				reportError(newError(NdStrings.lookup("PunctuationExpected")));
			}

			// Returning false makes parseList move straight on to the next item without testing
			// for the closing token again.
			return false;
		}

		return true;
	}

	/// <summary>
	/// Check end of an item outside any list.
	/// </summary>
	/// <param name="node">The parse node to update its ending token.</param>
	final void addNode(
		/* ParseNode */ final ParseNode node)
		throws /* ParseException */ ParseException2
	{
		// The end of the input ends the last item, as a list's closer ends its last one.
		if (!(getCurrent() instanceof EndOfInputToken))
			expectItemEnd(node);
	}

	/// <summary>
	/// Check that a parsed body is a block.
	/// </summary>
	/// <param name="node">The parsed body.</param>
	final void validateBlock(
		/* ParseNode */ final ParseNode node)
		throws /* ParseException */ ParseException2
	{
		// Only a list in braces passes; the error stands at the token after the body.
		if (!(node instanceof ListExpression))
			throw expectedError(Token.tokenText(46));
	}

	/// <summary>
	/// Skip to the next item.
	/// </summary>
	/// <returns>If another item follows then true.</returns>
	final boolean skipToNextItem()
	{
		/* int */ int brackets = 0;
		/* int */ int braces = 0;
		/* int */ int parens = 1;	// Already inside the list's opening token.
		/* int */ int kind;

		// Error recovery. Tokens are consumed until a token 41 or 48 is reached with brackets and
		// braces at zero and only the list's own paren open. A bracket or brace closer with no
		// opener among the skipped tokens closes one opened before the error and is passed over.
		do
		{
			if (getCurrent() instanceof EndOfInputToken)
				return false;

			kind = getCurrentKind();
			advance();

			if (kind == 44 && brackets >= 0)
				++brackets;

			else if (kind == 45 && brackets > 0)
				--brackets;

			else if (kind == 49 && braces >= 0)
				++braces;

			else if (kind == 50 && braces > 0)
				--braces;

			else if (kind == 46 && parens >= 0)
				++parens;

			else if (kind == 47)
				--parens;

			// A count of zero means the list's own closer was just consumed.
			if (parens == 0)
				return false;	// Left the enclosing list.
		}
		while (kind != 41 && kind != 48 || brackets != 0 || braces != 0 || parens != 1);

		// A separator followed directly by the closing token ends the list, so a trailing
		// separator is allowed.
		if (accept(47))
			return false;

		return true;
	}

	/// <summary>
	/// Skip to the next item outside any list.
	/// </summary>
	/// <returns>If input remains then true.</returns>
	final boolean hasMoreInput()
	{
		/* int */ int braces = 0;
		/* int */ int kind;

		// Error recovery at the top level, where no list is open. Tokens are consumed until a
		// token 41 or 48 outside the braces opened among them, or until a token 47 that closes
		// none of them (a stray one), or closes the last of them at the end of its line: an item
		// may end with its block, and the next one start on a new line.
		do
		{
			if (getCurrent() instanceof EndOfInputToken)
				return false;

			kind = getCurrentKind();
			advance();

			if (kind == 46)
				++braces;

			else if (kind == 47 && --braces <= 0 && (braces < 0 || isOnNewLine()))
				break;
		}
		while (kind != 41 && kind != 48 || braces > 0);

		return !(getCurrent() instanceof EndOfInputToken);
	}

	/// <summary>
	/// Parse an item list from comma-separated items.
	/// </summary>
	/// <returns>A list expression node.</returns>
	final ListExpression parseList()
		throws /* ParseException */ ParseException2
	{
		Vector /* ParseNode */ items = new Vector /* ParseNode */ ();
		LexicalToken start = getCurrent();
		// The list must open with token 46. An immediate token 47 yields an empty list.
		expect(46);

		if (!accept(47))
			for (;;)
			{
				/* ParseNode */ ParseNode item = null;

				try
				{
					item = parseItem();

					// A null item is dropped, so the result holds only parsed nodes.
					if (item != null)
						items.addElement(item);

					// A closing token right after an item ends the list with no separator needed.
					if (accept(47))
						break;

					if (!expectItemEnd(item))
						continue;

					// A separator followed by the closer is accepted as a trailing separator.
					if (accept(47))
						break;
				}

				catch (/* ParseException */ ParseException2 error)
				{
					// Report error and recover by skipping to the next item.

					reportError(error);

					// The failed item is dropped. Parsing resumes after the next separator, or
					// stops when the list closed or the input ended.
					if (!skipToNextItem())
						break;
				}
			}

		// The end token is whatever follows the closer, or wherever recovery stopped.
		return new ListExpression(start, getCurrent(), items);
	}

	/// <summary>
	/// Parse a list or an item.
	/// </summary>
	/// <returns>A list or an item.</returns>
	final ParseNode parseListOrItem()
		throws /* ParseException */ ParseException2
	{
		// Always a fresh level-2 ExpressionParser on the same stream, whatever the level of this
		// parser.
		ExpressionParser parser = new ExpressionParser(tokens, 2);

		return getCurrentKind() == 46
			? (ParseNode)parser.parseList()
			: (ParseNode)parser.parseItem();
	}

	/// <summary>
	/// Parse a list.
	/// </summary>
	/// <returns>A list.</returns>
	final ListExpression parseListOnly()
		throws /* ParseException */ ParseException2
	{
		return new ExpressionParser(tokens, 2).parseList();
	}

	/// <summary>
	/// Check that the current token is not an and or or operator.
	/// </summary>
	final void checkAndOrWhole()
		throws /* ParseException */ ParseException2
	{
		if (getCurrentKind() == 10 || getCurrentKind() == 11)
			throw newError(NdStrings.lookup("CanUseAndOrOperatorsOnlyIfWhole"));
	}

	/// <summary>
	/// Parse a constraint operand expression.
	/// </summary>
	/// <returns>Returns the compiled expression.</returns>
	/// <remarks>Parse an operand. Error if AND or OR operators used.</remarks>
	final ParseNode parseAndOrOperand()
		throws /* ParseException */ ParseException2
	{
		ParseNode operand = new ExpressionParser(tokens, 2)
			.parseItem();
		// The check runs after the operand, so an and/or left unconsumed by the level-2 parse is
		// reported as an error.
		checkAndOrWhole();

		return operand;
	}

	/// <summary>
	/// Parse a level 1 operand expression.
	/// </summary>
	/// <returns>Returns the compiled expression.</returns>
	final ParseNode parseOperandLevel1()
		throws /* ParseException */ ParseException2
	{
		return new ExpressionParser(tokens, 1)
			.parseItem();
	}

	/// <summary>
	/// Parse a level 6 operand expression.
	/// </summary>
	/// <returns>Returns the compiled expression.</returns>
	ParseNode parseOperandLevel6()
		throws /* ParseException */ ParseException2
	{
		return new ExpressionParser(tokens, 6)
			.parseItem();
	}

	/// <summary>
	/// Parse a level 4 operand expression.
	/// </summary>
	/// <returns>Returns the compiled expression.</returns>
	ParseNode parseOperandLevel4()
		throws /* ParseException */ ParseException2
	{
		return new ExpressionParser(tokens, 4)
			.parseItem();
	}

	/// <summary>
	/// Expect one of two keywords, then parse a type name.
	/// </summary>
	/// <returns>The parsed type.</returns>
	final NameReference parseIndexedName()
		throws /* ParseException */ ParseException2
	{
		// Which of the two keywords matched is discarded; both lead to a type name.
		expectEither(60, 61);

		return parseTypeName();
	}

	/// <summary>
	/// Parse a type name.
	/// </summary>
	/// <returns>The parsed type.</returns>
	final NameReference parseTypeName()
		throws /* ParseException */ ParseException2
	{
		// These three kinds parse their own name through the current token, using a level-6
		// parser.
		if (getCurrentKind() == 236
			|| getCurrentKind() == 237
			|| getCurrentKind() == 238)
		{
			return (NameReference)getCurrent().parsePrefix(new ExpressionParser(tokens, 6));
		}

		NameReference name = parseCheckedName();

		// The name "fixed" followed by kind 236 is rewritten by that token into one combined type
		// name.
		if (name.getName().equals("fixed") && getCurrentKind() == 236)
			return (NameReference)getCurrent().parseInfix(new ExpressionParser(tokens, 6), name);

		return name;
	}

	/// <summary>
	/// Parse an optional clause introduced by two keywords.
	/// </summary>
	/// <returns>The clause expression, or null.</returns>
	final ParseNode parseOptionalClause()
		throws /* ParseException */ ParseException2
	{
		/* ParseNode */ ParseNode clause = null;

		// Once token 83 is accepted, token 85 is mandatory, and its absence throws.
		if (accept(83))
		{
			expect(85);

			clause = parseAndOrOperand();
		}

		return clause;
	}

	/// <summary>
	/// Process optional item after key token.
	/// </summary>
	/// <returns>The item, if the key token matched.</returns>
	final ParseNode parseOptionalItem()
		throws /* ParseException */ ParseException2
	{
		if (accept(82))
			return parseListOrItem();

		return null;
	}

	/// <summary>
	/// Create a parse error.
	/// </summary>
	final ParseException2 newError(
		/* String */ final String text)
	{
		return new ParseException2(text);
	}

	/// <summary>
	/// Create a syntax error.
	/// </summary>
	final ParseException2 syntaxError()
	{
		return newError(NdStrings.lookup("SyntaxError"));
	}

	/// <summary>
	/// Create an expected error.
	/// </summary>
	final ParseException2 expectedError(
		/* String */ final String expected)
	{
		return newError(NdStrings.formatOne("IsExpected", expected));
	}

	/// <summary>
	/// Create an error of expecting one of two items.
	/// </summary>
	final ParseException2 eitherExpectedError(
		/* String */ final String item1,
		/* String */ final String item2)
	{
		return newError(NdStrings.formatTwo("OrIsExpected", item1, item2));
	}

	/// <summary>
	/// Create an error of nyi language feature.
	/// </summary>
	final ParseException2 notImplementedError()
	{
		return newError(NdStrings.lookup("NIYSyntax"));
	}

	/// <summary>
	/// Report an error.
	/// </summary>
	final void reportError(
		/* ParseException */ final ParseException2 error)
	{
		// A reported error does not stop parsing, whereas a thrown one unwinds to the nearest
		// parseList recovery.
		tokens.reportParseError(error);
	}

	/// <summary>
	/// Report an error.
	/// </summary>
	final void reportErrorAt(
		/* FrameContext */ final FrameContext span,
		/* String */ final String errorMessage)
	{
		tokens.reportErrorAt(span, errorMessage);
	}
}

/* END OF FILE */
