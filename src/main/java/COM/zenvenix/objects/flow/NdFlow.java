/*
 * Ordered list of blocks that also records which block owns it and at which index. Construction
 * clones the list and stamps each block with this flow and its index. Structural edits (insert,
 * removeAndInsert and remove) leave this flow untouched: they build a new NdFlow and pass it to
 * replaceInOwner, which hands it to an owning decision block or flow block. Only setBlock changes
 * the list in place, and it announces the change through NdFlowEvents.
 */
package COM.zenvenix.objects.flow;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//
//  Zenvenix flow class 
//
//  An NdFlow contains a list of blocks.
//
//
//////////////////////////////////////////////////////////////////////////


public class NdFlow extends NdFlowElement {

    private NdBlock owner;                                
    private int ownerIndex;

    private Vector blocks;

    public NdBlock getOwner() { 
        return owner;
    }

    public int getOwnerIndex() { 
        return ownerIndex;
    }

    /**
     * Set by the owning block; replaceInOwner relies on the owner to install replacement flows.
     */
    protected void setOwner (NdBlock owner, int index) { 
        this.owner = owner;
        ownerIndex = index;
    }

    public NdBlock getBlock (int index) { 

        if (index < 0 || index >= blocks.size()) { 
            return null;
        }

        return (NdBlock)(blocks.elementAt (index));
    }

    /**
     * The index must already hold a block, so this replaces and never appends; an out-of-range
     * index throws IndexOutOfBoundsException. The new block is positioned and told it is attached
     * before the replace event fires.
     */
    public void setBlock (NdBlock block, int index) { 

        NdBlock original = getBlock (index);

        if (original == null) { 
            throw new IndexOutOfBoundsException();
        }

        blocks.setElementAt (block, index);
        block.setPosition (this, index);
        block.onAttach();

        NdFlowEvents.fireBlockReplaced
            (new NdBlockReplaceEvent (this,
                                      original,
                                      block,
                                      index));
    }

    public Vector getBlocks() { 
        return (Vector)blocks.clone();
    }

    public int size() { 
        return blocks.size();
    }

    public boolean isEmpty() { 
        return (size() == 0);
    }

    public void accept (NdFlowVisitor visitor) { 
        visitor.visitFlow (this);
    }

    /**
     * Every element must be an NdBlock, since getBlock casts each one.
     */
    public void adoptBlocks() { 
        for (int i = 0; i < size(); i++) { 
            getBlock (i).setPosition (this, i);
        }
    }

    public void replaceBlock (NdBlock original, NdBlock block) { 
        setBlock (block, original.getIndex());
    }

    
    /**
     * Throws NullPointerException for a flow with no owner; an owner of any other block type is
     * left unchanged.
     */
    public void replaceInOwner (NdFlow flow) { 

        if (owner == null) { 
            throw new NullPointerException();
        }

        if (owner instanceof NdAbstractDecisionBlock) { 
            ((NdAbstractDecisionBlock)owner).replaceFlow (this, flow);
        } else if (owner instanceof NdFlowBlock) { 
            ((NdFlowBlock)owner).setFlow (flow);
        }
    }

    public void remove() { 
        replaceInOwner (new NdFlow (new Vector()));
    }

    private static boolean insertInto (Vector blocks, 
                                       NdFlowElement element, 
                                       int index) {
        if (element instanceof NdBlock) { 
            blocks.insertElementAt (element, index);
            return true;
        } else if (element instanceof NdFlow) { 
            NdFlow flow = (NdFlow)element;

            // Inserting from the last block back to the first at the same index keeps the flow's
            // order: inserting [X,Y] at 1 of [A,B] gives [A,Y,B], then [A,X,Y,B]. A null element
            // or an element of any other kind inserts nothing and returns false.
            for (int i = flow.size() - 1; i >= 0; i--) { 
                blocks.insertElementAt (flow.getBlock (i), index);
            }
            return true;
        } else { 
            return false;
        }
    }
        
    /**
     * Nothing is passed to the owner when the element is neither a block nor a flow.
     */
    public void insert (NdFlowElement element, int index) { 
        Vector blocks = getBlocks();
        
        if (insertInto (blocks, element, index)) { 
            replaceInOwner (new NdFlow (blocks));
        }
    }

    public void removeAndInsert (Vector removed, NdFlowElement insert) { 
        Vector blocks = getBlocks();
        
        int original_size = blocks.size();
        // insert_index ends as the smallest index, measured after earlier removals, of any removed
        // block found here. For example, [A,B,C,D] with removed [C,B] finds C at 2 and leaves
        // [A,B,D], then finds B at 1 and leaves [A,D], so the insertion goes at 1.
        int insert_index = original_size;

        for (int i = 0; i < removed.size(); i++) { 
            NdBlock block = (NdBlock)(removed.elementAt (i));

            int index = blocks.indexOf (block);

            if (index != -1) { 
                if (index < insert_index) { 
                    insert_index = index;
                }
            }

            blocks.removeElement (block);
        }

        // nothing of the removed blocks was found in this flow
        if (insert_index == original_size) { 
            return;
        }

        // A null insert makes insertInto do nothing, which is how removeBlocks performs a removal
        // with no insertion.
        insertInto (blocks, insert, insert_index);

        replaceInOwner (new NdFlow (blocks));
    }


    public void removeBlocks (Vector blocks) { 
        // The owner still receives a new flow whenever any of the given blocks were found.
        removeAndInsert (blocks, null);
    }


    /**
     * Compares the block lists element by element using each block's contentsEquals; owner and
     * position are ignored.
     */
    public boolean contentsEquals (Object obj) { 
        if (obj instanceof NdFlow == false) { 
            return false;
        }

        NdFlow other = (NdFlow)obj;
        
        return (nullSafeEquals (blocks, other.blocks));
    }

    public String toString() {
        int count = size();

        if (count == 0) { 
            return "";
        }

        StringBuffer buffer = new StringBuffer();

        // Blocks are joined through their toString, so names A, B and C give "[A]-[B]-[C]".
        buffer.append ("[" + getBlock (0) + "]");

        for (int i = 1; i < count; i++) { 
            buffer.append ("-[" + getBlock (i) + "]");
        }

        return buffer.toString();
    }

    public NdFlow (Vector blocks) { 
        // Cloning keeps later changes to the caller's Vector out of this flow, and adoptBlocks
        // then makes every block report this flow and its index here.
        this.blocks = (Vector)(blocks.clone());
        adoptBlocks();
    }

    public NdFlow() { 
        this (new Vector());
    }

    /**
     * Blocks are deep-copied, so the copy holds fresh blocks positioned in it and has no owner.
     */
    public NdFlowElement copy() { 
        return new NdFlow ((Vector)(deepCopy (blocks)));
    }
}
