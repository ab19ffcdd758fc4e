/*
 * Runs a block of statements in order as one void-typed statement, which may carry a
 * StringExpression handler built from a title. Both constructors attach the operands and hand the
 * handler to the last operand. rewrite rebuilds the block only when an operand changes.
 * checkReturn walks the operands to find a missing return or unreachable code. compute runs each
 * operand against either the given activation or, when there is no handler, a separately owned one
 * that it releases afterwards.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

final class CompoundExpression extends Statement {
    private Statement[] operands;
    private Statement handler;


    CompoundExpression(
        ExpressionCompiler compiler, FrameContext span,
        Statement[] operands, String title
    ) throws NdModelException {

        // A block yields no value, so its type is the compiler's void type.
        super(span, compiler.getVoidType());
        this.operands = adoptAll(operands, true);
        // setHandler reads lastOperand, so the operands must be assigned before it runs, as the
        // line above does.
        if (title != null)
            setHandler(new StringExpression(compiler, null, title));
        for (int j = 0; j < operands.length; ++j)
            compiler.checkIsStatement(operands[j]);
    }


    private CompoundExpression(
        CompoundExpression source,
        Statement[] operands) {

        super(source);
        this.operands = adoptAll(operands, true);
        // The copy keeps the source's handler and attaches it to the new last operand.
        setHandler(source.handler);
    }


    final String describe() {
        // Operands are rendered as a brace list, so two operands a and b give "{a, b}".
        return NdBaseObject.arrayFormat(operands, "{", ", ", "}");
    }


    final boolean isEqualTo(Statement operand) {
        if (!(operand instanceof CompoundExpression))
            return false;
        CompoundExpression expression = (CompoundExpression) operand;
        // Only operands are compared, so two blocks that differ only in their handler count as
        // equal.
        return NdBaseObject.areEqual(this.operands, expression.operands);
    }


    public final Statement rewrite(
        ExpressionSubstitution substitution) {

        Statement[] replacement = rewriteAll(substitution, operands);
        // An identical array means no operand was replaced, so this node is reused; otherwise a
        // copy with the same handler is built.
        if (replacement == operands)
            return this;
        return new CompoundExpression(this, replacement);
    }


    final Object compute(
        RuleActivation activation)
        throws NdValueException {

        // Without a handler the operands run in a separate activation,
        // which is released once they are done.
        RuleActivation scope = handler == null ? activation.withOwnership() : activation;
        // This flag is cleared only when an Error escapes, which skips release. Normal completion
        // and other exceptions still release a separate scope.
        boolean completes = true;
        try {
            for (int j = 0; j < operands.length; ++j)
                operands[j].check(scope);
            // A block is void, so it evaluates to null.
            return null;
        } catch (Error e) {
            completes = false;
            throw e;
        } finally {
            if (completes && scope != activation)
                scope.release();
        }
    }


    public boolean checkReturn(
        ExpressionCompiler compiler,
        boolean mustComplete)
        throws NdModelException {

        // An empty block cannot return, so it fails when a return is required and otherwise
        // reports false.
        if (operands.length == 0) {
            if (mustComplete)
                throw compiler.missingReturnError(this);
            return false;
        }
        // Only the last operand gets the caller's mustComplete, and its answer becomes the block's
        // answer. Earlier operands are checked with false, and one that reports true makes the
        // operand after it unreachable. Example: for {throw e; x; y} the loop checks x, then the
        // throw; the throw returns true, so the error names x.
        boolean laterCompletes = operands[operands.length - 1].checkReturn(compiler, mustComplete);
        for (int j = operands.length - 2; j >= 0; --j)
            if (operands[j].checkReturn(compiler, false))
                throw compiler.unreachedStatementError(operands[j + 1]);
        return laterCompletes;
    }


    private void setHandler(Statement node) {
        handler = node;
        if (node != null) {
            Statement operand = lastOperand();
            if (operand != null)
                operand.adopt(node);
        }
    }


    private Statement lastOperand() {
        return operands.length == 0? null: operands[operands.length - 1];
    }


    /**
     * replaceBindings is always called, but a set handler replaces its result.
     */
    Statement resolve(RuleActivation activation) {
        Statement resolved = activation.replaceBindings(this, false, null);
        if (handler != null)
            return handler;
        return resolved;
    }


    final Statement[] getOperands() {
        return operands;
    }


    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertCompound(this, builder);
    }
}
