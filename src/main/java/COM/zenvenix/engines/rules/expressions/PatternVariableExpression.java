package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.rete.FactPattern;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * %Variable% or "$%Integer%"
 */

public final
class PatternVariableExpression extends Statement {

    private int level;

    //  If index is -1 then refer to the instance itself directly.
    private int index;


    public
    PatternVariableExpression(
        Statement contextSource,
        FactPattern pattern)
    {
        // The expression's type is the pattern's fact class, and its frame context comes from
        // contextSource.
        super(
            contextSource.getFrame(),
            pattern.getFactClass());

        this.level = pattern.getPatternIndex();
        this.index = pattern.getTokenIndex();
    }

    /**
     * The caller can pick a token index other than the pattern's own, such as -1 to refer to the
     * instance itself.
     */
    public
    PatternVariableExpression(Statement contextSource, FactPattern pattern,
        int patternTokenIndex)
    {
        super(
            contextSource.getFrame(),
            pattern.getFactClass());

        this.level = pattern.getPatternIndex();
        this.index = patternTokenIndex;
    }


    final String
    describe()
    {
        // The printed form is one-based: index 0 prints "$1", and index -1 prints "$0".
        return "$" + (index + 1);
    }


    final boolean
    isEqualTo(Statement other)
    {
        if (false == (other instanceof PatternVariableExpression))
            return false;

        PatternVariableExpression pvOther = (PatternVariableExpression)other;

        // Only the token index is compared; level is ignored. Variables from different patterns
        // that share a token index therefore match.
        if (!(index == pvOther.index))
            return false;

        return true;
    }


    public final Statement
    rewrite(ExpressionSubstitution substitution)
    {
        // This always throws, so pattern variables must never reach substitution.
        throw NdBaseObject.internalError("convert on pattern expression");
    }


    final Object
    compute(RuleActivation ll) throws NdValueException
    {
        // Index -1 reads the activation's instance, which must be set. Any other index reads the
        // pattern at that position. Level plays no part in evaluation.
        if (index == -1)
        {
            NdBaseObject.assert_(ll.getInstance() != null);
            return ll.getInstance();
        }
        else
        {
            return ll.getPattern(index);
        }
    }


    public VisitResult
    accept(DescriptionBuilder adapter)
    {
        return ExpressionConverter
            .convertPatternVariable(this, adapter);
    }


    /**
     * Get the token index of the variable that this expression
     * represents, or -1 for the instance itself.
     *
     * @return the token index of the variable.
     */

    public final int
    getIndex()
    {
        return index;
    }


    /**
     * Get the pattern in the rule where the variable that this
     * expression represents is defined.
     *
     * @return the pattern frame that contains the variable.
     */

    public final int
    getLevel()
    {
        return level;
    }


    /**
     * Set the token index of the variable that this expression
     * represents, or -1 for the instance itself.
     *
     * @param index the token index of the variable.
     */

    public final void
    setIndex(int index)
    {
        this.index = index;
    }


    /**
     * Set the pattern in the rule where the variable that this
     * expression represents is defined.
     *
     * @param level the pattern frame that contains the variable.
     */

    public final void
    setLevel(int level)
    {
        this.level = level;
    }
}
