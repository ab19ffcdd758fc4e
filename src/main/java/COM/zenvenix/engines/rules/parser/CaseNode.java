/*
 * Holds one case arm, made of a value expression and the body that goes with it, spanning the
 * given start and end tokens. An arm cannot be compiled by itself, because evaluate always throws
 * the compiler's invalid-expression error. Code that compiles case arms therefore has to read the
 * two parts through getCaseValue and getCaseBody.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

// case node
final class CaseNode extends ParseNode {
    private ParseNode caseValue, caseBody;

    CaseNode(LexicalToken startToken,
                    LexicalToken endToken,
                    ParseNode caseValue,
                    ParseNode caseBody) {
        super(startToken, endToken);
        this.caseValue = caseValue;
        this.caseBody = caseBody;
    }

    String toSourceString() {
        return new StringBuffer("(case ").append(caseValue.toSourceString()).
                append(": ").append(caseBody.toSourceString()).append(")").
                toString();
    }

    Statement evaluate(ExpressionCompiler compiler)
            throws NdModelException {
        throw compiler.invalidExpressionError(getSourceLocation());
    }

    ParseNode getCaseValue() { return caseValue; }
    ParseNode getCaseBody() { return caseBody; }
}
