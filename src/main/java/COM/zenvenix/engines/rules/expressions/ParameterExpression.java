/*
 * Reads a rule parameter's current value from the activation by the parameter's index, and takes
 * the parameter's type. Equality depends on the identity of the NdParameter object. Rewriting
 * never replaces the node but reports the parameter to a ReteRuleCompiler substitution.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdParameter;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.objects.rules.VisitResult;

final class ParameterExpression extends Statement {
    private NdParameter parameter;


    ParameterExpression(
        ExpressionCompiler compiler,
        FrameContext span,
        NdParameter parameter) {

        super(span, parameter.getType());
        this.parameter = parameter;
    }


    final String describe() {
        return String.valueOf(parameter);
    }


    final boolean isEqualTo(Statement operand) {
        if (!(operand instanceof ParameterExpression))
            return false;
        ParameterExpression id = (ParameterExpression) operand;
        // Two nodes match only when they share the very same NdParameter instance, not merely an
        // equal one.
        if (this.parameter != id.parameter)
            return false;
        return true;
    }


    public final Statement rewrite(
        ExpressionSubstitution substitution) {

        // A ReteRuleCompiler is told which parameter is used at this frame; any other substitution
        // leaves the node unchanged.
        if (substitution instanceof ReteRuleCompiler)
            ((ReteRuleCompiler) substitution).visitParameter(getFrame(), parameter);
        return this;
    }


    final Object compute(RuleActivation activation)
         throws NdValueException {

        Object value = activation.getParameter(parameter.getIndex());
        // A slot may hold an NdValueException in place of a value, and that exception is thrown
        // here rather than returned.
        if (value instanceof NdValueException)
            throw (NdValueException) value;
        return value;
    }


    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertParameter(this, builder);
    }


    final NdParameter getParameter() {
        return parameter;
    }
}
