package COM.zenvenix.engines.rules.parser;

// logical operators
final class LogicalOperator extends BinaryOperatorRule {
    static void registerOperators() {
        new LogicalOperator("and", 10);
        new LogicalOperator("or", 11);
    }

    private LogicalOperator(String name, int prec) {
        super(name, prec, 1);
    }

    /**
     * Builds a MultiplicativeOperation whose operator is this operator's kind (10 for and,
     * 11 for or).
     */
    final ParseNode applyBinary(ExpressionParser px,
                                ParseNode left,
                                ParseNode right) {
        // emit a warning if and/or are mixed without grouping
         ParseNode expr = new MultiplicativeOperation(
                getKind(), left, right);
         // Warns only when the left side has no range set and uses the other logical operator.
         if (!left.isRangeSet() && left instanceof MultiplicativeOperation
                && ((MultiplicativeOperation)left).getOperator() != getKind())
             px.reportErrorAt(expr.getSourceLocation(), NdStrings.lookup("AndOrAmbiguity"));

         return expr;
    }
}
