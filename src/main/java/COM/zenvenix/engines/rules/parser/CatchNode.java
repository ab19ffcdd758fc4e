/*
 * Holds a parsed catch clause, which is the name pattern and the handler expression between two
 * boundary tokens. It prints back as source text but cannot be compiled by itself, so code that
 * handles catch clauses reads the pattern and handler through the getters.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class CatchNode extends ParseNode
{
    private NameReference  pattern;
    private ParseNode      handler;

    CatchNode(LexicalToken first, LexicalToken last, NameReference name, ParseNode handlerExpression)
    {
        super(first, last);

        pattern = name;
        handler = handlerExpression;
    }

    String toSourceString()
    {
        return new StringBuffer("(catch ")
            .append(pattern.toSourceString())
            .append(" with ")
            .append(handler.toSourceString())
            .append(")")
            .toString();
    }

    Statement evaluate(ExpressionCompiler compiler)
        throws NdModelException
    {
        // Compiling a catch clause as a standalone expression always fails with an
        // invalid-expression error at this node's location.
        throw compiler.invalidExpressionError(getSourceLocation());
    }

    NameReference getPattern()
    {
        return pattern;
    }

    ParseNode getHandler()
    {
        return handler;
    }
}
