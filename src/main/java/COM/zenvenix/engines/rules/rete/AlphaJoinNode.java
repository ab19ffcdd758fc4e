package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.util.NdArray;

/*
 * Join node that passes a token on when the token's pattern object at the
 * token list's index is in the alpha node's object set.
 */

public final class AlphaJoinNode extends BetaJoinNode
{
	private AlphaJoinNode (TokenNode parent, AlphaNode2 alpha3)
	{
		super (parent, alpha3);
	}
	/**
	 * Reuses an existing AlphaJoinNode under this parent when it reads from the same alpha node.
	 * Otherwise it builds a new one, which the BetaJoinNode constructor links into the parent's
	 * output chain.
	 */
	static AlphaJoinNode obtain (TokenNode parent, AlphaNode2 alpha3)
	{
		AlphaJoinNode result;
		for (JoinNode2 node = parent.getOutputNode2 ();
				node != null; node = node.getNextLink ())
		{
			if (node instanceof AlphaJoinNode)
			{
				result = (AlphaJoinNode) node;
				if (result.getParent() == alpha3) return result;
			}
		}
		result = new AlphaJoinNode (parent, alpha3);
		return result;
	}
	public String toString ()
	{
		String temp = getNodeLabel ();
		temp = temp + formatLink (getOutputNode (), "alphaSibl");
		temp = temp + formatLink (getNextLink (), "betaSibl");
		temp = temp + formatLink (getChild (), "out");
		return temp;
	}
	// activate each existing token against a single new object:
	    // loop over the tokens that match the object.
	
	    void activate (RuleActivation activation)
	    {
	        NdObject object = activation.getInstance();
	        TokenIndex left = getTokenList ();
	        // Runs before the index lookup so that findFirstIndex and getMatching see the prepared
	        // token list.
	        getParentLink().prepare();
	        int ptr = left.findFirstIndex (object);
	        // A negative index means no token matches the object, so nothing is scheduled.
	        if (ptr < 0) return;
	        Token token;
	        // Walks consecutive entries from the first match. Only propagated tokens go on, with
	        // the activation's current flag as the sign.
	        while ((token = left.getMatching (ptr, object)) != null)
	        {
	            if (token.isPropagated ()) {
	                getNetwork().propagateChange (getChild(), token, ptr, activation.isCurrent());
	            }
	            ptr++;
	        }
	    }
	
	    void propagate (Token token, int index, boolean sign)
	    {
	        int j = getTokenList().getIndex();
	        NdArray s = getAlphaObjects();
	        getParent().prepare();
	        // Looks up the token's pattern object at the token list's index in the alpha object
	        // set. If it is absent, the token stops here.
	        int ptr = s.lookupSorted (token.getPatternObjects()[j]);
	        if (ptr < 0) return;
	        getNetwork().propagateChange (getChild(), token, index, sign);
	    }
	
	
	    void clearState ()
	    {
	        // nothing
	    }
}
