/*
 * Represents applying an expression to an argument list. At run time the target is evaluated to an
 * IndexedPropertyValues, the arguments are evaluated, and getValueOrThrow performs the lookup with
 * those values. When the target is a property expression, asProperty turns the call into an
 * indexed property assignment. rewrite returns this node unless the target or the argument array
 * changes.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.IndexedPropertyValues;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * %Expression%([%ExpressionList%])
 */

final
class InvocationExpression extends Statement {

    /**
     * At run time this must evaluate to an IndexedPropertyValues or to null, because compute casts
     * the result.
     */
    private Statement target;
    private Statement[] arguments;


    InvocationExpression(
        ExpressionCompiler compiler,
        FrameContext span,
        NdType returnType,
        Statement target,
        Statement[] initExpressions)
    {
        super(span, returnType);
        this.target = adopt(target);
        this.arguments = adoptAll(initExpressions, true);
    }


    private InvocationExpression(
        InvocationExpression src,
        Statement target,
        Statement[] arguments)
    {
        super(src);
        this.target = adopt(target);
        this.arguments = adoptAll(arguments, true);
    }


    final String
    describe()
    {
        // Prints the target followed by the arguments in brackets; for example, target p with
        // arguments 1 and 2 reads p[1, 2].
        return
            target
            + NdBaseObject.arrayFormat(this.arguments, "[", ", ", "]");
    }


    final boolean
    isEqualTo(Statement other)
    {
        // The target is compared with isEqualTo, but the argument arrays are compared with
        // NdBaseObject.areEqual.
        return
            other instanceof InvocationExpression
                && (this.target.isEqualTo(((InvocationExpression)other).target))
                && NdBaseObject.areEqual(this.arguments, ((InvocationExpression)other).arguments);
    }


    final PropertyExpression
    asProperty(ExpressionCompiler compiler, FrameContext span)
    {
        // Only a property target can become an assignment; any other target yields null, which the
        // caller must handle.
        if (false == (target instanceof PropertyExpr))
            return null;

        PropertyExpr targetProperty = (PropertyExpr)target;

        // The object expression and property come from the target, and this node's arguments array
        // is passed on as it is.
        return new IndexedPropertyAssignment(
            compiler, span,
            targetProperty.getObjectExpr(),
            targetProperty.getProperty(),
            arguments);
    }


    public final Statement
    rewrite(ExpressionSubstitution substitution)
    {
        Statement newTarget
            = this.target.rewrite(substitution);

        Statement[] newArguments
            = rewriteAll(substitution, this.arguments);

        // The node is reused only when rewriteAll returns the very same array instance and the
        // target is unchanged.
        if (newTarget == this.target
            && newArguments == this.arguments)
            return this;

        return
            new InvocationExpression(this, newTarget, newArguments);
    }


    final Object
    compute(RuleActivation ll)
        throws NdValueException
    {
        IndexedPropertyValues descriptor
            = (IndexedPropertyValues)target.evaluate(ll);

        // A null descriptor short-circuits: the arguments are not evaluated and the result is
        // null.
        if (descriptor == null)
            return null;

        // The arguments are evaluated after the target and passed together as one array to
        // getValueOrThrow.
        Object[] values = evaluateAll(ll, this.arguments);

        return descriptor.getValueOrThrow(values);
    }


    final Statement
    getTarget()
    {
        return target;
    }


    final Statement[]
    getArguments()
    {
        return arguments;
    }


    public VisitResult
    accept(DescriptionBuilder adapter)
    {
        return ExpressionConverter.convertInvocation(this, adapter);
    }
}
