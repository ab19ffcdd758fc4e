/*
 * Abstract base for the nodes of a compiled rule expression, holding the source frame, result
 * type, fixed and negated flags, a parent link and an optional variable. evaluate wraps each
 * subclass's compute: it swaps in bindings from the RuleActivation, wraps runtime failures and
 * restores the previous bindings afterwards. The evaluateOrValue and InScope variants return
 * NdValueException objects as values or run inside a matched activation that is released
 * afterwards. adopt and adoptAll build the parent chain that collectVariables walks. The static
 * and builder helpers create constant, logical, negation and equality nodes.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdExitRuntimeException;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdVariable;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public abstract class Statement extends NdBaseObject implements Visitable
{
    /**
     * Null when no frame was given or when orNullIfHidden returns null.
     */
    private FrameContext frame;

    private NdType type;

    /**
     * Set when this node or any child passed to adopt is fixed; adopt only ever sets it to true.
     */
    private boolean fixed;

    /**
     * Reported by startsNewGroup, and passed up through adopt in the same one-way manner as fixed.
     */
    private boolean negated;

    /**
     * Set only by adopt and adoptAll; the copy constructor leaves it null.
     */
    private Statement parent;

    private NdVariable variable;

    Statement(FrameContext span, NdType type) 
    {
        frame = span == null ? null : span.orNullIfHidden();
        this.type = type;
    }

    Statement(FrameContext span, NdType type, boolean flag) 
    {
        this(span, type);
        negated = flag;
    }

    /**
     * Copies every field except parent, so a copy is not linked to any tree until it is adopted.
     */
    Statement(Statement other) 
    {
        frame = other.frame;
        type = other.type;
        fixed = other.fixed;
        negated = other.negated;
        variable = other.variable;
    }

    public final String describeFrameText()
    {
        return frame == null ? "" : frame.getText();
    }

    public final FrameContext getFrame()
    {
        return frame;
    }

    public abstract Statement rewrite(ExpressionSubstitution substitution);

    abstract Object compute(RuleActivation activation) throws NdValueException;

    Statement withBindings(RuleActivation activation)
    {
        return activation.replaceBindings(this, type.isVoid(), variable);
    }

    /**
     * Bindings from withBindings are saved and put back in finally. An Error skips that restore.
     * NdExitRuntimeException passes through unchanged, and other RuntimeExceptions are wrapped by
     * the activation.
     */
    public final Object evaluate(RuleActivation activation) throws NdValueException
    {
        Statement saved = withBindings(activation);
        // The previous bindings are restored unless an Error escapes.
        boolean stored = true;
        try
        {
            return compute(activation);
        }
        catch(NdExitRuntimeException e)
        {
            throw e;
        }
        catch(RuntimeException e)
        {
            throw activation.wrapError(e, null);
        }
        catch(Error e)
        {
            stored = false;
            throw e;
        }
        finally
        {
            if(stored)
            {
                activation.setBindings(saved);
            }
        }
    }

    /**
     * Returns a failure as the NdValueException object itself, which lets EqualityExpression
     * compare the result with markers such as NdValueException.UNKNOWN.
     */
    public final Object evaluateOrValue(RuleActivation activation)
    {
        try
        {
            return evaluate(activation);
        }
        catch(NdValueException e)
        {
            return e;
        }
    }

    /**
     * Evaluates under activation.withMatched() and releases that activation afterwards, except
     * when an Error escapes.
     */
    final Object evaluateInScope(RuleActivation activation) throws NdValueException
    {
        boolean stored;
        
        activation = activation.withMatched();
        stored = true;

        try
        {
            return evaluate(activation);
        }
        catch(Error e)
        {
            stored = false;
            throw e;
        }
        finally
        {
            if(stored)
            {
                activation.release();
            }
        }
    }

    final Object evaluateOrValueInScope(RuleActivation activation)
    {
        boolean stored;
        activation = activation.withMatched();
        stored = true;

        try
        {
            return evaluateOrValue(activation);
        }
        catch(Error e)
        {
            stored = false;
            throw e;
        }
        finally
        {
            if(stored)
            {
                activation.release();
            }
        }
    }

    /**
     * Only the Boolean.TRUE instance counts as true, and a value failure is turned into the
     * activation's value error.
     */
    final boolean isTrue(RuleActivation activation)
    {
        try
        {
            return evaluate(activation) == Boolean.TRUE;
        }
        catch(NdValueException e)
        {
            throw activation.valueError(this, e);
        }
    }

    /**
     * Any non-null result is an error, so this is for statements evaluated for their effect only.
     */
    public final void check(RuleActivation activation) throws ReturnValueException
    {
        try
        {
            Object obj = evaluate(activation);
            if(obj != null)
            {
                throw activation.valueError(this, obj);
            }
        }
        catch(ReturnValueException e)
        {
            // A ReturnValueException is passed on as it is instead of being wrapped again by valueError.
            throw e;
        }
        catch(NdValueException e)
        {
            throw activation.valueError(this, e);
        }
    }

    public final void checkNoValue(RuleActivation activation)
    {
        try
        {
            Object obj = evaluate(activation);
            if(obj != null)
            {
                throw activation.valueError(this, obj);
            }
        }
        catch(NdValueException e)
        {
            throw activation.valueError(this, e);
        }
    }

    abstract boolean isEqualTo(Statement other);

    public final boolean equals(Object obj)
    {
        return isEqualTo((Statement)obj);
    }

    abstract String describe();

    public final String toString()
    {
        return describe();
    }

    /**
     * Links child to this node and copies the child's fixed and negated flags upward; a null child
     * is returned as null.
     */
    final Statement adopt(Statement child)
    {
        if(child != null)
        {
            if(child.fixed)
            {
                fixed = true;
            }
            
            if(child.negated)
            {
                negated = true;
            }
            child.parent = this;
        }
        return child;
    }

    final Boolean toBoolean(boolean flag)
    {
        return flag ? Boolean.TRUE : Boolean.FALSE;
    }

    public final NdType getType()
    {
        return type;
    }

    final String concatWith(String s, Statement other)
    {
        if(other == null)
        {
            return "";
        } 
        else
        {
            return (new StringBuffer(String.valueOf(s))).append(other).toString();
        }
    }

    final Statement rewriteNullable(ExpressionSubstitution substitution, Statement other)
    {
        if(other == null)
        {
            return null;
        } 
        else
        {
            return other.rewrite(substitution);
        }
    }

    final Object evaluateNullable(RuleActivation activation, Statement other) throws NdValueException
    {
        if(other == null)
        {
            return null;
        } 
        else
        {
            return other.evaluate(activation);
        }
    }

    /**
     * When flag is set, each element's parent is replaced with the element before it and the first
     * gets null, so collectVariables follows the sequence backwards instead of reaching this node.
     */
    final Statement[] adoptAll(Statement statements[], boolean flag)
    {
        if(statements != null)
        {
            for(int i = 0; i < statements.length; i++)
            {
                statements[i] = adopt(statements[i]);
                if(flag)
                {
                    if(i > 0)
                    {
                        statements[i].parent = statements[i - 1];
                    } 
                    else
                    {
                        statements[i].parent = null;
                    }
                }
            }

            return statements;
        } 
        else
        {
            return statements;
        }
    }

    /**
     * Returns the original array when no element changed by identity, so callers can detect "no
     * change" with ==.
     */
    final Statement[] rewriteAll(ExpressionSubstitution substitution, Statement statements[])
    {
        if(statements == null)
        {
            return null;
        }
        Statement rewritten[] = new Statement[statements.length];
        boolean flag = false;
        for(int i = 0; i < statements.length; i++)
        {
            rewritten[i] = statements[i].rewrite(substitution);
            
            if(rewritten[i] != statements[i])
            {
                flag = true;
            }
        }

        if(flag)
        {
            return rewritten;
        } 
        else
        {
            return statements;
        }
    }

    /**
     * Failures are stored in the array as NdValueException objects instead of being thrown.
     */
    final Object[] evaluateAll(RuleActivation activation, Statement statements[])
    {
        Object results[] = new Object[statements.length];
        for(int i = 0; i < statements.length; i++)
        {
            results[i] = statements[i].evaluateOrValue(activation);
        }
        
        return results;
    }

    public boolean checkReturn(ExpressionCompiler compiler, boolean flag) throws NdModelException
    {
        if(flag)
        {
            throw compiler.missingReturnError(this);
        } 
        else
        {
            return false;
        }
    }

    public Object constantValue(RuleCompilerBase compiler) throws NdModelException
    {
        throw compiler.createError(getLocation(), NdStrings.lookup("ExpectedConstant"));
    }

    public Object peekValue()
    {
        return null;
    }

    /**
     * Builds an equality node without the operand checks run by the compiling constructor.
     */
    public final Statement compareWith(Statement other, int i)
    {
        return new EqualityExpression(getAgent().getBooleanType(), i, this, other);
    }

    public final Statement and(Statement other)
    {
        return new LogicalExpression(getAgent().getBooleanType(), 10, this, other);
    }

    public final Statement not()
    {
        return new NotExpr(getAgent().getBooleanType(), this, false);
    }

    /**
     * collectInto adds only this node by default; i is passed on to collectInto for subclasses
     * that override it.
     */
    public Statement[] flatten(int i)
    {
        java.util.Vector vector = new Vector();
        collectInto(vector, i);
        Statement statements[] = new Statement[vector.size()];
        vector.copyInto(statements);
        return statements;
    }

    void collectInto(java.util.Vector vector, int i)
    {
        vector.addElement(this);
    }

    public static Statement literal(FrameContext span, NdType type, Object obj)
    {
        return new ConstantExpression(span, type, obj);
    }

    public static Statement fromFunction(FrameContext span, NdFunctionalItem item)
    {
        return new LastInstanceExpression(null, span, item.getFrameClass());
    }

    public final boolean startsNewGroup()
    {
        return negated;
    }

    final void setNegated(boolean flag)
    {
        negated = flag;
    }

    void setVariable(NdVariable variable)
    {
        this.variable = variable;
    }

    /**
     * Walks from this node up the parent chain and inserts each new variable at index 0. For a
     * chain child(v1) to parent(v2), the result is [v2, v1], and duplicates are skipped.
     */
    public final void collectVariables(java.util.Vector vector)
    {
        Statement current;

        for(current = this; current != null; current = current.parent)
        {
            if(current.variable != null && !vector.contains(current.variable))
            {
                vector.insertElementAt(current.variable, 0);
            }
        }

    }

    PropertyExpression asProperty(ExpressionCompiler compiler, FrameContext span)
    {
        return null;
    }

    boolean isSimple(ExpressionCompiler compiler)
    {
        return true;
    }

    boolean isSimpleIn(ExpressionCompiler compiler)
    {
        return isSimple(compiler);
    }

    public NdClass toClass(ExpressionCompiler compiler) throws NdModelException
    {
        throw compiler.createError(getLocation(), NdStrings.lookup("ExpectedClassSpecification"));
    }

    /**
     * Reads the agent from the result type, so it requires a non-null type.
     */
    final NdRuleAgent getAgent()
    {
        return type.getRuleAgent();
    }

    final FrameContext getLocation()
    {
        return frame;
    }

    final NdType getResultType()
    {
        return type;
    }

    public final boolean isFixed()
    {
        return fixed;
    }

    public final boolean isConstant()
    {
        return this instanceof ConstantExpression;
    }

    final void setType(NdType type)
    {
        this.type = type;
    }

    final void setFixed(boolean flag)
    {
        fixed = flag;
    }

    public abstract VisitResult accept(DescriptionBuilder builder);
}
