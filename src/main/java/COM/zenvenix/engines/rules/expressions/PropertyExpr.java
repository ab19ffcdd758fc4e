/*
 * Represents reading a property from the value of an object expression, as in a.b. compute
 * evaluates the object, then asks that NdObject for the property through the activation. rewrite
 * rebuilds the node only when the object expression changes, and hands the whole node to a
 * ReteRuleCompiler when that is the substitution. asProperty turns the read into a
 * PropertyAssignment over the same object and property.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdVariable;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.rete.ReteRuleCompiler;
import COM.zenvenix.objects.rules.VisitResult;

/**
 * An expression that represents a property expression.
 */
public final class PropertyExpr extends Statement {

    private Statement objectExpr;

    private NdProperty property;

    /**
     * Create a property expression, representing an expression such as
     * "a.b".
     */
    PropertyExpr(ExpressionCompiler compiler, FrameContext span, Statement objectExpr, NdProperty property) {
        // With the compiler's default property the expression takes the object expression's type;
        // otherwise it takes the property's own type.
        super(span, property == compiler.getDefaultProperty() ? objectExpr.getType() : property.getType());
        this.objectExpr = adopt(objectExpr);
        this.property = property;
        if (property.isObtainable()) {
            setFixed(true);
        }
    }

    public PropertyExpr(PropertyExpr expr, Statement objectExpr) {
        super(expr);
        this.property = expr.property;
        this.objectExpr = adopt(objectExpr);
    }

    /**
     * Wraps a pattern variable with the default property, so the node gets the variable's frame
     * and type.
     */
    public PropertyExpr(RuleCompilerBase context, PatternVariableExpression expression) {
        super(expression.getFrame(), expression.getType());
        this.objectExpr = adopt(expression);
        this.property = context.getDefaultProperty();
    }

    final String describe() {
        // A property that is an NdVariable prints alone; any other prints after the object and a
        // dot, for example a.b.
        return new StringBuffer(String.valueOf(property instanceof NdVariable ? "" :
                                               new StringBuffer().append(objectExpr).append(".").toString())).append(property).toString();
    }

    final boolean isEqualTo(Statement peer) {
        if (peer instanceof PropertyExpr) {
            PropertyExpr that = (PropertyExpr) peer;
            // Properties are compared by identity; the object expressions are compared with
            // isEqualTo.
            if (this.objectExpr.isEqualTo(that.objectExpr) && this.property == that.property) {
                return true;
            }
        }
        return false;
    }

    final PropertyExpression asProperty(ExpressionCompiler compiler, FrameContext span) {
        return new PropertyAssignment(compiler, span, objectExpr, property);
    }

    public final Statement rewrite(ExpressionSubstitution subst) {
        // A ReteRuleCompiler takes over the whole node through visitPropertyExpr instead of having
        // the object rewritten here.
        if (subst instanceof ReteRuleCompiler) {
            return ((ReteRuleCompiler) subst).visitPropertyExpr(this);
        } else {
            Statement newObject = (Statement) getObjectExpr().rewrite(subst);
            // Returning this when the object is unchanged keeps the tree shared; otherwise the
            // copy constructor keeps the property and adopts the new object.
            if (newObject == objectExpr) {
                return this;
            } else {
                return new PropertyExpr(this, newObject);
            }
        }
    }

    final Object compute(RuleActivation act) throws NdValueException {
        // The object expression's value is cast to NdObject, so a non-null value of another class
        // fails with ClassCastException.
        NdObject object = (NdObject) objectExpr.evaluate(act);
        if (object == null) {
            // A null object yields null only in a local (matching) activation; otherwise a value
            // error is raised for the object expression.
            if (act.isLocal()) {
                return null;
            } else {
                throw act.valueError(objectExpr, null);
            }
        }
        return object.evaluateProperty(act, property);
    }

    final boolean isSimple(ExpressionCompiler compiler) {
        // Only the default property makes the expression not simple; every other property counts
        // as simple, and isSimpleIn accepts all.
        if (property == compiler.getDefaultProperty()) {
            return false;
        }
        return true;
    }

    final boolean isSimpleIn(ExpressionCompiler compiler) {
        return true;
    }

    public VisitResult accept(DescriptionBuilder converter) {
        return ExpressionConverter.convertPropertyExpr(this, converter);
    }

    final NdProperty getProperty() {
        return property;
    }

    final Statement getObjectExpr() {
        return objectExpr;
    }

    public final NdProperty getPropertyRef() {
        return property;
    }

    public final Statement getObject() {
        return objectExpr;
    }
}
