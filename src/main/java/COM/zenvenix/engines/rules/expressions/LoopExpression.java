/*
 * Represents a loop statement in a compiled rule body. It repeats its body while a boolean
 * condition holds in while mode, or until it holds otherwise. The constructor type-checks the
 * condition and body. compute runs the loop, rewrite rebuilds it only on change, and checkReturn
 * treats a constant condition that never ends the loop as a path that cannot fall through.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;

final class LoopExpression
extends Statement {
    private Statement condition;

    /**
     * true means "while": loop as long as the condition is true. false means "until": loop as long
     * as it is false.
     */
    private boolean whileMode;

    private Statement body;

    LoopExpression(ExpressionCompiler parser, FrameContext span, Statement condition, boolean whileMode, Statement body) throws NdModelException {
        super(span, parser.getVoidType());
        this.condition = adopt(condition);
        this.whileMode = whileMode;
        this.body = adopt(body);
        parser.checkIsBoolean(this.condition);
        parser.checkIsStatement(this.body);
    }

    private LoopExpression(LoopExpression exp, Statement condition, Statement body) {
        super(exp);
        this.condition = adopt(condition);
        this.body = adopt(body);
        this.whileMode = exp.whileMode;
    }

    /**
     * The condition and the body text are appended back to back, after the "while " or "until "
     * keyword.
     */
    final String describe() {
        return new StringBuffer((whileMode ? "while " : "until ")).append(this.condition).append(this.body).toString();
    }

    final boolean isEqualTo(Statement _other) {
        if (!(_other instanceof LoopExpression)) {
            return false;
        }
        LoopExpression other = (LoopExpression)_other;
        if (this.whileMode != other.whileMode)
            return false;
        if (!this.condition.isEqualTo(other.condition))
            return false;
        if (!this.body.isEqualTo(other.body))
            return false;
        return true;
    }

    public final Statement rewrite(ExpressionSubstitution _subst) {
        Statement newCondition = this.condition.rewrite(_subst);
        Statement newBody = this.body.rewrite(_subst);
        if (newCondition == this.condition && newBody == this.body)
            return this;
        return new LoopExpression(this, newCondition, newBody);
    }

    final Object compute(RuleActivation _context) throws NdValueException {
        // The body runs while the condition result equals whileMode. For example, in until mode a
        // false condition gives false == false, so the body runs, and a true condition stops the
        // loop.
        while (this.condition.isTrue(_context) == this.whileMode) {
            this.body.check(_context);
        }
        return null;
    }

    public boolean checkReturn(ExpressionCompiler _parser, boolean _last) throws NdModelException {
        // The body may run zero times, or the loop may continue after it, so it is never treated
        // as the last statement.
        this.body.checkReturn(_parser, false);
        // A condition whose peeked constant keeps the loop going forever, such as TRUE for while
        // or FALSE for until, means control never falls through. The comparison is by reference,
        // so only the shared Boolean constants match.
        if (this.condition.peekValue() == (this.whileMode ? Boolean.TRUE : Boolean.FALSE)) {
            return true;
        }
        if (_last) {
            throw _parser.missingReturnError(this);
        }
        return false;
    }

    final Statement getCondition() {
        return this.condition;
    }

    final Statement getBody() {
        return this.body;
    }

    final boolean isWhile() {
        return this.whileMode;
    }

    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertLoop(this, builder);
    }
}
