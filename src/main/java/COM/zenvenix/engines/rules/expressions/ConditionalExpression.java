/*
 * Represents an if-then statement with an optional else branch inside a compiled rule body,
 * producing no value of its own. The constructor checks that the condition is boolean and that
 * each branch is a statement. At run time only the chosen branch runs. rewrite rebuilds the node
 * only when some part changes. checkReturn decides whether every path through the statement ends
 * in a return.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

final class ConditionalExpression
extends Statement {
    private Statement condition;

    private Statement thenExpression;

    private Statement elseExpression;

    /**
     * The else branch may be null. Only the condition gets the boolean check; the branches only
     * need to be statements.
     */
    ConditionalExpression(ExpressionCompiler parser, FrameContext span, Statement condition, Statement thenExpression, Statement elseExpression) throws NdModelException {
        super(span, parser.getVoidType());
        this.condition = adopt(condition);
        this.thenExpression = adopt(thenExpression);
        this.elseExpression = adopt(elseExpression);
        parser.checkIsBoolean(this.condition);
        parser.checkIsStatement(this.thenExpression);
        if (this.elseExpression != null) {
            parser.checkIsStatement(this.elseExpression);
        }
    }

    /**
     * Used by rewrite to copy the span and type of an existing node while swapping in rewritten
     * parts, so no type checks are repeated.
     */
    private ConditionalExpression(ConditionalExpression exp, Statement condition, Statement _thenExpression, Statement _elseExpression) {
        super(exp);
        this.condition = adopt(condition);
        this.thenExpression = adopt(_thenExpression);
        this.elseExpression = adopt(_elseExpression);
    }

    /**
     * Builds text such as "if c then t", and concatWith appends the " else " part from
     * elseExpression.
     */
    final String describe() {
        return new StringBuffer("if ").append(this.condition).append(" then ").append(this.thenExpression).append(concatWith(" else ", this.elseExpression)).toString();
    }

    final boolean isEqualTo(Statement _other) {
        if (!(_other instanceof ConditionalExpression)) {
            return false;
        }
        ConditionalExpression other = (ConditionalExpression)_other;
        if (!this.condition.isEqualTo(other.condition))
            return false;
        if (!this.thenExpression.isEqualTo(other.thenExpression))
            return false;
        // Either else branch may be null, so they are compared with areEqual instead of
        // isEqualTo.
        if (!NdBaseObject.areEqual(this.elseExpression, other.elseExpression))
            return false;
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution _subst) {
        Statement newCondition = this.condition.rewrite(_subst);
        Statement newThenExpression = this.thenExpression.rewrite(_subst);
        // rewriteNullable handles the null else. Identity with the old parts decides whether a
        // new node is needed.
        Statement newElse = rewriteNullable(_subst, this.elseExpression);
        // When nothing changed, the same node is returned, so callers can detect a no-op rewrite
        // by reference.
        if (newCondition == this.condition && newThenExpression == this.thenExpression && newElse == this.elseExpression)
            return this;
        return new ConditionalExpression(this, newCondition, newThenExpression, newElse);
    }

    final Object compute(RuleActivation _context) throws NdValueException {
        // The then branch is run through check, and the else branch through evaluateNullable. The
        // statement's own result is always null.
        if (this.condition.isTrue(_context)) {
            this.thenExpression.check(_context);
        } else {
            // evaluateNullable receives the else even when it is null.
            evaluateNullable(_context, this.elseExpression);
        }
        return null;
    }

    /**
     * Returns true only when both branches are present and each ends in a return. With _last set,
     * a missing branch or a non-returning branch raises a missing-return error.
     */
    public boolean checkReturn(ExpressionCompiler _parser, boolean _last) throws NdModelException {
        // Without an else, control can always fall through. So when this is the final statement, a
        // return is missing. Otherwise the then branch is still checked with _last false, so that
        // nested statements are validated.
        if (this.elseExpression == null) {
            if (_last)
                throw _parser.missingReturnError(this);
            this.thenExpression.checkReturn(_parser, false);
            return false;
        }
        // Both branches are checked even if the first fails, so errors inside the else branch are
        // still reported.
        boolean rslt = true;
        if (!this.thenExpression.checkReturn(_parser, _last))
            rslt = false;
        if (!this.elseExpression.checkReturn(_parser, _last))
            rslt = false;
        return rslt;
    }

    final Statement getCondition() {
        return this.condition;
    }

    final Statement getThenExpression() {
        return this.thenExpression;
    }

    final Statement getElseExpression() {
        return this.elseExpression;
    }

    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertConditional(this, builder);
    }
}
