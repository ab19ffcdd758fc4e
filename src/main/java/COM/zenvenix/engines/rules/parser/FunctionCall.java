/*
 * Holds a call written in rule source, a callee name with its arguments, and compiles it into a
 * Statement. Arguments arrive either positionally or as name/value bindings, which are split into
 * parallel value and name lists. Compiling first decides how the call is reached: through a
 * target, which is either a class it names or its compiled value, or through a function resolved
 * by name. It then compiles the arguments and emits either an invocation of the resolved function
 * or an external call.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.Vector;

final class FunctionCall extends ParseNode {
    private NameReference callee;
    private Vector arguments;
    /**
     * Null for positional calls; otherwise holds, index for index, the bound name of each entry in
     * arguments.
     */
    private String[] argumentNames;

    FunctionCall(LexicalToken start, LexicalToken end, NameReference callee, Vector arguments) {
        super(start, end);
        this.callee = callee;
        this.arguments = arguments;
        argumentNames = null;
    }

    FunctionCall(LexicalToken start, LexicalToken end, NameReference callee, ListExpression argumentList) {
        super(start, end);
        this.callee = callee;
        // A missing list gives a call with no arguments and an empty name array, which still
        // counts as a named-argument call.
        Vector values = argumentList == null ? new Vector() : argumentList.getElements();
        arguments = new Vector();
        this.argumentNames = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            BindingNode na = (BindingNode) values.elementAt(i);
            arguments.addElement(na.getValue());
            argumentNames[i] = na.getBoundName();
        }
    }

    /**
     * For callee f with arguments x and y this yields f(x, y); a null argument leaves an empty
     * slot, as in f(, y).
     */
    String toSourceString() {
        String result = new StringBuffer(String.valueOf((callee))).append("(").toString();
        for (int i = 0; i < arguments.size(); i++) {
            if (i > 0)
                result = new StringBuffer(String.valueOf(result)).append(", ").toString();
            ParseNode arg = (ParseNode) arguments.elementAt(i);
            result = (new StringBuffer((new StringBuffer(String.valueOf(result))).append(arg == null ? "" : arg.toSourceString()))).toString();
        }

        result = (new StringBuffer(String.valueOf(result))).append(")").toString();
        return result;
    }

    Statement evaluateCall(ExpressionCompiler cc, FrameContext context, ParseNode target) throws NdModelException {
        ExpressionCompiler inner = cc.asExpression(false);
        AbstractClassDefinition specialClass = null;
        Statement targetExp = null;
        NdFunctionalItem function = null;
        if (target != null) {
            // A call on a target cannot take named arguments.
            if (argumentNames != null)
                throw cc.invalidExpressionError(context);
            if (target instanceof NameReference) {
                NameReference nr = (NameReference) target;
                specialClass = cc.findClass(nr.getSourceLocation(), nr.getName());
            }
            // When the target names a class, the target is not compiled and the class is passed
            // instead.
            if (specialClass == null)
                targetExp = target.evaluate(inner);
        } else {
            function = cc.resolveFunctionalName(callee.getSourceLocation(), callee.getName(), argumentNames != null);
        }
        NameReference arg0 = null;
        if (arguments.size() >= 1 && (arguments.elementAt(0) instanceof NameReference))
            arg0 = (NameReference) arguments.elementAt(0);
        NdType special = null;
        // For these two callees, a leading name argument is read as a type or class and passed as
        // a constant of that type, instead of being compiled as an expression.
        if (arg0 != null && callee.getName().equals("promptEnumerationItem"))
            special = cc.resolveType(arg0.getSourceLocation(), arg0.getName());
        else if (arg0 != null && callee.getName().equals("promptObject"))
            special = cc.resolveClass(arg0.getSourceLocation(), arg0.getName());
        Statement args[] = new Statement[arguments.size()];
        for (int i = 0; i < arguments.size(); i++) {
            ParseNode arg = (ParseNode) arguments.elementAt(i);
            if (i == 0 && special != null)
                args[i] = cc.constantValue(arg.getSourceLocation(), special, -1);
            else
                args[i] = arg == null ? null : arg.evaluate(inner);
        }

        // A call with a target arrives here with no function resolved, so it goes to externalCall.
        if (function != null)
            return cc.invoke(context, function, args, argumentNames);
        else
            return cc.externalCall(context, callee.getName(), specialClass, targetExp, args);
    }

    Statement evaluate(ExpressionCompiler cc) throws NdModelException {
        return evaluateCall(cc, getSourceLocation(), null);
    }
}
