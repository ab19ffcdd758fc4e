/*
 * Integer codes for syntactic token categories, with a name for each code, a mapping from
 * subcategories to general categories, and classification of a token by its runtime class.
 * categorize dispatches on the token's class: literals by the type of their value, type nodes by
 * whether their name is a primitive type, and delegating nodes by their precedence value. Comments
 * and end of input get fixed codes. Several constants are aliases that share one value.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.java.NdCurrency;
import COM.zenvenix.objects.java.NdDate;
import COM.zenvenix.objects.java.NdTime;
import COM.zenvenix.objects.java.NdTimestamp;
import COM.zenvenix.util.NdBaseObject;

/**
 * Represents syntactic categories.
 */

public final class LexicalCategory extends NdBaseObject {

	/**
	 * General categories use 0 to 6, and baseCategory returns any of them unchanged.
	 */
	public static final int CATEGORY_LITERAL = 0;

	/**
	 * Shares the value 0 with CATEGORY_LITERAL, so categoryName and baseCategory treat the two
	 * exactly alike.
	 */
	public static final int CATEGORY_LITERAL_ALT = 0;

	public static final int CATEGORY_LITERAL_OTHER = 0;

	public static final int CATEGORY_OPERATOR = 1;

	public static final int CATEGORY_STATEMENT = 2;

	public static final int CATEGORY_SEPARATOR = 3;

	public static final int CATEGORY_TYPE = 4;

	public static final int CATEGORY_IDENTIFIER = 5;

	public static final int CATEGORY_COMMENT = 6;

	public static final int CATEGORY_COMMENT_ALT = 6;

	/**
	 * Literal subcategories use 7 to 14, and baseCategory maps each of them to CATEGORY_LITERAL.
	 */
	public static final int CATEGORY_LITERAL_BOOLEAN = 7;

	public static final int CATEGORY_LITERAL_BOOLEAN_ALT = 7;

	public static final int CATEGORY_LITERAL_BOOLEAN_OTHER = 7;

	public static final int CATEGORY_LITERAL_STRING = 8;

	public static final int CATEGORY_LITERAL_SPECIAL = 9;

	public static final int CATEGORY_LITERAL_NUMBER = 10;

	public static final int CATEGORY_LITERAL_DATE = 11;

	public static final int CATEGORY_LITERAL_TIME = 12;

	public static final int CATEGORY_LITERAL_CURRENCY = 13;

	public static final int CATEGORY_LITERAL_GENERIC = 14;

	public static final int CATEGORY_LITERAL_GENERIC_ALT = 14;

	/**
	 * Operator subcategories use 15 to 22 and map to CATEGORY_OPERATOR.
	 */
	public static final int CATEGORY_OPERATOR_ARITHMETIC = 15;

	public static final int CATEGORY_OPERATOR_ARITHMETIC_ALT = 15;

	public static final int CATEGORY_OPERATOR_CONDITIONAL = 16;

	public static final int CATEGORY_OPERATOR_LOGICAL = 17;

	public static final int CATEGORY_OPERATOR_QUALIFYING = 18;

	public static final int CATEGORY_OPERATOR_QUALIFYING_DOT = 19;

	public static final int CATEGORY_OPERATOR_IDENTIFYING = 20;

	public static final int CATEGORY_OPERATOR_QUANTIFYING = 21;

	public static final int CATEGORY_OPERATOR_GENERIC = 22;

	public static final int CATEGORY_OPERATOR_GENERIC_ALT = 22;

	/**
	 * Statement subcategories use 23 to 32 and map to CATEGORY_STATEMENT.
	 */
	public static final int CATEGORY_STATEMENT_INITIALIZER = 23;

	public static final int CATEGORY_STATEMENT_INITIALIZER_ALT = 23;

	public static final int CATEGORY_STATEMENT_CONSTRAINT = 24;

	public static final int CATEGORY_STATEMENT_FUNCTION = 25;

	public static final int CATEGORY_STATEMENT_EVENT = 26;

	public static final int CATEGORY_STATEMENT_EVENTSET = 27;

	public static final int CATEGORY_STATEMENT_RULE = 28;

	public static final int CATEGORY_STATEMENT_RULESET = 29;

