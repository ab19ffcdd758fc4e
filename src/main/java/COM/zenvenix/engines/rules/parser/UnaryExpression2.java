/*
 * Represents a prefix operator applied to a name. It prints as the operator's token text followed
 * by the bare name in parentheses. It compiles to an event property reference built from the
 * operator kind and the name.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class UnaryExpression2 extends ParseNode
{
    private NameReference    operand;
    private int              operator;

    UnaryExpression2(LexicalToken first, LexicalToken last, int symbol, NameReference name)
    {
        super(first, last);

        operator = symbol;
        operand  = name;
    }

    String toSourceString()
    {
        return new StringBuffer("(")
            .append(Token.tokenText(operator))
            .append(" ")
            .append(operand.getName())
            .append(")")
            .toString();
    }

    Statement evaluate(ExpressionCompiler compiler)
        throws NdModelException
    {
        // The call passes this node's whole span and also the operand's own location, along with
        // the operator kind and the name.
        return compiler.eventPropertyRef(getSourceLocation(),
                            operator, operand.getName(), operand.getSourceLocation());
    }
}
