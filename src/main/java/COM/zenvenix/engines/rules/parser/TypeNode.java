/*
 * Name token that parses itself in three roles: as the head of a declaration, as a name or
 * function call in an expression, and as a unit name after a value. Names go through a static
 * table shared by every TypeNode, and the first string seen for a name is the one reused.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.RuleSource;

import java.util.Hashtable;

/**
 * A name token; equal names share one interned string.
 */

final class TypeNode extends LexicalToken {
	private String name;
	private static final Hashtable internTable = new Hashtable();

	TypeNode(Tokenizer host, int tokenType, String stringValue) {
		super(host, tokenType);
		name = (String) internTable.get(stringValue);
		if (name == null) {
			internTable.put(stringValue, stringValue);
			name = stringValue;
		}
	}

	TypeNode(RuleSource source) {
		super(source);
		name = "builtin";
	}

	private NameReference makeNameRef() {
		return new NameReference(this, name);
	}

	/**
	 * After the name and the required token 70, a 63 leads to a pattern declaration, 60 or 61 give
	 * a single variable and 62 a plural one; any other token is an error.
	 */
	DeclarationNode parseDeclaration(RuleParser parser) throws ParseException2 {
		NameReference nameRef = makeNameRef();
		nameRef.checkName(parser);
		parser.advance();
		parser.expect(70);
		boolean is_plural;
		if (parser.accept(63)) {
			NameReference rangeTypeRef = parser.parseTypeName();
			ParseNode collection = (parser.accept(213)) ? parser.parseOperandLevel6() : null;
			ParseNode condition = parser.parseOptionalClause();
			return new PatternNode(this, parser.getCurrent(), nameRef, rangeTypeRef, condition, collection);
		} else if (parser.accept(60) || parser.accept(61))
			is_plural = false;
		else if (parser.accept(62))
			is_plural = true;
		else {
			throw parser.expectedError("a/an/some/any");
		}
		NameReference targetTypeRef = parser.parseTypeName();
		// Plural declarations take no parameter list, so parameters stays null for them.
		ListExpression parameters = (!is_plural) ? parser.parseWith() : null;
		ParseNode constraint = parser.parseOptionalClause();
		return new VariableDeclaration2(this, parser.getCurrent(), nameRef, targetTypeRef, is_plural, parameters,
				constraint);
	}

	ParseNode parsePrefix(ExpressionParser parser) throws ParseException2 {
		parser.advance();
		if (parser.accept(44))
			return parser.parseArgumentList(this, makeNameRef());
		else
			return makeNameRef();
	}

	ParseNode parseInfix(ExpressionParser parser, ParseNode leftOperand) throws ParseException2 {
		if (parser.getMinPrecedence() > 6)
			return null;
		// A name after an operand is read as a unit only when the operand is a range set or a
		// literal value, giving BinaryNode(value, name); otherwise it is left for an enclosing
		// parser.
		if (!leftOperand.isRangeSet() && !(leftOperand instanceof ValueNode))
			return null;
		parser.advance();
		return new BinaryNode(leftOperand.getStartToken(), parser.getCurrent(), leftOperand, makeNameRef());
	}

	ParseNode parsePostfix(ExpressionParser parser) throws ParseException2 {
		return parser.parseItem();
	}

	public String toString() {
		return name;
	}

	final String getName() {
		return name;
	}
}
