/*
 * Alpha node that tests one property of the activation's instance and hands the activation to one
 * of three child lists: true, false or unknown. findOrCreate and findOrCreateRoot reuse a sibling
 * with the same property and an equal predicate before building a new node. activate may skip the
 * test, selectBranch picks the child, and the network's assertNodes carries the activation into
 * it. The node holds no per-object state, so clearState does nothing. Children are addressed as 1
 * for true, 0 for false and -1 for unknown through childAt and setChild.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public final class PropertyTest extends AlphaNode
{
    // instance data
    
    private NdProperty property;
    private Statement predicate;
    
    /**
     * Each child is the head of a sibling list linked through getOutputNode, which is how describe
     * walks it and sortSiblings reorders it.
     */
    private AlphaNode trueChild;
    private AlphaNode falseChild;
    private AlphaNode unknownChild;
    
    // construction and initialization
    
    private PropertyTest (
        ReteEngine       context,
        NdClass          relation,
        PropertyTest     parent,
        int              index,
        NdProperty       property,
        Statement   predicate)    
    {
        super (context, relation, parent, index);
        this.property = property;
        this.predicate = predicate;
    }
    
    private PropertyTest (
        ConditionJoin    opposite,
        NdProperty       property,
        Statement   predicate)
    {
        super (opposite);
        this.property = property;
        this.predicate = predicate;
    }
    
    static PropertyTest findOrCreate (
        ReteEngine      context,
        NdClass         relation,
        PropertyTest    parent,
        int             index,            
        NdProperty      property,
        Statement  predicate)
    {
        // Siblings for the same relation, parent and index are scanned; the property is compared
        // by reference and the predicate with areEqual, so the same property under another
        // predicate gets its own node.
        for (ReteNode node = firstFor (relation, parent, index);
             node != null;
             node = (AlphaNode) node.getOutputNode ())
        {
            if (node instanceof PropertyTest)
            {
                PropertyTest candidate = (PropertyTest) node;
                if ((candidate.property == property)&&
                    NdBaseObject.areEqual (candidate.predicate, predicate))
                {
                    return candidate;
                }
            }
        }
        
        return new PropertyTest (
            context, relation, parent, index, property, predicate);
    }
    
    static PropertyTest findOrCreateRoot (
        ConditionJoin opposite,
        NdProperty property,
        Statement predicate)
    {
        // Same search as findOrCreate, but over the children hanging from the opposite join.
        for (ReteNode node = opposite.getChild ();
             node != null;
             node = (AlphaNode) node.getOutputNode ())
        {
            if (node instanceof PropertyTest)
            {
                PropertyTest candidate = (PropertyTest) node;
                if ((candidate.property == property)&&
                    NdBaseObject.areEqual (candidate.predicate, predicate))
                {
                    return candidate;
                }
            }
        }
        
        return new PropertyTest (opposite, property, predicate);
    }
    
    // network functions
    
    public String toString ()
    {
        String result = getNodeLabel ();
        result += " prop=" + property;
        result += " pred=" + predicate;
        result += formatLink (getOutputNode (), "alphaSibl");
        result += formatLink (trueChild, "true");
        result += formatLink (falseChild, "false");
        result += formatLink (unknownChild, "unknown");
        return result;
    }
    
    String describe (int level, String label, boolean includeSiblings)
    {
        NdBaseObject.assert_ (includeSiblings);
        // Siblings are described first at this level, then this node, then each non-null child one
        // level deeper with its branch label.
        String result = (getOutputNode () == null) ?
            "" : getOutputNode ().describe (level, label, true);
        result += indentString (level, label);
        if (trueChild != null)
        {
            result += trueChild.describe (level + 1, "true: ", true);
        }
        
        if (falseChild != null)
        {
            result += falseChild.describe (level + 1, "false: ", true);
        }
        
        if (unknownChild != null)
        {
            result += unknownChild.describe (level + 1, "unknown: ", true);
        }
        
        return result;
    }
    
    void relinkChildren ()
    {
        // Casts are needed because sortSiblings returns a ReteNode.
        trueChild = (AlphaNode) sortSiblings (trueChild);
        falseChild = (AlphaNode) sortSiblings (falseChild);
        unknownChild = (AlphaNode) sortSiblings (unknownChild);
    }

    void clearState () {}
    
    private AlphaNode selectBranch (RuleActivation cxt)
    {
        AlphaNode successor;
        NdObject instance = cxt.getInstance ();
        // With no predicate only UNKNOWN is checked: any other value, even one that reads as
        // false, selects trueChild, so falseChild is never chosen on this path. The raw value is
        // read in the current or previous state according to cxt.isCurrent.
        if (predicate == null)
        {
            Object value = instance.getRawPropertyValue (
                property, cxt.isCurrent ());
            if (value == NdValueException.UNKNOWN)
            {
                successor = unknownChild;
            }
            else
            {
                successor = trueChild;
            }
        }
        else
        {
            try
            {
                Boolean truth = evaluateStatement (predicate, cxt);
                // A null result drops the activation here; only the Boolean.TRUE instance selects
                // trueChild, and any other non-null result selects falseChild.
                successor = (truth == null) ? null :
                    (truth == Boolean.TRUE)  ? trueChild : falseChild;
            }
            catch (NdValueException e)
            {
                // If evaluation throws, the activation goes to unknownChild only when the property
                // itself is UNKNOWN; otherwise nothing is selected.
                Object value = instance.getRawPropertyValue (
                    property, cxt.isCurrent ());
                successor = (value == NdValueException.UNKNOWN) ?
                    unknownChild : null;
            }
        }
        
        return successor;
    }
    
    void activate (RuleActivation cxt)
    {
        NdObject    instance = cxt.getInstance ();
        
        // The shortcut needs all three: the agent enables it, this node has no parent, and the
        // instance reports no need to propagate this property.
        if ((getNetwork ().getAgent ().optimizePropertyTests ())&&
            (getParent () == null)&&
            (! instance.propertyNeedsPropagation (property)))
        {
            return;
        }
        
        AlphaNode successor = selectBranch (cxt);
        // successor is null when the chosen branch is empty or no branch applies, and then nothing
        // is asserted.
        if (successor != null)
        {
            getNetwork ().assertNodes (successor, cxt);
        }
    }
    
    // SPI methods
    
    /**
     *  Returns the property tested on this node.
     *
     *  @return the property tested.
     */

    public NdProperty getProperty ()
    {
        return property;
    }
    
    /**
     *  Returns the predicate used to test instances reaching this node.
     *  If the predicate is null, the property is only tested for an
     *  UNKNOWN value.
     *
     *  @return the predicate of the node, or null.
     */
    
    public Statement getPredicate ()
    {
        return predicate;
    }    

    /**
     *  Returns the specified child of this node: 1 for the true child,
     *  0 for the false child and -1 for the unknown child.
     *
     *  @param i the index of the child to return.
     *
     *  @return the specified child.
     */

    public AlphaNode getChild (int i)
    {
        return childAt (i);
    }

    public String describeKey ()
    {
        if (predicate != null)
        {
            // The predicate's text is used as the key when there is one; otherwise the property's
            // text is used.
            return String.valueOf (predicate);
        }
        else
        {
            return String.valueOf (property);
        }
    }
    
    public String getDetails ()
    {
        StringBuffer buffer = new StringBuffer ();
        buffer.append ("ALPHA TEST\n\n");
        buffer.append ("predicate:\t").append (predicate).append ("\n");
        buffer.append ("property:\t").append (property).append ("\n");
        return buffer.toString ();
    }
        
    boolean markSubtree (Vector stack)
    {
        if (! super.markSubtree (stack)) return false;
        // Children are marked in the order unknown, false, true.
        if (unknownChild != null)
        {
            unknownChild.markSubtree (stack);
        }
        
        if (falseChild != null)
        {
            falseChild.markSubtree (stack);
        }
        
        if (trueChild != null)
        {
            trueChild.markSubtree (stack);
        }
        return true;
    }

    /**
     *  Returns the tested property.
     *
     *  @return the property tested by this node.
     */
    
    final NdProperty getTestedProperty ()
    {
        return property;
    }
    
    final AlphaNode childAt (int out)
    {
        switch (out)
        {
        // Any index other than 0, 1 or -1 throws an internal error.
        case 0 :
            return falseChild;
        
        case 1 :
            return trueChild;
        
        case -1 :
            return unknownChild;
        
        default :
            throw NdBaseObject.internalError ("bad out");
        }
    }
    
    final void setChild (int out, AlphaNode node)
    {
        switch (out)
        {
        // Uses the same index mapping as childAt.
        case 0 :
            falseChild = node;
            break;
        
        case 1 :
            trueChild = node;
            break;
        
        case -1 :
            unknownChild = node;
            break;
        
        default :
            throw NdBaseObject.internalError ("bad out");
        }
    }
}
