/*
 * Beta join that passes no tokens on. It instead counts matches for a property and reports them
 * through propagateProperty, which adjusts the needed node's object count and may queue an
 * activation with the network. There are three modes. Unify requires the object to sit at the
 * token list's join position. Deref requires a Statement evaluated on the token to yield the
 * object. With neither, every pairing counts. Counts are signed, positive for current changes and
 * negative otherwise. Nodes sharing a property are chained through neededInputNode, which
 * updateStamp follows, and minIndex spreads along nextJoin.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

public final class TestNode extends BetaJoinNode {

    /**
     * The node the property pointed at before this one was registered.
     */
    private TestNode        neededInputNode;
    private Statement       deref;
    private NdProperty      property;
    private boolean         unify;

    /**
     * -1 means unset; otherwise it holds the lowest jointCount given to updateMinIndex.
     */
    private int             minIndex;
    private int             number;
    private boolean         flag;

    private TestNode        nextJoin;

    /**
     * Registers this node with the property, keeping the earlier one in neededInputNode.
     */
    private TestNode(TokenNode beta, AlphaNode2 alpha,
                     NdProperty prop, boolean unify,
                     Statement ref, int number, boolean flag)
    {
        super(beta, alpha);
        this.property= prop;
        this.neededInputNode= prop.getNeededInputNode();
        prop.setNeededInputNode(this);
        this.unify= unify;
        this.deref= ref;
        this.number= number;
        this.minIndex= -1;
        this.flag= flag;
    }

    /**
     * A node is reused when unify, deref (compared with areEqual) and flag match. prop and number
     * are not compared, so a reused node keeps its own.
     */
    static TestNode getOrCreate(TokenNode beta, AlphaNode2 alpha,
                                   NdProperty prop, boolean unify,
                                   Statement ref, int number,
                                   boolean flag)
    {
        JoinNode2 link;
        TestNode node;

        for (link=beta.getOutputNode2(); link!=null; link=link.getNextLink())
            if (link instanceof TestNode &&
                link.getParent()==alpha)
            {
                node= (TestNode)link;
                if (node.unify==unify &&
                    NdBaseObject.areEqual(node.deref, ref) &&
                    node.flag==flag)
                    return node;
            }
        return new TestNode(beta, alpha, prop, unify, ref, number, flag);
    }

    public String toString()
    {
        String description;

        description= getNodeLabel();
        description+= " prop="+ property;
        description+= " unify="+ unify;
        description+= " deref="+ deref;
        description+= formatLink(getOutputNode(), "alphaSibl");
        description+= formatLink(getNextLink(), "betaSibl");
        return description+ formatLink(getChild(), "out");
    }

    /**
     * Evaluates deref in a context built from the token. A value exception yields null. An Error
     * is rethrown without releasing the context. Any other exception still releases it in finally.
     */
    private NdObject evaluateProperty(Token token,
                                      boolean isCurrent)
    {
        NdObject value;
        RuleActivation ctx;
        boolean releaseContext;

        NdBaseObject.assert_(deref!=null);
        ctx= token.matchWith(null, isCurrent);
        // the context is released unless an Error escapes
        releaseContext= true;
        try
        {
            value= (NdObject)deref.evaluate(ctx);
        }
        catch (NdValueException ex)
                { value= null; }
        catch (Error ex)
        {
            releaseContext= false;
            throw ex;
        }
        finally
        {
            if (releaseContext)
                ctx.release();
        }
        return value;
    }

    /**
     * Example: minIndex 5 with jointCount 3 becomes 3, and -1 with 7 becomes 7. The same count is
     * then pushed down the nextJoin chain.
     */
    void updateMinIndex(int jointCount)
    {
        if (minIndex==-1 || minIndex>jointCount)
            minIndex= jointCount;
        if (nextJoin!=null)
            nextJoin.updateMinIndex(jointCount);
    }

    /**
     * count is signed and must not be zero. The needed node is adjusted and an activation queued
     * only where each exists or applies.
     */
    private void propagateProperty(NdObject target,
                                   NdProperty prop, int count)
    {
        NdBaseObject.assert_(count!=0);
        if (prop.getNeededNode()!=null)
            prop.getNeededNode().adjustObjectCount(target, count);
        if (prop.hasNeededHandler(target))
            getNetwork().addActivation(target, prop, minIndex,
                                       number, flag, count);
    }

    /**
     * Called with a new alpha object. The sign comes from isCurrent and multiplies the number of
     * matching propagated tokens. Example: in deref mode 2 matching tokens on a non-current change
     * propagate -2.
     */
    void activate(RuleActivation ctx)
    {
        int index;
        boolean isCurrent;
        Token token;
        TokenIndex patterns;
        NdObject objectE;
        int i, count, matchCount;

        objectE= ctx.getInstance();
        isCurrent= ctx.isCurrent();
        index= isCurrent ? 1 : -1;
        patterns= getTokenList();
        if (unify)
        {
            // The parent link is prepared before the token list is searched.
            getParentLink().prepare();
            i= patterns.findFirstIndex(objectE);
            if (i<0)
                return;
            count= 0;
            // getMatching returns null past the end or at the first token holding another object,
            // which ends the run of tokens for objectE.
            while ((token= patterns.getMatching(i, objectE))!=null)
            {
                if (token.isPropagated())
                    count++;
                i++;
            }
        }
        else if (deref!=null)
        {
            matchCount= 0;
            count= patterns.count();
            for (i=0; i<count; i++)
            {
                token= patterns.getToken(i);
                if (token.isPropagated() &&
                    evaluateProperty(token, ctx.isCurrent())==objectE)
                    matchCount++;
            }
            if (matchCount==0)
                return;
            count= matchCount;
        }
        else
            count= ((TokenNode)getParentLink()).getAvailable();
        // The unify run may contain no propagated tokens, and the count may also be 0 without
        // unify or deref; nothing is reported then.
        if (count!=0)
            propagateProperty(objectE, property, index*count);
    }

    /**
     * Called with a new token. Without unify, each alpha object that passes the deref test, or
     * every object when deref is null, gets plus or minus 1. With unify only the token's object at
     * the join position is looked up, giving at most one report.
     */
    void propagate(Token token, int joinIndex, boolean isCurrent)
    {
        int i, count, tokenValue;
        ObjectList objects;
        NdObject objectP, objectT;

        tokenValue= isCurrent ? 1 : -1;
        objects= getAlphaObjects();
        if (!unify)
        {
            count= objects.count();
            for (i=0; i<count; i++)
            {
                objectP= objects.getObject(i);
                if (deref==null ||
                    evaluateProperty(token, isCurrent)==objectP)
                    propagateProperty(objectP, property, tokenValue);
            }
            return;
        }
        i= getTokenList().getIndex();
        objectT= token.getPatternObjects()[i];

        // The parent is prepared before its object list is searched.
        getParent().prepare();
        if (objects.lookupSorted(objectT)>=0)
            propagateProperty(objectT, property, tokenValue);
    }

    /**
     * A refreshed stamp also reaches the node registered before this one for the same property.
     */
    boolean updateStamp()
    {
        if (!super.updateStamp())
            return false;
        if (neededInputNode!=null)
            neededInputNode.updateStamp();
        return true;
    }

    void clearState()
    {
    }

    public NdProperty getProperty()
            { return property; }

    public boolean isUnify()
            { return unify; }

    final TestNode getNeededInputNode()
            { return neededInputNode; }

    void setNextJoin(TestNode node)
            { this.nextJoin= node; }

} // class TestNode
