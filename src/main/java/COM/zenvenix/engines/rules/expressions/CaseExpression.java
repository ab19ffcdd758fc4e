/*
 * Builds and runs a select statement over rule expressions. The checking constructor converts each
 * case value to the selector's type and checks that each result is a statement. The private
 * constructor lets rewrite copy the node with new parts without repeating those checks. At run
 * time compute evaluates the selector once, then the case values in order, runs the first matching
 * result through check, and yields null on every path that does not throw. checkReturn decides
 * whether every path reaches a return, while describe, isEqualTo and rewrite walk the same four
 * parts.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;
import COM.zenvenix.util.NdComparable;

/**
 * A void-typed select statement: the result of the first case whose value equals the selector
 * runs, or the otherwise part when no case matches. otherwise may be null.
 */
final class CaseExpression extends Statement {
    private Statement selector;

    private Statement[] caseValues;

    private Statement[] caseResults;

    private Statement otherwise;

    /**
     * Each case value must convert to the selector's type. caseValues and caseResults are parallel
     * arrays.
     */
    CaseExpression(ExpressionCompiler compiler, FrameContext span, Statement selector, Statement[] caseValues,
                   Statement[] caseResults, Statement otherwise) throws NdModelException {
        // The statement's own type is void whatever the case results are.
        super(span, compiler.getVoidType());
        this.selector = adopt(selector);
        for (int i = 0; i < caseValues.length; i++) {
            // A null from convertTo means the case value cannot be made the selector's type; the
            // error names the case value's location and both types.
            Statement value = compiler.convertTo(selector.getResultType(), caseValues[i], true);
            if (value == null)
                throw compiler.incompatibleTypesError(caseValues[i].getLocation(), selector.getResultType(),
                        caseValues[i].getResultType());
            // The converted value is written back into the caller's array, so that array is
            // changed in place before it is adopted.
            caseValues[i] = value;
            // caseResults is read with the caseValues index, so it must be at least as long as
            // caseValues.
            compiler.checkIsStatement(caseResults[i]);
        }
        this.caseValues = adoptAll(caseValues, false);
        this.caseResults = adoptAll(caseResults, false);
        // otherwise may be null, and only a present part is checked as a statement.
        this.otherwise = adopt(otherwise);
        if (otherwise != null)
            compiler.checkIsStatement(otherwise);
    }

    /**
     * Called only from rewrite. It copies from expr through super and adopts the rewritten parts
     * without the type conversions or statement checks.
     */
    private CaseExpression(CaseExpression expr, Statement selector, Statement[] caseValues, Statement[] caseResults,
                           Statement otherwise) {
        super(expr);
        this.selector = adopt(selector);
        this.caseValues = adoptAll(caseValues, false);
        this.caseResults = adoptAll(caseResults, false);
        this.otherwise = adopt(otherwise);
    }

    final String describe() {
        // For selector x, one case 1 with result y, this builds "select x case 1: y" followed by
        // what concatWith gives for the otherwise part.
        StringBuffer s = new StringBuffer("select ").append(selector);
        for (int i = 0; i < caseValues.length; i++)
            s.append(" case ").append(caseValues[i]).append(": ").append(caseResults[i]);
        return s.append(concatWith(" otherwise ", otherwise)).toString();
    }

    final boolean isEqualTo(Statement other) {
        if (!(other instanceof CaseExpression))
            return false;
        CaseExpression that = (CaseExpression) other;
        // The selector is compared with isEqualTo, and the arrays and the nullable otherwise part
        // with areEqual.
        return selector.isEqualTo(that.selector) && NdBaseObject.areEqual(caseValues, that.caseValues)
                && NdBaseObject.areEqual(caseResults, that.caseResults) && NdBaseObject.areEqual(otherwise, that.otherwise);
    }

    /**
     * Returns this when no part changed.
     */
    public final Statement rewrite(ExpressionSubstitution subst) {
        Statement newSelector = selector.rewrite(subst);
        Statement[] newValues = rewriteAll(subst, caseValues);
        Statement[] newResults = rewriteAll(subst, caseResults);
        Statement newOtherwise = rewriteNullable(subst, otherwise);
        // These identity tests rely on the rewrite helpers returning the same objects when nothing
        // changed, so an unchanged tree is not copied.
        if (newSelector == selector && newValues == caseValues && newResults == caseResults && newOtherwise == otherwise)
            return this;
        return new CaseExpression(this, newSelector, newValues, newResults, newOtherwise);
    }

    /**
     * The selector is evaluated once; case values are evaluated in order until one matches.
     */
    final Object compute(RuleActivation activation) throws NdValueException {
        Object value = selector.evaluate(activation);
        for (int i = 0; i < caseValues.length; i++) {
            Object caseValue = caseValues[i].evaluate(activation);
            // Two NdComparable values match when compareTo gives 0; any other pair goes to
            // NdObject.areValuesEqual. Example: with selector 3 and case values 1, 3, 3, the value
            // 1 fails, the first 3 matches, and the second 3 is never evaluated.
            boolean same = value instanceof NdComparable && caseValue instanceof NdComparable
                    ? ((NdComparable) value).compareTo((NdComparable) caseValue) == 0
                    : NdObject.areValuesEqual(value, caseValue);
            if (same) {
                // Only the first matching result runs, and later case values are not evaluated.
                caseResults[i].check(activation);
                return null;
            }
        }
        // Reached only when no case matched, including when there are no cases at all.
        if (otherwise != null)
            otherwise.check(activation);
        return null;
    }

    /**
     * Without an otherwise part the statement can fall through. With one, it returns only when
     * every case result and the otherwise part return.
     */
    public boolean checkReturn(ExpressionCompiler compiler, boolean flag) throws NdModelException {
        // With flag true and no otherwise part, an error is raised at once, because a selector
        // that matches no case leaves no return.
        if (otherwise == null && flag)
            throw compiler.missingReturnError(this);
        // Example: two cases that both return, plus an otherwise part that returns, give true; if
        // the second case does not return, the result is false. Every case result is still passed
        // to checkReturn after one fails.
        boolean returns = otherwise != null && otherwise.checkReturn(compiler, flag);
        for (int i = 0; i < caseResults.length; i++)
            if (!caseResults[i].checkReturn(compiler, flag))
                returns = false;
        return returns;
    }

    final Statement getSelector() {
        return selector;
    }

    /**
     * Returns the field itself, so callers share this array.
     */
    final Statement[] getCaseValues() {
        return caseValues;
    }

    final Statement[] getCaseResults() {
        return caseResults;
    }

    final Statement getOtherwise() {
        return otherwise;
    }

    public VisitResult accept(DescriptionBuilder builder) {
        return ExpressionConverter.convertCase(this, builder);
    }
}
