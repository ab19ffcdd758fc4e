/*
 * Parses "return" (code 210) into a ReturnExpression. It reads an argument at precedence 2, then
 * calls skipIfMatches with no preceding node.
 */
package COM.zenvenix.engines.rules.parser;

final class ReturnKeyword extends OperatorSymbol {

  static void defineReturn() {
    new ReturnKeyword("return", 210);
  }

  private ReturnKeyword(String string, int code) {
    super(string, code);
  }

  ParseNode parseOperator(ExpressionParser parser,
                          LexicalToken startPosition)
    throws ParseException2 {
    ParseNode argument = parser.parseWithPrecedence(2);
    parser.skipIfMatches(null);
    return new ReturnExpression(startPosition, parser.getCurrent(), argument);
  }

}
