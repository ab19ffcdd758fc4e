/*
 * Stands for the earlier value of a property in a rule. Its value comes from the activation's
 * payload, not from the property; the property is kept for equality, description and the
 * converter.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.rules.VisitResult;

/**
 * An expression to retrieve the "old" value of a property.
 */
final class OldPropertyExpr extends Statement {

    private NdProperty property;

    OldPropertyExpr(ExpressionCompiler compiler, FrameContext span, NdProperty property) {
        super(span, property.getType());
        this.property = property;
    }

    final String describe() {
        return new StringBuffer("old ").append(property).toString();
    }

    final boolean isEqualTo(Statement peer) {
        if (peer instanceof OldPropertyExpr) {
            OldPropertyExpr that = (OldPropertyExpr) peer;
            // Equality needs the very same property object.
            if (this.property == that.property) {
                return true;
            }
        }
        return false;
    }

    /**
     * The node has no sub-expressions, so every substitution leaves it unchanged.
     */
    public final Statement rewrite(ExpressionSubstitution subst) {
        return this;
    }

    final Object compute(RuleActivation activation) throws NdValueException {
        Object value = activation.getPayload();
        // A payload that is itself an NdValueException is thrown instead of being returned as a
        // value.
        if (value instanceof NdValueException) {
            throw (NdValueException) value;
        }
        return value;
    }

    final NdProperty getProperty() {
        return property;
    }

    public VisitResult accept(DescriptionBuilder converter) {
        return ExpressionConverter.convertOldProperty(this, converter);
    }
}
