package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 *  Alpha node that keeps the sorted set of objects reaching it and
 *  passes each change on to its child and to its beta target.
 */

public final class AlphaNode2 extends AlphaNode
{
    // network links
    
    private ReteNode     alphaChild;        // the node's child
    private ConditionJoin betaTarget;          // output beta node
    
    // network state
    
    private ObjectList objects;               // vector of instance objects
    
    // construction and initialization
    
    private AlphaNode2 (
        ReteEngine    context,
        NdClass       relation,
        PropertyTest  parent,
        int           index)
    {
        super (context, relation, parent, index);
    }
    
    private AlphaNode2 (ConditionJoin opposite)
    {
        super (opposite);
    }
    
    /**
     *  Returns an existing AlphaNode2 among the nodes for the given
     *  relation, parent and index, or creates a new one.
     */
    
    static AlphaNode2 findOrCreate (
        ReteEngine      context,
        NdClass         relation,
        PropertyTest    parent,
        int             index)    
    {
        // At most one AlphaNode2 is reused per sibling chain; the first one found is returned.
        for (ReteNode node = firstFor (relation, parent, index);
             node != null;
             node = (AlphaNode) node.getOutputNode ())
        {
            if (node instanceof AlphaNode2)
            {
                return (AlphaNode2) node;
            }
        }
        
        return new AlphaNode2 (context, relation, parent, index);
    }
    
    static AlphaNode2 findOrCreateRoot (
        ConditionJoin opposite)
    {
        for (ReteNode node = opposite.getChild ();
             node != null;
             node = (AlphaNode) node.getOutputNode ())
        {
            if (node instanceof AlphaNode2)
            {
                return (AlphaNode2) node;
            }
        }
        
        return new AlphaNode2 (opposite);
    }
    
    // network functions
    
    public String toString ()
    {
        String result = getNodeLabel ();
        result += formatLink (getOutputNode (), "alphaSibl");
        result += formatLink (alphaChild, "out");
        return result;
    }
    
    String describe (int level, String label, boolean includeSiblings)
    {
        NdBaseObject.assert_ (includeSiblings);
        String result = (getOutputNode () == null) ?
            "" : getOutputNode ().describe (level, label, true);

        result += indentString (level, label);
        // alphaChild is dumped without a null check, so it must be set before describe is called.
        result += alphaChild.describe (level + 1, "alpha: ", true);
        return result;
    }
    
    void relinkChild ()
    {
        alphaChild = sortSiblings (alphaChild);
    }
    
    void clearState ()
    {
        // Starts each run with an empty object set. Previously held instances are dropped without
        // propagating any change.
        objects = new ObjectList ();
    }

    /**
     * The objects list stays sorted. A negative lookup result encodes the insertion point as
     * -(idx+1), so -1 inserts at 0. Only a current instance that is absent is added, and only a
     * non-current instance that is present is removed. Repeated asserts or retracts change nothing
     * and propagate nothing.
     */
    void activate (RuleActivation cxt)
    {
        prepare ();
        NdObject instance = cxt.getInstance ();
        int idx = objects.lookupSorted (instance);
        if (idx < 0)            
        {
            if (cxt.isCurrent ())
            {
                objects.insert (-(idx + 1), instance);
                // The list is updated before the child and the beta target are notified, so they
                // see the new set.
                getNetwork ().assertNodes (alphaChild, cxt);
                getNetwork ().assertLinks (betaTarget, cxt);
            }
        }
        else if (! cxt.isCurrent ())
        {
            objects.del (idx);
            getNetwork ().assertNodes (alphaChild, cxt);
            getNetwork ().assertLinks (betaTarget, cxt);
        }
    }
    
    /**
     *  Returns the child of this node.
     *
     *  @return the child node.
     */

    public ReteNode getAlphaChild ()
    {
        return alphaChild;
    }

    /**
     *  SPI method to return the number of objects in the node's vector.
     *
     *  @return the number of objects held by this node.
     */

    public int getObjectCount ()
    {
        // Before clearState has run, objects is null and the count is 0.
        return (objects != null) ? objects.count () : 0;
    }

    /**
     *  SPI method to return the array of objects in this node's vector.
     *  The resultant array is a copy of the interior object vector, so
     *  its not particularly fast.
     * 
     *  @return the objects in the vector.
     */

    public NdObject[] getObjects ()
    {
        // Copies into a new array, so later changes to the node do not reach the caller's array.
        int i, n = getObjectCount ();
        NdObject[] vector = new NdObject[n];
        for (i = 0; i < n; i++)
        {
            vector[i] = objects.getObject (i);
        }

        return vector;
    }

    boolean markSubtree (Vector stack)
    {
        if (! super.markSubtree (stack)) return false;
        if (alphaChild != null)
        {
            alphaChild.markSubtree (stack);
        }
        return true;
    }

    public String describeKey ()
    {
        return String.valueOf (getObjectCount ());
    }
    
    public String getDetails ()
    {
        StringBuffer buffer = new StringBuffer ();
        buffer.append (getNodeLabel ()).append ("\n\n");
        buffer.append ("object count:\t").append (getObjectCount ());
        buffer.append ("\n");
        return buffer.toString ();
    }

    final ConditionJoin getBetaTarget ()
    {
        return betaTarget;
    }
    
    final ReteNode getSuccessor ()
    {
        return alphaChild;
    }
    
    final ObjectList getObjectSet ()
    {
        return objects;
    }
    
    final void setBetaTarget (ConditionJoin opposite)
    {
        betaTarget = opposite;
    }
    
    final void setAlphaChild (ReteNode node)
    {
        alphaChild = node;
    }
}
