/*
 * Compiles a binary operator node by choosing, per node, between an assignment and a logical
 * operation on the operands that are already compiled.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * Binary operator node; in statement context every operator except
 * code 21 compiles to an assignment.
 */
final class BinaryExpression extends BinaryOperation {

  BinaryExpression(int operatorCode, ParseNode left, ParseNode right) {
    super(operatorCode, left, right);
  }

  final Statement evaluateBinary(ExpressionCompiler compiler,
                                      Statement left,
                                      Statement right)
    throws NdModelException {
    // Outside statement context, and for operator 21 in any context, the operands go to
    // compiler.logical with the operator code; for example, code 21 used as a statement still
    // yields a logical node, not an assignment.
    return (getOperator() != 21 && compiler.isStatement()) 
        ? compiler.assign(getSourceLocation(), left, right) 
        : compiler.logical(getSourceLocation(), getOperator(), left, right);
  }
}
