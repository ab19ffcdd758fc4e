/*
 * Parses the "exactly" quantifier (code 68) into a QuantifierNode. It reads a positive count, a
 * name, an optional range after token 213, an optional clause and a satisfies part.
 */
package COM.zenvenix.engines.rules.parser;

final class ExactlyKeyword extends OperatorSymbol {

  static void defineExactly() {
    new ExactlyKeyword("exactly", 68);
  }

  private ExactlyKeyword(String string, int code) {
    super(string, code);
  }

  ParseNode parseOperator(ExpressionParser parser,
                          LexicalToken startPosition)
    throws ParseException2 {
    int n = parser.parsePositiveInteger();
    NameReference name = parser.parseName();
    ParseNode range = parser.accept(213) ? parser.parseOperandLevel6() : null;
    ParseNode child = parser.parseOptionalClause();
    // The flag is true for every count except 1, so "exactly 1" is the only case that passes
    // false.
    ParseNode asserted = parser.expectSatisfies(n != 1);
    return new QuantifierNode(startPosition, parser.getCurrent(),
      getKind(), n, name, child, range, asserted);
  }

}
