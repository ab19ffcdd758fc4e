/*
 * Represents an 'expr as a Type' cast, spanning from the operand's first token to the type name's
 * last token. Evaluation compiles the operand, resolves the type name through the compiler at the
 * name's own source location, and then asks the compiler to build the cast.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

// a cast node, expr as a Type
final class CastNode extends ParseNode {
    private ParseNode operand;
    private NameReference castType;

    CastNode(ParseNode operand, NameReference castType) {
        super(operand.getStartToken(), castType.getEndToken());
        this.operand = operand;
        this.castType = castType;
    }

    /**
     * The form is wrapped in parentheses so that nested casts print unambiguously; for example, x
     * cast to T prints as (x as a T).
     */
    String toSourceString() {
        return new StringBuffer("(").append(operand.toSourceString()).
                append(" as a ").append(castType.toSourceString()).
                append(")").toString();
    }

    // evaluate a cast expression
    Statement evaluate(ExpressionCompiler compiler)
            throws NdModelException {
        Statement operandCode = operand.evaluate(compiler.asExpression(false));
        NdType type = compiler.resolveType(
                castType.getSourceLocation(),
                castType.getName());

        return compiler.cast(getSourceLocation(), operandCode, type);
    }
}