	public static final int CATEGORY_STATEMENT_FUNCTIONAL = 30;

	public static final int CATEGORY_STATEMENT_DIRECTIVE = 31;

	public static final int CATEGORY_STATEMENT_GENERIC = 32;

	public static final int CATEGORY_STATEMENT_GENERIC_ALT = 32;

	/**
	 * Separator subcategories use 33 to 36 and map to CATEGORY_SEPARATOR. The three GENERIC
	 * separator names all share 36.
	 */
	public static final int CATEGORY_SEPARATOR_BRACE = 33;

	public static final int CATEGORY_SEPARATOR_BRACE_ALT = 33;

	public static final int CATEGORY_SEPARATOR_PARENTHESIS = 34;

	public static final int CATEGORY_SEPARATOR_BRACKET = 35;

	public static final int CATEGORY_SEPARATOR_GENERIC = 36;

	public static final int CATEGORY_SEPARATOR_GENERIC_ALT = 36;

	public static final int CATEGORY_SEPARATOR_GENERIC_ALT2 = 36;

	/**
	 * 37 lies outside every range, so baseCategory returns CATEGORY_UNKNOWN for it and
	 * categoryName gives unknown-category.
	 */
	public static final int CATEGORY_END = 37;

	/**
	 * Negative codes sit below every range that baseCategory tests.
	 */
	public static final int CATEGORY_UNKNOWN = -1;

	/**
	 * categorize gives this code to EndOfInputToken. categoryName calls it stop-token, while
	 * baseCategory maps it to CATEGORY_UNKNOWN.
	 */
	public static final int CATEGORY_STOP_TOKEN = -2;

	/**
	 * Provides category name.
	 * 
	 * @param category
	 *            - category ID
	 * @return category name.
	 */
	public static String categoryName(int category) {
		// Each distinct value has one case, and the alias constants share those values, so they
		// get the same names. Codes with no case, such as CATEGORY_UNKNOWN and CATEGORY_END, fall
		// through to unknown-category.
		switch (category) {
		case CATEGORY_LITERAL_BOOLEAN:
			return "literal.boolean";
		case CATEGORY_LITERAL_STRING:
			return "literal.string";
		case CATEGORY_LITERAL_SPECIAL:
			return "literal.special";
		case CATEGORY_LITERAL_NUMBER:
			return "literal.number";
		case CATEGORY_LITERAL_DATE:
			return "literal.date";
		case CATEGORY_LITERAL_TIME:
			return "literal.time";
		case CATEGORY_LITERAL_CURRENCY:
			return "literal.currency";
		case CATEGORY_LITERAL_GENERIC:
			return "literal.generic";
		case CATEGORY_OPERATOR_ARITHMETIC:
			return "operator.arithmetic";
		case CATEGORY_OPERATOR_CONDITIONAL:
			return "operator.conditional";
		case CATEGORY_OPERATOR_LOGICAL:
			return "operator.logical";
		case CATEGORY_OPERATOR_QUALIFYING:
			return "operator.qualifying";
		case CATEGORY_OPERATOR_QUALIFYING_DOT:
			return "operator.qualifying_dot";
		case CATEGORY_OPERATOR_IDENTIFYING:
			return "operator.identifying";
		case CATEGORY_OPERATOR_QUANTIFYING:
			return "operator.quantifying";
		case CATEGORY_OPERATOR_GENERIC:
			return "operator.generic";
		case CATEGORY_STATEMENT_INITIALIZER:
			return "statement.initializer";
		case CATEGORY_STATEMENT_CONSTRAINT:
			return "statement.constraint";
		case CATEGORY_STATEMENT_FUNCTION:
			return "statement.function";
		case CATEGORY_STATEMENT_EVENT:
			return "statement.event";
		case CATEGORY_STATEMENT_EVENTSET:
			return "statement.eventset";
		case CATEGORY_STATEMENT_RULE:
			return "statement.rule";
		case CATEGORY_STATEMENT_RULESET:
			return "statement.ruleset";
		case CATEGORY_STATEMENT_FUNCTIONAL:
			return "statement.functional";
		case CATEGORY_STATEMENT_DIRECTIVE:
			return "statement.directive";
		case CATEGORY_STATEMENT_GENERIC:
			return "statement.generic";
		case CATEGORY_SEPARATOR_BRACE:
			return "separator.brace";
		case CATEGORY_SEPARATOR_PARENTHESIS:
			return "separator.parenthesis";
		case CATEGORY_SEPARATOR_BRACKET:
			return "separator.bracket";
		case CATEGORY_SEPARATOR_GENERIC:
			return "separator.generic";
		case CATEGORY_TYPE:
			return "type";
		case CATEGORY_COMMENT:
			return "comment";
		case CATEGORY_IDENTIFIER:
			return "identifier";
		case CATEGORY_LITERAL:
			return "literal";
		case CATEGORY_OPERATOR:
			return "operator";
		case CATEGORY_STATEMENT:
			return "statement";
		case CATEGORY_SEPARATOR:
			return "separator";
		case CATEGORY_STOP_TOKEN:
			return "stop-token";
		}
		return "unknown-category";
	}

