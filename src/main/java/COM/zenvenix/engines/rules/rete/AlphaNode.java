/*
 * Abstract base for nodes that hang off an NdClass, a PropertyTest slot, an AlphaNode2 or a
 * ConditionJoin. Each constructor splices the new node in at the head of its parent's singly
 * linked child list. It does this by making the old head its output sibling and then registering
 * itself as the new head. firstFor reads the same head back. sortSiblings reorders such a list by
 * rank, and activate2 hands a match to the network starting at this node.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.util.NdBaseObject;

public abstract class AlphaNode extends ReteNode {

    private NdClass ndClass;

    /**
     * With a PropertyTest parent the node heads the list kept at valueIndex. Without one it
     * becomes the class's first alpha node.
     */
    AlphaNode(ReteEngine net, NdClass ndClass,
                            PropertyTest parent,
                            int valueIndex)
    {
        super(net, parent);
        this.ndClass= ndClass;
        if (parent!=null)
        {
            // The old head is read before the slot is overwritten; in the other order the existing
            // siblings would be lost.
            setOutput(parent.childAt(valueIndex));
            parent.setChild(valueIndex, this);
        }
        else
        {
            setOutput(ndClass.getFirstAlphaNode());
            ndClass.setFirstAlphaNode(this);
        }
    }

    AlphaNode(AlphaNode2 parent)
    {
        super(parent.getNetwork(), parent);
        setOutput(parent.getSuccessor());
        parent.setAlphaChild(this);
    }

    AlphaNode(ConditionJoin input)
    {
        super(input.getNetwork(), input);
        setOutput(input.getChild());
        input.setChild(this);
    }

    /**
     * Makes the same choice as the first constructor: the class list when parent is null,
     * otherwise the parent's entry at valueIndex.
     */
    static final AlphaNode firstFor(NdClass ndClass,
                                    PropertyTest parent,
                                    int valueIndex)
    {
        if (parent==null)
            return ndClass.getFirstAlphaNode();
        return parent.getChild(valueIndex);
    }

    /**
     * The parent chain is described one level deeper first, so ancestors print above this node's
     * own indented line.
     */
    String describe(int level)
    {
        String s;

        s= getParent()==null ? "" :
            getParent().describe(level+1);

        s+= describeIndented(level);
        return s;
    }

    public NdClass getNdClass()
            { return ndClass; }

    /**
     * Insertion sort of the output-linked sibling list into ascending rank, returning the new
     * head. Example with ranks 3,1,2: 3 starts the list, 1 goes in front, and 2 is walked past 1
     * and put before 3, giving 1,2,3.
     */
    ReteNode sortSiblings(ReteNode firstLink)
    {
        int count;
        ReteNode current, next, bottom;
        int rank;

        if (firstLink==null)
            return null;
        bottom= firstLink;
        current= firstLink.getOutputNode();
        // Detaches the first node so that it forms a one-element sorted list.
        firstLink.setOutput(null);
        count= 1;
        while (current!=null)
        {
            count++;
            next= current.getOutputNode();
            rank= current.getRank();
            // A rank no higher than the current head goes to the front, so an equal rank lands
            // ahead of those inserted earlier.
            if (rank<=bottom.getRank())
            {
                current.setOutput(bottom);
                bottom= current;
            }
            else
            {
                // firstLink is reused as a cursor that stops before the first node whose rank is
                // not lower than the one being inserted.
                firstLink= bottom;
                while (firstLink.getOutputNode()!=null &&
                       firstLink.getOutputNode().getRank()<rank)
                    firstLink= firstLink.getOutputNode();
                current.setOutput(firstLink.getOutputNode());
                firstLink.setOutput(current);
            }
            current= next;
        }
        // Check pass: ranks must not decrease, and count ends at 1 only if every node seen while
        // sorting is still linked.
        firstLink= bottom;
        while (firstLink.getOutputNode()!=null)
        {
            NdBaseObject.assert_(firstLink.getRank() <=
                        firstLink.getOutputNode().getRank());
            firstLink= firstLink.getOutputNode();
            count--;
        }
        NdBaseObject.assert_(count==1);
        return bottom;
    }

    public void activate2(RuleActivation match)
    {
        getNetwork().assertNodes(this, match);
    }

} // class AlphaNode
