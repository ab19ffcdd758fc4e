/*
 * Abstract network node that keeps two links beyond those of ReteNode: parent2, a node of the same
 * kind whose chain several operations climb, and next, which chains nodes into singly linked
 * lists. describe, markDirty, setRank, incrementUseCount, computeCost and updateStamp also reach
 * the parent2 chain, while markSubtree follows next instead. sortList reorders a next-linked list
 * by rank. Subclasses supply propagate.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
 *  Base class for network nodes that keep a link to a parent node of
 *  the same kind and a next link used to chain them into lists.
 */

public abstract class JoinNode2 extends ReteNode
{
    // network links
    
    private JoinNode2 parent2;              // the parent JoinNode2
    private JoinNode2 next;                 // a pointer for linked lists
        
    // construction and initialization
    
    JoinNode2 (ReteEngine context, JoinNode2 parent, AlphaNode w)
    {
        super (context, w);
        this.parent2 = parent;
    }
    
    // network functions
    
    final String describe (int level)
    {
        // Output lists the parent2 chain first, then the getParent chain, each one level deeper,
        // and this node's own line last, so ancestors print above the node.
        return
        ((parent2 == null) ? "" : parent2.describe (level + 1)) +
        ((getParent () == null) ? "" : getParent ().describe (level + 1)) +
        describeIndented (level);
    }

    abstract void propagate (Token token, int plusMinus, boolean cache);
    
    public JoinNode2 getParent2 ()
    {
        return parent2;
    }

    public JoinNode2 getNext ()
    {
        return next;
    }

    boolean markSubtree (Vector stack)
    {
        if (! super.markSubtree (stack)) return false;
        if (next != null)
        {
            next.markSubtree (stack);
        }
        return true;
    }

    boolean markDirty (Vector stack)
    {
        // A visited node returns at once, so each node in the parent2 chain is marked only once
        // per pass; the stack is only handed upward here.
        if (isVisited ()) return false;
        setVisited (true);
        if (parent2 != null)
        {
            parent2.markDirty (stack);
        }

        return true;
    }

    public void invalidate (Vector damaged)
    {
        // Marks are cleared first because markDirty stops on any node still flagged from an
        // earlier pass.
        getNetwork ().clearMarks ();
        markDirty (damaged);
    }
    
    boolean setRank (int rank)
    {
        if (super.setRank (rank))
        {
            // The parent is re-ranked only when the superclass accepted the new rank; a false
            // result stops the climb.
            if (parent2 != null) parent2.setRank (rank);
            return true;
        }
        else
        {
            return false;
        }
    }

    void incrementUseCount ()
    {
        super.incrementUseCount ();
        if (parent2 != null) parent2.incrementUseCount ();
    }

    public double computeCost ()
    {
        double cost = super.computeCost ();
        if (parent2 != null)
        {
            // The parent's cost is shared among its users: a parent costing 8 with a use count of
            // 4 adds 2 to this node.
            cost += parent2.computeCost () / parent2.getUseCount ();
        }
        
        return cost;
    }

    JoinNode2 sortList (JoinNode2 list)
    {
        if (list == null) return null;
        
        // insertion sort of the next-linked list by rank
        
        int         len = 1;
        // The first node is detached as a one-element sorted result, and the rest are inserted one
        // at a time.
        JoinNode2 nextList = list.next;
        JoinNode2 result = list;
        list.next = null;
        
        while (nextList != null)
        {
            len++;
            JoinNode2 link = nextList;
            nextList = link.next;
            
            int rank = link.getRank ();
            // A rank equal to the head's goes in front, and the scan below stops before the first
            // equal rank, so equal ranks end up in reverse input order. Ranks 3, 1, 2 give 3, then
            // 1-3, then 1-2-3.
            if (rank <= result.getRank ())
            {
                link.next = result;
                result = link;
            }
            else
            {
                JoinNode2 apex;
                for (apex = result;
                     ((apex.next != null)&&(apex.next.getRank() < rank));
                     apex = apex.next)
                    ;
                
                link.next = apex.next;
                apex.next = link;
            }
        }

        // verify the order and that no node was lost
        
        JoinNode2 n = result;
        // len counted the input nodes; each link walked here lowers it by one, so ending at 1
        // shows the sorted list has as many nodes.
        while (n.next != null)
        {
            NdBaseObject.assert_(n.getRank() <= n.next.getRank());
            n = n.next;
            len--;
        }
        
        NdBaseObject.assert_(len == 1);
        return result;
    }

    boolean updateStamp ()
    {
        if (! super.updateStamp ()) return false;
        if (parent2 != null) parent2.updateStamp();

        return true;
    }
    
    final JoinNode2 getParentLink ()
    {
        return parent2;
    }
    
    final JoinNode2 getNextLink ()
    {
        return next;
    }
    
    final void setNextLink (JoinNode2 node)
    {
        next = node;
    }
    
    final void setParentLink (JoinNode2 node)
    {
        parent2 = node;
    }
}
