/*
 * Writes one element of an indexed property on an object while rules run. The package constructor
 * binds the target and the property through the parent class and adopts the index expressions.
 * rewrite copies the node through the private constructor when the target, the value or any index
 * changes. compute evaluates the target, then the indices, then the value, and passes them to the
 * object's assign method.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * Assigns a value to one element of an indexed property of a target object. As a statement it
 * evaluates to null.
 */
final class IndexedPropertyAssignment extends PropertyExpression {
    private Statement[] indices;

    IndexedPropertyAssignment(ExpressionCompiler compiler, FrameContext span, Statement object, NdProperty property,
                              Statement[] indices) {
        super(compiler, span, object, property);
        this.indices = adoptAll(indices, true);
    }

    private IndexedPropertyAssignment(IndexedPropertyAssignment exp, Statement object, Statement value,
                                      Statement[] indices) {
        super(exp, object, value);
        this.indices = adoptAll(indices, true);
    }

    final String describe() {
        return assignmentString(NdBaseObject.arrayFormat(indices, "[", ", ", "]"));
    }

    final boolean isEqualTo(Statement other) {
        if (!(other instanceof IndexedPropertyAssignment))
            return false;
        IndexedPropertyAssignment that = (IndexedPropertyAssignment) other;
        // The property is compared by identity; the target, the indices and the value are compared
        // structurally.
        return getTarget().isEqualTo(that.getTarget()) && getProperty() == that.getProperty()
                && NdBaseObject.areEqual(indices, that.indices) && getValue().isEqualTo(that.getValue());
    }

    /**
     * Returns this when no part changed.
     */
    public final Statement rewrite(ExpressionSubstitution subst) {
        Statement newObj = getTarget().rewrite(subst);
        Statement newValue = getValue().rewrite(subst);
        Statement[] newIndices = rewriteAll(subst, indices);
        if (newObj == getTarget() && newValue == getValue() && newIndices == indices)
            return this;
        return new IndexedPropertyAssignment(this, newObj, newValue, newIndices);
    }

    /**
     * The target is evaluated first, then the indices in order, then the value.
     */
    final Object compute(RuleActivation activation) throws NdValueException {
        NdObject object = (NdObject) getTarget().evaluate(activation);
        // A null target is a value error, raised before any index or the value is evaluated.
        if (object == null)
            throw activation.valueError(getTarget(), null);
        // The index array holds one entry per index expression in source order. Example: indices i
        // and j give an array of their two values, i first.
        Object[] index = new Object[indices.length];
        for (int i = 0; i < indices.length; i++)
            index[i] = indices[i].evaluate(activation);
        // The value is obtained through evaluateOrValue and assigned after every index has been
        // computed.
        object.assign(getProperty(), index, getValue().evaluateOrValue(activation));
        return null;
    }

    /**
     * An element takes the base type of the indexed property's type.
     */
    final NdType getPropertyType() {
        // Example: for a property whose type is an indexed type over some base type, each single
        // element has that base type rather than the indexed type.
        return getProperty().getType().asNdIndexedType().getBaseType();
    }

    final Statement[] getIndices() {
        return indices;
    }

    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertIndexedAssignment(this, builder);
    }
}
