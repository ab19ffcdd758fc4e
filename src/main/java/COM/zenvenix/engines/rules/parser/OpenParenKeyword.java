/*
 * Parses a parenthesised expression: the inner expression at level 1, then the closing token 45.
 * It returns the inner node itself, not a wrapper.
 */
package COM.zenvenix.engines.rules.parser;

final class OpenParenKeyword extends OperatorSymbol {

  static void defineOpenParen() {
    new OpenParenKeyword("(", 44);
  }

  private OpenParenKeyword(String string, int code) {
    super(string, code);
  }

  ParseNode parseOperator(ExpressionParser parser,
                          LexicalToken startPosition)
    throws ParseException2 {
    ParseNode inner = parser.parseOperandLevel1();
    parser.expect(45);
    // Widening the inner node's range makes its source span cover both parentheses.
    inner.setRange(startPosition, parser.getCurrent());
    return inner;
  }

}
