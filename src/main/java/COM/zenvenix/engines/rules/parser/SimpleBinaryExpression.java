/*
 * Compiles a binary node, such as the comparisons that ComparisonKeyword builds, to a relational
 * operation. The stored operator code and the compiled operands are passed through unchanged,
 * whether or not the context is a statement.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class SimpleBinaryExpression extends BinaryOperation {

  SimpleBinaryExpression(int op, ParseNode left, ParseNode right) {
    super(op, left, right);
  }

  final Statement evaluateBinary(ExpressionCompiler compiler,
                                      Statement left,
                                      Statement right)
    throws NdModelException {
    return compiler.relational(getSourceLocation(), getOperator(), left, right);
  }
}
