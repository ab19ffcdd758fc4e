/*
 * Creates the four ordering operators <, <=, > and >= with codes 23, 22, 25 and 24. Each one
 * builds a SimpleBinaryExpression, so it compiles to a relational operation.
 */
package COM.zenvenix.engines.rules.parser;

final class ComparisonKeyword extends BinaryOperatorRule {

  static void defineComparisons() {
    // The new instances are not stored here, so any effect of creating them comes from the
    // superclass constructor.
    new ComparisonKeyword("<", 23);
    new ComparisonKeyword("<=", 22);
    new ComparisonKeyword(">", 25);
    new ComparisonKeyword(">=", 24);
  }

  private ComparisonKeyword(String string, int code) {
    super(string, code, 3);
  }

  final ParseNode applyBinary(ExpressionParser parser, ParseNode lhs,
                              ParseNode rhs) {
    return new SimpleBinaryExpression(getKind(), lhs, rhs);
  }

}
