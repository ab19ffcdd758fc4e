/*
 * Implements "and" (opcode 10) and "or" (opcode 11): typing, three-valued evaluation, flattening,
 * and the distribution step used by DnfExpander. The compiler constructor types the node from its
 * operands, while the unchecked constructor lets distribute and DnfExpander build nodes directly.
 * Under a DnfExpander, rewrite pushes each "and" below any "or" child, so that toDisjuncts can
 * then split the tree at each "or"; any other substitution only replaces the two sides. compute
 * evaluates the left side first and may skip the right.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

final class LogicalExpression extends BinaryExpression
{
    LogicalExpression(ExpressionCompiler    cio,
                      FrameContext            where,
                      int                   op,
                      Statement        left,
                      Statement        right)
    throws NdModelException
    {
        super(cio, where, cio.getVoidType(), op, left, right);
        setType(resolveType(cio));
    }

    /**
     * Builds a node with a given type and opcode and no type check. distribute and
     * DnfExpander.addClause use it to assemble nodes after compilation.
     */
    LogicalExpression(NdType            type,
                      int               op,
                      Statement    left,
                      Statement    right)
    {
        super(type, op, left, right);
    }

    private LogicalExpression(LogicalExpression other,
                              Statement    left,
                              Statement    right)
    {
        super(other, left, right);
    }

    final BinaryExpression rebuild(Statement left, Statement right)
    {
        return new LogicalExpression(this, left, right);
    }

    /**
     * The result type is the shared type when both sides have the same type object, or the common
     * ancestor when both are classes; any other mismatch is a model error.
     */
    private NdType resolveType(ExpressionCompiler cio) throws NdModelException
    {
        NdType t1 = getLeft().getType();
        NdType t2 = getRight().getType();

        // Shortcut for identical types (no need to ask for common ancestor)
        if (t1 == t2)
            return t1;

        if (t1 instanceof NdClass && t2 instanceof NdClass)
            return ((NdClass)t1).commonAncestor((NdClass)t2);
        else
            throw cio.incompatibleTypesError(getLocation(), t1, t2);
    }

    /**
     * Rewrites both children first, then distributes over an "or" child: (A or B) and C becomes (A
     * and C) or (B and C). The result is rewritten again so that nested "or" nodes spread too; (A
     * or B) and (C or D) ends as four "and" terms joined by "or".
     */
    private Statement distribute(DnfExpander substitution)
    {
        Statement oLeft = getLeft().rewrite(substitution);
        Statement oRight = getRight().rewrite(substitution);

        if (oLeft instanceof LogicalExpression)
        {
            LogicalExpression left = (LogicalExpression) oLeft;
            // 11: or
            if (left.getOpcode() == 11)
            {
                LogicalExpression a = new LogicalExpression(getType(),
                                                            getOpcode(),
                                                            left.getLeft(),
                                                            oRight);
                LogicalExpression b = new LogicalExpression(getType(),
                                                            getOpcode(),
                                                            left.getRight(),
                                                            oRight);
                // The new root takes the child's opcode, which is 11 here, so the "or" ends up
                // above the two "and" nodes.
                LogicalExpression c = new LogicalExpression(getType(),
                                                            left.getOpcode(),
                                                            a, b);
                return c.rewrite(substitution);
            }
        }

        // Reached only when the left child is not an "or"; A and (B or C) becomes (A and B) or (A
        // and C).
        if (oRight instanceof LogicalExpression)
        {
            LogicalExpression right = (LogicalExpression) oRight;
            if (right.getOpcode() == 11)
            {
                LogicalExpression a = new LogicalExpression(getType(),
                                                            getOpcode(),
                                                            oLeft,
                                                            right.getLeft());
                LogicalExpression b = new LogicalExpression(getType(),
                                                            getOpcode(),
                                                            oLeft,
                                                            right.getRight());
                LogicalExpression c = new LogicalExpression(getType(),
                                                            right.getOpcode(),
                                                            a, b);
                return c.rewrite(substitution);
            }
        }

        // A new node is built only when a child actually changed; otherwise the same object is
        // returned, so unchanged subtrees keep their identity.
        if (oLeft != getLeft() || oRight != getRight())
        {
            return new LogicalExpression(getType(),
                                         getOpcode(),
                                         oLeft, oRight);
        }

        return this;
    }

    /**
     * Used for non-"and" nodes under DnfExpander: it only rewrites the children, so an "or" stays
     * on top and keeps splitting points for toDisjuncts.
     */
    private Statement transformOperands(DnfExpander substitution)
    {
        Statement oLeft = getLeft().rewrite(substitution);
        Statement oRight = getRight().rewrite(substitution);

        if (oLeft != getLeft() || oRight != getRight())
        {
            return new LogicalExpression(getType(),
                                         getOpcode(),
                                         oLeft, oRight);
        }

        return this;
    }

    public final Statement rewrite(ExpressionSubstitution substitution)
    {
        // DnfExpander gets the special handling here, whereas every other substitution goes
        // through the shared substituteSides.
        if (substitution instanceof DnfExpander)
        {
            // 10: and
            if (getOpcode() == 10)
            {
                return distribute((DnfExpander) substitution);
            }
            else
            {
                return transformOperands((DnfExpander) substitution);
            }
        }

        return substituteSides(substitution);
    }

    /**
     * Three-valued evaluation. evaluateOrValue yields a Boolean, null for unknown, or an
     * NdValueException object, and the value in dominantValue decides the result alone. The ==
     * tests compare references, so the operands must yield the Boolean.TRUE and Boolean.FALSE
     * instances themselves.
     */
    private Object evaluateLogical(RuleActivation    context,
                                   Boolean           dominantValue,
                                   Boolean           mirrorValue)
    throws NdValueException
    {
        Object lvalue = getLeft().evaluateOrValue(context);

        // A dominant left value short-circuits: for "and", a false left value returns false
        // without evaluating the right side.
        if (lvalue==dominantValue)
        {
            return dominantValue;
        }
        else if (lvalue==null)
        {
            // An unknown left value returns null at once without looking at the right side, so for
            // "and", null and false gives null.
            return null;
        }
        else
        {
            Object rvalue = getRight().evaluateOrValue(context);

            if (rvalue==dominantValue)
            {
                // A dominant right value wins even when the left value is an error object: for
                // "and", error and false gives false.
                return dominantValue;
            }
            else if (rvalue==null)
            {
                return null;
            }
            else
            {
                if (lvalue==mirrorValue && rvalue==mirrorValue)
                {
                    return mirrorValue;
                }
                else
                {
                    // Here neither value is dominant or null and they are not both the mirror
                    // value, so at least one is an error object; unavailable takes precedence over
                    // unknown.
                    NdBaseObject.assert_(lvalue instanceof NdValueException ||
                                         rvalue instanceof NdValueException);

                    if (lvalue instanceof NdUnavailableValueException ||
                        rvalue instanceof NdUnavailableValueException)
                    {
                        throw NdValueException.UNAVAILABLE;
                    }
                    else
                    {
                        throw NdValueException.UNKNOWN;
                    }
                }
            }
        }
    }

    final Object compute(RuleActivation context) throws NdValueException
    {
        // For "and", false dominates and true is the mirror value; for "or" the roles are swapped.
        switch (getOpcode())
        {
            case 10:
                return evaluateLogical(context, Boolean.FALSE, Boolean.TRUE);

            case 11:
                return evaluateLogical(context, Boolean.TRUE, Boolean.FALSE);

            default:
                throw NdBaseObject.internalError("bad op");
        }
    }

    /**
     * Flattens a chain of the same opcode. For op 10, (a and b) and (c or d) passes a and b to
     * their own collectInto and adds the "or" node whole.
     */
    final void collectInto(Vector output, int op)
    {
        if (getOpcode() == op)
        {
            getLeft().collectInto(output, op);
            getRight().collectInto(output, op);
        }
        else
        {
            output.addElement(this);
        }
    }

    public VisitResult accept(DescriptionBuilder visitor)
    {
        // Description building is delegated to ExpressionConverter.convertLogical.
        return ExpressionConverter.convertLogical(this, visitor);
    }
}
