/*
 * Joins two alpha memories: its parent AlphaNode2 (the input) and alphaMemory. A match arriving
 * from either side reaches the child list in output2 only if its instance is in the other side's
 * sorted object set. getOrCreate shares joins by reusing one that already hangs off input with the
 * same alpha memory. Each new join is also pushed onto alphaMemory's beta-target chain, and
 * updateStamp later walks that chain through ancestor. Rank, use count and cost are carried over
 * to alphaMemory as well.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public final class ConditionJoin extends AlphaNode {

    private AlphaNode   output2;  // first child node; further children are linked as siblings

    /**
     * Set that activate tests; rightActivate tests the parent's set instead.
     */
    private AlphaNode2      alphaMemory;
    /**
     * The join that was alpha's beta target before this one, forming a chain through all joins
     * using that memory.
     */
    private ConditionJoin   ancestor;

    private ConditionJoin(AlphaNode2 input, AlphaNode2 alpha)
    {
        super(input);
        this.alphaMemory= alpha;
        // The previous target is saved before it is replaced, otherwise the chain would be cut.
        this.ancestor= alpha.getBetaTarget();
        alpha.setBetaTarget(this);
    }

    final AlphaNode getChild()
                    { return output2; }

    /**
     * Walks input's successors through their output links and skips any that are not joins. It
     * returns the first join on the same alpha memory, or else builds and links a new one.
     */
    static ConditionJoin getOrCreate(AlphaNode2 input, AlphaNode2 alpha)
    {
        ReteNode link;
        ConditionJoin node;

        for (link=input.getSuccessor(); link!=null;
             link=link.getOutputNode())
            if (link instanceof ConditionJoin)
            {
                node= (ConditionJoin)link;
                if (node.alphaMemory==alpha)
                    return node;
            }
        return new ConditionJoin(input, alpha);
    }

    public String toString()
    {
        String description;

        description= getNodeLabel();
        description+= formatLink(output2, "output");
        return description;
    }

    /**
     * Both inputs are described one level deeper before this node's own line.
     */
    String describe(int level)
    {
        String s;

        s= getParent().describe(level+1);
        s+= alphaMemory.describe(level+1);
        s+= describeIndented(level);
        return s;
    }

    /**
     * Later siblings are printed first by recursing through the output link, and then children
     * indented one level as "output: ". Callers must pass last as true.
     */
    String describe(int currentIndent, String preamble,
                    boolean last)
    {
        String dumpString;

        NdBaseObject.assert_(last);
        dumpString= getOutputNode()==null ? "" :
               getOutputNode().describe(currentIndent,
                                    preamble, true);
        dumpString+= indentString(currentIndent, preamble);
        if (output2!=null)
            dumpString+=
                output2.describe(currentIndent+1,
                            "output: ", true);
        return dumpString;
    }

    void sortOutputs()
    {
        // The sorted head is cast to AlphaNode, the general type of every child.
        output2= (AlphaNode)sortSiblings(output2);
    }

    void clearState()
    {
    }

    void activate(RuleActivation match)
    {
        activateIfMatched(alphaMemory, match);
    }

    void rightActivate(RuleActivation match)
    {
        activateIfMatched((AlphaNode2)getParent(), match);
    }

    /**
     * lookupSorted gives a negative result when the instance is absent, and then nothing
     * propagates. For example, a match on an object missing from the other memory stops here.
     */
    private void activateIfMatched(AlphaNode2 alpha,
                                   RuleActivation match)
    {
        if (alpha.getObjectSet().lookupSorted(
                match.getInstance())<0)
            return;
        getNetwork().assertNodes(output2, match);
    }

    /**
     * Children are visited only when the base call reports that this node was newly marked.
     */
    boolean markSubtree(Vector queue)
    {
        if (!super.markSubtree(queue))
            return false;
        output2.markSubtree(queue);
        return true;
    }

    public String getLabel()
    {
        return "";
    }

    public String getDetails()
    {
        return getNodeLabel()+ "\n";
    }

    /**
     * The rank reaches alphaMemory only if the base call accepted it.
     */
    boolean setRank(int highestRank)
    {
        if (!super.setRank(highestRank))
            return false;
        alphaMemory.setRank(highestRank);
        return true;
    }

    void incrementUseCount()
    {
        super.incrementUseCount();
        alphaMemory.incrementUseCount();
    }

    /**
     * The memory's cost is split among its users. Example: a memory costing 12 with use count 3
     * adds 4 to this node's own cost.
     */
    public double computeCost()
    {
        return super.computeCost() +
                        alphaMemory.computeCost()/
                        alphaMemory.getUseCount();
    }

    /**
     * A refreshed stamp spreads back along the ancestor chain to earlier joins on the same memory.
     */
    boolean updateStamp()
    {
        if (!super.updateStamp())
            return false;
        if (ancestor!=null)
            ancestor.updateStamp();
        return true;
    }

    final ConditionJoin getAncestor()
    {
        return ancestor;
    }

    final AlphaNode2 getAlphaMemory()
    {
        return alphaMemory;
    }

    final void setChild(AlphaNode node)
            { output2= node; }

} // class ConditionJoin
