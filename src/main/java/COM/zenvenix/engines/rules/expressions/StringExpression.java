/*
 * Holds a piece of text as a void statement that does nothing when computed; CompoundExpression
 * builds one from its title to use as its handler.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

final class StringExpression extends Statement {

    private String text;


    StringExpression(
        ExpressionCompiler compiler, FrameContext span,
        String text)
        throws NdModelException {

        super(span, compiler.getVoidType());
        this.text = text;
    }


    final String describe() {
        // A null text is described as an empty string.
        return text != null? text: "";
    }


    final boolean isEqualTo(Statement operand) {
        if (!(operand instanceof StringExpression))
            return false;
        // The text is not compared, so any two StringExpressions count as equal.
        return true;
    }


    public final Statement rewrite(
       ExpressionSubstitution substitution) {

        return this;
    }


    final Object compute(
        RuleActivation activation)
        throws NdValueException {

        // Evaluates to null and has no effect on the activation.
        return null;
    }


    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertString(this, builder);
    }
}
