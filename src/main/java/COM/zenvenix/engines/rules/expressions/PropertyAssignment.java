/*
 * Assigns a value to a property of a rule object as a statement. The target expression is
 * evaluated to an object and the value expression to a value, and then the object's assign stores
 * the value. Equality and rewriting follow the same pattern as the other statements: structural
 * comparison of the target and value, and a new node only when a part changes.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

final class PropertyAssignment
extends PropertyExpression {
    PropertyAssignment(ExpressionCompiler parser, FrameContext span, Statement object, NdProperty property) {
        super(parser, span, object, property);
    }

    /**
     * Copy constructor used by rewrite. The property is taken from the existing node, and only the
     * target and value are replaced.
     */
    private PropertyAssignment(PropertyAssignment exp, Statement object, Statement value) {
        super(exp, object, value);
    }

    final String describe() {
        return this.assignmentString("");
    }

    final boolean isEqualTo(Statement _other) {
        if (!(_other instanceof PropertyAssignment)) {
            return false;
        }
        PropertyExpression other = (PropertyAssignment)_other;
        // Properties are compared by reference, so two assignments match only when they name the
        // same property object.
        if (!(this.getTarget().isEqualTo(other.getTarget()) && this.getProperty() == other.getProperty())) {
            return false;
        }
        if (!this.getValue().isEqualTo(other.getValue())) {
            return false;
        }
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution _subst) {
        Statement newObj = this.getTarget().rewrite(_subst);
        Statement newValue = this.getValue().rewrite(_subst);
        if (newObj == this.getTarget() && newValue == this.getValue())
            return this;
        return new PropertyAssignment(this, newObj, newValue);
    }

    final Object compute(RuleActivation _context) throws NdValueException {
        // The target is evaluated before the value, so its side effects come first. A null target
        // raises a value error attached to the target expression before the value is evaluated.
        NdObject object = (NdObject)this.getTarget().evaluate(_context);
        if (object == null)
            throw _context.valueError(this.getTarget(), null);
        // evaluateOrValue is used for the right-hand side, and the result is passed to assign as
        // is.
        Object value = this.getValue().evaluateOrValue(_context);
        object.assign(this.getProperty(), value);
        return null;
    }

    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertPropertyAssignment(this, builder);
    }

    final NdType getPropertyType() {
        return this.getProperty().getType();
    }
}