	/**
	 * Given a category, finds a base category.
	 * 
	 * @param category
	 *            - category ID
	 * @return a base category.
	 */
	public static int baseCategory(int category) {
		// general categories:
		if (category >= CATEGORY_LITERAL && category <= CATEGORY_COMMENT)
			return category;
		// subcategories:
		if (category >= CATEGORY_LITERAL_BOOLEAN
				&& category <= CATEGORY_LITERAL_GENERIC)
			return CATEGORY_LITERAL;
		// Only codes outside 0 to 14 get here, and the remaining ranges are tested from low to
		// high. For example, 16 falls in 15 to 22 and yields CATEGORY_OPERATOR, which is 1.
		if (category >= CATEGORY_OPERATOR_ARITHMETIC
				&& category <= CATEGORY_OPERATOR_GENERIC)
			return CATEGORY_OPERATOR;
		if (category >= CATEGORY_STATEMENT_INITIALIZER
				&& category <= CATEGORY_STATEMENT_GENERIC)
			return CATEGORY_STATEMENT;
		if (category >= CATEGORY_SEPARATOR_BRACE
				&& category <= CATEGORY_SEPARATOR_GENERIC)
			return CATEGORY_SEPARATOR;
		if (category >= CATEGORY_LITERAL_BOOLEAN
				&& category <= CATEGORY_LITERAL_GENERIC)
			return CATEGORY_LITERAL;
		// Negative codes and codes above 36 end here.
		return CATEGORY_UNKNOWN;
	}

	/**
	 * Maps the delegating token's precedence value to a category code; each listed value maps to
	 * exactly one code. For example, 40 gives CATEGORY_OPERATOR_QUALIFYING_DOT and 44 gives
	 * CATEGORY_SEPARATOR_PARENTHESIS. Unlisted values, including gaps inside listed runs such as
	 * 161, give CATEGORY_UNKNOWN, so a new precedence value must be added here to be classified.
	 */
	private static int classifyOperator(DelegatingNode delegatingToken) {
		switch (delegatingToken.getPrecedence()) {
		case 0:
		case 1:
		case 180:
		case 181:
		case 150:
		case 151:
		case 152:
		case 153:
			return CATEGORY_LITERAL_SPECIAL;
		case 160:
		case 162:
		case 163:
		case 164:
		case 165:
		case 166:
		case 167:
			return CATEGORY_OPERATOR_IDENTIFYING;
		case 10:
		case 11:
		case 12:
			return CATEGORY_OPERATOR_LOGICAL;
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 112:
		case 113:
		case 114:
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
			return CATEGORY_OPERATOR_CONDITIONAL;
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 220:
		case 221:
		case 222:
		case 223:
			return CATEGORY_OPERATOR_ARITHMETIC;
		case 40:
			return CATEGORY_OPERATOR_QUALIFYING_DOT;
		case 70:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 91:
		case 100:
		case 101:
		case 234:
		case 235:
			return CATEGORY_OPERATOR_QUALIFYING;
		case 41:
		case 42:
		case 43:
		case 48:
			return CATEGORY_SEPARATOR_GENERIC;
		case 44:
		case 45:
			return CATEGORY_SEPARATOR_PARENTHESIS;
		case 46:
		case 47:
			return CATEGORY_SEPARATOR_BRACE;
		case 49:
		case 50:
			return CATEGORY_SEPARATOR_BRACKET;
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
			return CATEGORY_OPERATOR_QUANTIFYING;
		case 110:
		case 111:
			return CATEGORY_STATEMENT_GENERIC;
		case 120:
		case 200:
		case 201:
		case 202:
		case 236:
		case 237:
		case 240:
			return CATEGORY_TYPE;
		case 121:
		case 122:
		case 123:
		case 124:
		case 125:
		case 126:
		case 127:
			return CATEGORY_STATEMENT_RULE;
		case 140:
		case 141:
			return CATEGORY_STATEMENT_DIRECTIVE;
		case 170:
		case 171:
		case 172:
		case 173:
		case 174:
		case 175:
			return CATEGORY_STATEMENT_EVENT;
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
			return CATEGORY_STATEMENT_RULESET;
		case 190:
		case 191:
		case 203:
		case 209:
		case 210:
		case 211:
		case 212:
		case 213:
		case 214:
		case 215:
		case 216:
		case 217:
		case 218:
		case 230:
		case 231:
		case 232:
		case 233:
			return CATEGORY_STATEMENT_FUNCTIONAL;
		case 250:
			return CATEGORY_LITERAL_CURRENCY;
		default:
			return CATEGORY_UNKNOWN;
		}
	}

