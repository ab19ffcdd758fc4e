/*
 * Raises an exception taken from evaluating its operand, whose type the compiler checks at
 * construction to be an exception class. compute unwraps the operand's NdAdvisorExternalObject and
 * throws the activation's wrapped form of the Java exception inside it. checkReturn reports true,
 * so a statement that follows a throw in a CompoundExpression is flagged as unreachable.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

final class ThrowExpression extends Statement {

    private Statement operand;


    ThrowExpression(
        ExpressionCompiler compiler,
        FrameContext span, Statement operand)
        throws NdModelException {

        super(span, compiler.getVoidType());
        this.operand = adopt(operand);
        // The check uses the operand's own frame, so an error points at the thrown expression
        // rather than at the throw itself.
        compiler.checkExceptionClass(operand.getFrame(), this.operand.getType());
    }


    private ThrowExpression(
        ThrowExpression source,
        Statement operand) {

        super(source);
        this.operand = adopt(operand);
    }


    final String describe() {
        return new StringBuffer("throw ").append(operand).toString();
    }


    final boolean isEqualTo(Statement operand) {
        if (!(operand instanceof ThrowExpression))
            return false;
        ThrowExpression expression = (ThrowExpression) operand;
        return NdBaseObject.areEqual(this.operand, expression.operand);
    }


    public final Statement rewrite(
        ExpressionSubstitution substitution) {

        Statement replacement = rewriteNullable(substitution, operand);
        // The node is rebuilt only when rewriting yields a different operand.
        if (replacement == operand)
            return this;
        return new ThrowExpression(this, replacement);
    }


    final Object compute(
        RuleActivation activation)
        throws NdValueException {

        NdAdvisorExternalObject exception = (NdAdvisorExternalObject) operand.evaluate(activation);
        // Throwing null is reported as a value error against this node.
        if (exception == null)
            throw activation.valueError(this, null);
        // The wrapper must hold a java.lang.Exception, which the cast in the throw below relies
        // on.
        NdBaseObject.assert_(exception.getImplementation() instanceof java.lang.Exception);
        exception.use();
        // Always throws, so compute never returns normally.
        throw activation.wrapEvalError((java.lang.Exception) exception.getImplementation(), null);
    }


    public boolean checkReturn(
        ExpressionCompiler compiler,
        boolean mustComplete)
        throws NdModelException {

        // A throw never falls through, so true is returned whatever mustComplete is, even when a
        // return is required.
        return true;
    }


    final Statement getOperand() {
        return operand;
    }


    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertThrow(this, builder);
    }
}
