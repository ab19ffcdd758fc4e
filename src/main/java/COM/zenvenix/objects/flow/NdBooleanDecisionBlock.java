/*
 * Builds decision blocks whose arms are flows paired with boolean condition texts, filling in
 * defaults when only a name or an arm count is given. Every auto-naming constructor increments one
 * class-wide counter and appends it to the name. The full constructor and copy keep the name
 * exactly as given.
 */
package COM.zenvenix.objects.flow;

import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//
//  Zenvenix Boolean Decision Block class 
//
//  A decision block whose arms are chosen by boolean values.
//
//////////////////////////////////////////////////////////////////////////


public class NdBooleanDecisionBlock extends NdAbstractDecisionBlock {

    /**
     * Shared by all instances; starting from zero, two successive blocks built with the name
     * "Check" become "Check1" and "Check2".
     */
    private static int instanceCount = 0;
    
    public void accept (NdFlowVisitor visitor) { 
        visitor.visitBooleanDecisionBlock (this);
    }
    
    public NdBooleanDecisionBlock (String name, 
                                   Vector flows,
                                   Vector conditions) { 

        super (name, flows, conditions, TRUE_TEXT, "boolean");
    }

    /**
     * Each arm gets its own empty flow and the condition "true"; an arm count of zero gives a
     * block with no arms.
     */
    public NdBooleanDecisionBlock (String name, int arms) { 
        this (name + ++instanceCount,
              copyElements (new NdFlow(), arms),
              repeatValue (TRUE_TEXT, arms));
    }

    /**
     * Always gives exactly two arms, with the conditions "true" then "false".
     */
    public NdBooleanDecisionBlock (String name) { 
        this (name + ++instanceCount,
              copyElements (new NdFlow(), 2),
              pairOf (TRUE_TEXT, FALSE_TEXT));
    }

    public NdBooleanDecisionBlock (int arms) { 
        this (NdStrings.getString ("BooleanDecision") + ++instanceCount,
              copyElements (new NdFlow(), arms),
              repeatValue (TRUE_TEXT, arms));
    }

    /**
     * Delegates to the arm-count constructor, so both default arms have the condition "true",
     * unlike the name-only constructor.
     */
    public NdBooleanDecisionBlock() { 
        this (2);
    }

    /**
     * Flows and conditions are deep-copied, so the copy shares no flows with this block; the name
     * is reused without advancing the counter.
     */
    public NdFlowElement copy() {
        NdBlock block = new NdBooleanDecisionBlock (getName(),
                                                    (Vector)(deepCopy (getFlows())),
                                                    (Vector)(deepCopy (getConditions())));
        block.setLabel (getLabel());
        return block;
    }
}
