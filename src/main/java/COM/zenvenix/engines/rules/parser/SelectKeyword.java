/*
 * Parses a select expression into a SelectNode. It reads an index at level 4, zero or more cases
 * that each start with token 217, and an optional default after token 218.
 */
package COM.zenvenix.engines.rules.parser;

import java.util.Vector;

final class SelectKeyword extends OperatorSymbol {

  static void defineSelect() {
    new SelectKeyword("select", 216);
  }

  private SelectKeyword(String string, int code) {
    super(string, code);
  }

  /**
   * Parses one case: token 217, a subject at level 4, token 42, then a list or a single result.
   */
  private ParseNode parseCase(ExpressionParser parser)
    throws ParseException2 {
    LexicalToken startPosition = parser.getCurrent();
    parser.expect(217);
    ParseNode subject = parser.parseOperandLevel4();
    parser.expect(42);
    ParseNode result = parser.parseListOrItem();
    parser.skipIfMatches(result);
    return new CaseNode(startPosition, parser.getCurrent(), subject, result);
  }

  final ParseNode parseOperator(ExpressionParser parser,
                                LexicalToken startPosition)
    throws ParseException2 {
    ParseNode index = parser.parseOperandLevel4();
    Vector cases = new Vector();
    // Case parsing stops at the first token that is not 217. A select with no cases is therefore
    // accepted, and the cases keep their source order.
    while (parser.getCurrentKind() == 217)
      cases.addElement(parseCase(parser));
    ParseNode defaultExpression = null;
    // Without token 218 the default stays null.
    if (parser.accept(218)) {
      parser.expect(42);
      defaultExpression = parser.parseListOrItem();
    }
    return new SelectNode(startPosition, parser.getCurrent(), index, cases,
      defaultExpression);
  }

}