	/**
	 * Tests the class of the literal value in order and returns the first match. NdTime and
	 * NdTimestamp both give CATEGORY_LITERAL_TIME, an NdValueException value counts as special,
	 * and only Long and Double count as numbers.
	 */
	private static int classifyConstant(LiteralNode constantToken) {
		Object literal = constantToken.getLiteral();
		if (literal instanceof Boolean)
			return CATEGORY_LITERAL_BOOLEAN;
		if (literal instanceof NdDate)
			return CATEGORY_LITERAL_DATE;
		if (literal instanceof NdTime)
			return CATEGORY_LITERAL_TIME;
		if (literal instanceof NdTimestamp)
			return CATEGORY_LITERAL_TIME;
		if (literal instanceof NdCurrency)
			return CATEGORY_LITERAL_CURRENCY;
		if (literal instanceof NdValueException)
			return CATEGORY_LITERAL_SPECIAL;
		if (literal instanceof Long)
			return CATEGORY_LITERAL_NUMBER;
		if (literal instanceof Double)
			return CATEGORY_LITERAL_NUMBER;
		// A null literal is categorized as a string, which also keeps the error message below from
		// calling getClass on null.
		if ((literal instanceof String) || literal == null)
			return CATEGORY_LITERAL_STRING;
		// Any other value class, an Integer for example, stops classification with an internal
		// error.
		throw NdBaseObject
				.internalError("unknown ConstantLexicalToken value: class ="
						+ literal.getClass().getName());
	}

	/**
	 * A name that the primitive-type lookup recognizes is a type; every other name is an
	 * identifier.
	 */
	private static int classifyIdentifier(TypeNode identifierToken) {
		if (NdAdvisorPrimitiveJavaTypeDescriptor
				.getAdvisorPrimitiveTypeDescriptor(identifierToken.getName()) != null)
			return CATEGORY_TYPE;
		return CATEGORY_IDENTIFIER;
	}

	/**
	 * Provides category for the specified lexical token.
	 * 
	 * @param token
	 *            to categorize
	 * @return category ID.
	 */
	public static int categorize(LexicalToken token) {
		// Classes are tested in this order and the first match wins. A token of any other class
		// raises an internal error.
		if (token instanceof LiteralNode)
			return classifyConstant((LiteralNode) token);
		if (token instanceof TypeNode)
			return classifyIdentifier((TypeNode) token);
		if (token instanceof DelegatingNode)
			return classifyOperator((DelegatingNode) token);
		if (token instanceof CommentToken)
			return CATEGORY_COMMENT;
		if (token instanceof EndOfInputToken)
			return CATEGORY_STOP_TOKEN;
		throw NdBaseObject.internalError("unknown NdLexicalToken : class ="
				+ token.getClass().getName());
	}

}
