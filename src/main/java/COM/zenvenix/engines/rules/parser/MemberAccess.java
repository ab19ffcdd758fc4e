/*
 * Represents a dotted access of the form target.member, parsed between two tokens. Printing wraps
 * both sides in parentheses. Compiling hands the target to the member node, which either compiles
 * a call on it or compiles a store into it.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class MemberAccess extends ParseNode
{
    private ParseNode   target;
    private ParseNode   member;

    MemberAccess(LexicalToken first, LexicalToken last, ParseNode targetNode, ParseNode memberNode)
    {
        super(first, last);

        target = targetNode;
        member = memberNode;
    }

    String toSourceString()
    {
        return new StringBuffer("(")
            .append(target.toSourceString())
            .append(".")
            .append(member.toSourceString())
            .append(")")
            .toString();
    }

    Statement evaluate(ExpressionCompiler compiler)
        throws NdModelException
    {
        // Any member that is not a FunctionCall is cast to NameReference, so only these two member
        // kinds can reach this point without a ClassCastException.
        if (member instanceof FunctionCall)
            return ((FunctionCall) member).evaluateCall(compiler, getSourceLocation(), target);
        else
            return ((NameReference) member).compileStore(compiler, getSourceLocation(), target);
    }
}
