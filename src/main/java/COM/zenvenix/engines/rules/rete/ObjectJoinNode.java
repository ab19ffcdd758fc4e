/*
 * Beta join with no test, forming the cross product of beta tokens and alpha objects. activate
 * handles a new alpha object by extending every propagated token with it. propagate handles a new
 * token by extending it with each alpha object. Each extended token goes to the child through the
 * network, and is released straight away unless something downstream memorized it.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdObject;

public final class ObjectJoinNode extends BetaJoinNode {

    private ObjectJoinNode(TokenNode beta, AlphaNode2 alpha)
    {
        super(beta, alpha);
    }

    /**
     * Walks beta's join list through the next links and reuses the first ObjectJoinNode whose
     * parent is alpha.
     */
    static ObjectJoinNode getOrCreate(TokenNode beta, AlphaNode2 alpha)
    {
        JoinNode2 link;

        for (link=beta.getOutputNode2(); link!=null; link=link.getNextLink())
            if (link instanceof ObjectJoinNode &&
                link.getParent()==alpha)
                return (ObjectJoinNode)link;
        return new ObjectJoinNode(beta, alpha);
    }

    public String toString()
    {
        String description;

        description= getNodeLabel();
        description+= formatLink(getOutputNode(), "alphaSibl");
        description+= formatLink(getNextLink(), "betaSibl");
        return description+ formatLink(getChild(), "out");
    }

    /**
     * Only propagated tokens are extended. Example: with 3 tokens of which 2 are propagated, 2
     * extended tokens are sent, and each token's position i is passed as the join index.
     */
    void activate(RuleActivation ctx)
    {
        int i, count;
        Token token, token2;
        TokenIndex patterns;
        NdObject inst;

        inst= ctx.getInstance();
        patterns= getTokenList();
        count= patterns.count();
        for (i=0; i<count; i++)
        {
            token= patterns.getToken(i);
            if (token.isPropagated())
            {
                token2= Token.extend(token, inst);
                getNetwork().propagateChange(getChild(),
                                             token2, i,
                                             ctx.isCurrent());
                // A token stored downstream is left alone; any other is freed here, since nothing
                // else keeps it.
                if (!token2.isMemorized())
                    token2.release();
            }
        }
    }

    /**
     * Every alpha object yields one extended token. With an empty memory nothing is sent.
     */
    void propagate(Token token, int joinIndex, boolean isCurrent)
    {
        int i, count;
        ObjectList inputs;
        Token token2;

        inputs= getAlphaObjects();
        count= inputs.count();
        for (i=0; i<count; i++)
        {
            token2= Token.extend(token, inputs.getObject(i));
            getNetwork().propagateChange(getChild(),
                                         token2, joinIndex,
                                         isCurrent);
            if (!token2.isMemorized())
                token2.release();
        }
    }

    void clearState()
    {
        return;
    }

} // class ObjectJoinNode
