package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.Token;

/**
 * Base class for expressions with one operand.
 */
abstract class UnaryExpr extends Statement {

    private int opcode;

    private Statement operand;

    /**
     * Create a unary expression.
     * @param compiler the current compiler instance
     * @param span    FrameContext for this expression
     * @param type    The type of this expression
     * @param opcode  The opcode identifying the type of expression
     * @param operand The argument to this expression.
     */
    UnaryExpr(ExpressionCompiler compiler, FrameContext span, NdType type, int opcode, Statement operand) {
        super(span, type);
        this.opcode = opcode;
        // The operand is adopted as a child of this node.
        this.operand = adopt(operand);
    }

    UnaryExpr(NdType type, int opcode, Statement operand) {
        super(operand.getFrame(), type);
        this.opcode = opcode;
        this.operand = adopt(operand);
    }

    UnaryExpr(UnaryExpr expr, Statement operand) {
        super(expr);
        this.opcode = expr.opcode;
        this.operand = adopt(operand);
    }

    final String describe() {
        // Prints the opcode's token text, then the operand.
        return new StringBuffer(String.valueOf(Token.tokenText(opcode))).append(" ").append(operand).toString();
    }

    final boolean isEqualTo(Statement peer) {
        if (peer instanceof UnaryExpr) {
            UnaryExpr that = (UnaryExpr) peer;
            // Only the opcode and the operand are compared, not the concrete subclass.
            if (this.opcode == that.opcode && this.operand.isEqualTo((Statement) that.operand)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns this when the operand is unchanged; otherwise withOperand builds a copy that keeps
     * the opcode.
     */
    final Statement rewriteOperand(ExpressionSubstitution subst) {
        Statement newOperand = (Statement) operand.rewrite(subst);
        if (newOperand == operand) {
            return this;
        }
        return withOperand(newOperand);
    }

    // Creates a copy of this expression with a different operand.
    abstract UnaryExpr withOperand(Statement newOperand);

    final int getOpcode() {
        return opcode;
    }

    final Statement getOperand() {
        return operand;
    }
}
