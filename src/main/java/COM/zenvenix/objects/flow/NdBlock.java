/*
 * Base for the steps of a flow, tracking which flow holds the block and at what index, plus a name
 * and an optional label. NdFlow sets that position through setPosition whenever it adopts or
 * replaces blocks. replaceWith and remove rely on that position, so a block must be placed in a
 * flow before either is called. Removal does not edit the current flow; it builds a new flow
 * without this block and hands it to the flow's owner.
 */
package COM.zenvenix.objects.flow;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//
//  Zenvenix Block class 
//
//  An NdBlock is an element of a flow.
//
//
//////////////////////////////////////////////////////////////////////////


public abstract class NdBlock extends NdFlowElement {

    private NdFlow flow;
    private int index;
    
    private String name;
    private String label;


    public NdFlow getFlow() { 
        return flow;
    }

    public int getIndex() { 
        return index;
    }

    /**
     * Called by NdFlow, so flow and index always describe where the block currently sits.
     */
    protected void setPosition (NdFlow flow, int index) { 
        this.flow = flow;
        this.index = index;
    }

    public String getName() { 
        return name;
    }

    public void setName (String name) { 
        this.name = name;
    }
    
    public String getLabel() { 
        return label;
    }

    public void setLabel (String label) { 
        this.label = label;
    }

    public void onAttach() { }

    /**
     * A replacement with no label inherits this block's label, then takes this block's index in
     * the flow.
     */
    public void replaceWith (NdBlock block) { 

        if (block.getLabel() == null) { 
            block.setLabel (getLabel());
        }

        flow.replaceBlock (this, block);
    }

    public void remove() { 
        // getBlocks returns a copy, so removing from it leaves the current flow untouched until
        // the owner installs the new one.
        Vector blocks = flow.getBlocks();

        blocks.removeElement (this);
        flow.replaceInOwner (new NdFlow (blocks));
    }

    /**
     * Blocks are equal in content when their names match, two null names included; labels and
     * positions are ignored.
     */
    public boolean contentsEquals (Object obj) { 
        if (obj instanceof NdBlock == false) { 
            return false;
        }

        NdBlock other = (NdBlock)obj;

        return (nullSafeEquals (name, other.name));
    }

    public String toString() { 
        return name;
    }

    protected NdBlock (String name) { 
        setName (name);
    }
}
