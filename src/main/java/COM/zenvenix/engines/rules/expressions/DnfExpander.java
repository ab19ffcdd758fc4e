package COM.zenvenix.engines.rules.expressions;

import java.util.Vector;

/**
 * Turns a rule expression into a vector of conjunctive clauses. It first distributes "and" over
 * "or" through rewrite, then splits the result at each "or".
 */
public final class DnfExpander extends ExpressionSubstitution
{
    /**
     * Counts the leaves of a chain of "and" nodes (opcode 10); any other node counts as one. For
     * (a and b) and c, starting from 0, this returns 3.
     */
    private int countOperands(Statement expr, int count)
    {
        if (expr instanceof BinaryExpression)
        {
            BinaryExpression b = (BinaryExpression) expr;

            // 10: and
            if (b.getOpcode() == 10)
                return countOperands(b.getRight(), countOperands(b.getLeft(),
                                                                 count));
        }

        return count + 1;
    }

    /**
     * Fills output from idx with the leaves of an "and" chain, left to right, and returns the next
     * free index. output must hold at least countOperands(expr, 0) entries.
     */
    private int collectOperands(Statement  expr,
                                int             idx,
                                Statement  output[],
                                boolean         realNegationOnly)
    {
        if (expr instanceof BinaryExpression)
        {
            BinaryExpression b = (BinaryExpression) expr;

            if (b.getOpcode() == 10)
                return collectOperands(b.getRight(), collectOperands(b.getLeft(),
                                                                     idx,
                                                                     output,
                                                                     realNegationOnly),
                                       output,
                                       false);
        }

        // The flag reaches only leaves along left branches; right operands are always collected
        // with false.
        if (realNegationOnly)
            expr.setNegated(true);

        output[idx] = expr;
        return idx + 1;
    }

    /**
     * True when some entry is a "not" (opcode 12) whose operand equals, by equals(), any entry of
     * x.
     */
    private boolean hasContradiction(Statement x[])
    {
        for (int i = 0; i < x.length; i++)
        {
            if (x[i] instanceof UnaryExpr)
            {
                UnaryExpr u = (UnaryExpr) x[i];

                // 12: not
                if (u.getOpcode() == 12)
                {
                    for (int j = 0; j < x.length; j++)
                    {
                        if (x[j].equals(u.getOperand()))
                            return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Joins inputs into a left-nested "and" chain: [a, b, c] gives (a and b) and c. inputs must
     * not be empty.
     */
    private void addClause(Vector results, Statement inputs[])
    {
        Statement e = inputs[0];

        for (int i = 1; i < inputs.length; i++)
        {
            e = new LogicalExpression(e.getType(),
                                      10,
                                      e, inputs[i]);
        }

        // Wrap the conjunction in a negation that is itself marked negated.
        e = new NotExpr(e.getType(), e, true);

        e.setNegated(true);

        results.addElement(e);
    }

    /**
     * Walks an "or" tree left to right and adds one operand array per non-"or" subtree to output.
     * Returns idx plus the number of arrays added. The right branch takes its negationPushed value
     * from its own startsNewGroup flag.
     */
    private int expandClauses(Statement  expr,
                              int             idx,
                              Vector          output,
                              boolean         negationPushed,
                              Vector          clause)
    {
        if (expr instanceof BinaryExpression)
        {
            BinaryExpression b = (BinaryExpression) expr;

            // 11: or
            if (b.getOpcode() == 11)
            {
                return expandClauses(b.getRight(),
                                     expandClauses(b.getLeft(),
                                                   idx,
                                                   output,
                                                   negationPushed,
                                                   clause),
                                     output,
                                     b.getRight().startsNewGroup(),
                                     clause);
            }
        }

        int count = countOperands(expr, 0);
        Statement inputs[] = new Statement[count];
        // Taken before addClause, so the copy below covers only earlier clauses and not the one
        // just added.
        int initialClauseLength = clause.size();

        collectOperands(expr, 0, inputs, false);
        addClause(clause, inputs);

        //
        // When negationPushed is set, the clauses collected so far
        // are put in front of this clause's operands.
        //

        if (negationPushed)
        {
            Statement nClause[] =
                new Statement[initialClauseLength + count];

            for (int i = 0; i < initialClauseLength; i++)
                nClause[i] = (Statement) clause.elementAt(i);

            for (int i = 0; i < count; i++)
                nClause[initialClauseLength + i] = inputs[i];

            inputs = nClause;
        }

        output.addElement(inputs);
        return idx + 1;
    }

    /**
     * rewrite must run first, because expandClauses splits only at "or" and expects every "and"
     * to be pushed below it already.
     */
    public Vector toDisjuncts(Statement the)
    {
        the = the.rewrite(this);
        Vector context = new Vector();

        expandClauses(the, 0, context, false, new Vector());
        return context;
    }
}
