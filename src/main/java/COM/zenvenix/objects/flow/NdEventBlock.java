/*
 * Holds the ordered list of flow events that a block of a flow waits for. The list is cloned on
 * the way in and on the way out, so a Vector passed in or handed back cannot change the block's
 * list, though the event objects themselves are shared.
 */
package COM.zenvenix.objects.flow;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//
//  Zenvenix Event Block class 
//
//  An NdEventBlock holds the events that a flow waits for.
//
//
//////////////////////////////////////////////////////////////////////////


public class NdEventBlock extends NdBlock {

    private Vector events;
    private static int instanceCount = 0;

    /**
     * Returns null rather than throwing for an index outside 0 to size minus 1.
     */
    public NdFlowEvent getEvent (int index) {
        if (index < 0 || index >= events.size()) {
            return null;
        }
        
        return (NdFlowEvent)events.elementAt (index);
    }

    public Vector getEvents() { 
        return (Vector)(events.clone());
    }

    public int getEventCount() { 
        return events.size();
    }
    
    public void accept (NdFlowVisitor visitor) { 
        visitor.visitEventBlock (this);
    }

    public boolean contentsEquals (Object obj) { 
        if (obj instanceof NdEventBlock == false) { 
            return false;
        }

        NdEventBlock that = (NdEventBlock)obj;

        // Equal in content when the names match and the event lists match element by element, in
        // order.
        return (super.contentsEquals (that) &&
                nullSafeEquals (events, that.events));
    }


    public NdEventBlock (String name, Vector events) { 

        super (name);

        this.events = (Vector)(events.clone());
    }

    /**
     * Named from a localized prefix plus the class-wide counter, and starts with no events.
     */
    public NdEventBlock() { 
        this (NdStrings.getString ("EventWait") + ++instanceCount,
              new Vector());
    }

    public NdFlowElement copy() { 
        // deepCopy copies any flow elements among the events and reuses other values as they are.
        NdBlock block = new NdEventBlock (getName(),
                                          (Vector)(deepCopy (events)));
        block.setLabel (getLabel());
        return block;
    }
}
