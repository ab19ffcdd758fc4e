/*
 * Compiles a unary node to a logical negation of its compiled operand. The token code given to the
 * constructor is not consulted by evaluateUnary.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class UnaryExpression extends UnaryOperation {

  UnaryExpression(LexicalToken start, int token, ParseNode newChild) {
    super(start, token, newChild);
  }

  final Statement evaluateUnary(ExpressionCompiler compiler,
                                     Statement operand)
    throws NdModelException {
    return compiler.logicalNot(getSourceLocation(), operand);
  }
}
