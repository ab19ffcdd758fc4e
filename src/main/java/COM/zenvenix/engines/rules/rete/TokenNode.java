package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/**
	Memory node that stores tokens of a given size and
	forwards them to its output node. Tokens that do not yet
	match are kept as pending until they can be propagated.
*/
public abstract class TokenNode extends JoinNode2
{
	// the node that receives the propagated tokens
	private JoinNode2 outputNode;

	private TokenIndex tokens;
	private int unifyIndex;
	private int tokenSize;
	private int pendingCount;
	private RuleNode rule; // the rule for which propagation is pending
	// next memory attached to the same rule
	private TokenNode linkedNode;

	TokenNode(ReteEngine engine, JoinNode2 parent, int a, int i)
	{
		super(engine, parent, null);
		this.tokenSize = a;
		this.unifyIndex = i;
		setOutput(null);
	}
	
	/**
	 * Token size 1, with no unify index.
	 */
	TokenNode(ReteEngine network, JoinNode2 parent)
	{
		this(network, parent, 1, -1);
	}
	
	/**
	 * -1 means no index. A request of -1 always fits, and an unset node adopts the first index it
	 * is given. For example, an unset node given tryUnify(2) takes 2, and a later tryUnify(3) is
	 * false.
	 */
	final boolean tryUnify(int rower)
	{
		if ((rower == -1) || (rower == unifyIndex))
			return true;
		if (unifyIndex == -1)
		{
			unifyIndex = rower;
			return true;
		} else
			return false;
	}	

	public String toString()
	{
		String strJx= getNodeLabel();
		strJx +=" unifyI=" + unifyIndex;
		strJx +=" tokSize=" + tokenSize;
		strJx +=formatLink(getOutputNode(), "alphaSibl");
		strJx +=formatLink(getNextLink(), "betaSibl");
		strJx +=formatLink(outputNode, "out");
		return strJx;
	}

	final String describe(int indent, String prefix, boolean forward)
	{
		String x;
		if (forward)
		{
			NdBaseObject.assert_(getParentLink() == null);
			x = getOutputNode() == null ? "" :
					(getOutputNode().describe(indent, prefix, true));
		} else
		{
			NdBaseObject.assert_(getParent() == null);
			x = (getNextLink() == null ? "" :
					(getNextLink().describe(indent, prefix, false) ));
		}
		x +=indentString(indent, prefix);
		x +=outputNode.describe(indent +1, "out: ", false);
		return x;
	}

	void refreshOutput() {outputNode = sortList(outputNode);}

	/**
		Attaches this memory to the given rule, chaining it
		in front of the rule's previous memory.
	*/
	void attachRule(RuleNode bwn)
	{
		// A memory can be attached to a rule only once.
		NdBaseObject.assert_(linkedNode == null);
		linkedNode = bwn.getMemory();
		bwn.setMemory(this);
		rule = bwn;
	}

	/**
	 * Stored tokens that are still pending are not counted.
	 */
	int getAvailable() {return tokens.count() - pendingCount;}
  
  /**
    Propagates all pending tokens to the output, then does
    the same for the linked memory.
  */
	void propagatePending()
	{
		int count = 0;
		// count never goes back, so pending tokens are found in index order. Each one calls
		// rule.release, as a removed pending token does.
		while (pendingCount > 0)
		{
			Token t;
			while ((t = tokens.getToken(count)).isPropagated())
			{
				count ++;
				if (count == tokens.count())
					NdBaseObject.trace("mem: " + this + " rule: " + rule + " i: " + count);
			}
			pendingCount --;
			rule.release();
			t.setPropagated(true);
			getNetwork().propagateChange(outputNode, t, count, true);
		}
		// The linked memories of the same rule follow.
		if (linkedNode != null) linkedNode.propagatePending();
	}
	
	final void clearState()
	{
		// Keyed on the unify index, or on the last slot when there is none. A tokenSize of 3 with
		// no index gives 2.
		tokens = new TokenIndex(getNetwork(),
				unifyIndex >= 0 ? unifyIndex : tokenSize -1);
		pendingCount = 0;
	}
	
	final void activate(RuleActivation w)
	{
		// Memory nodes are never activated directly; this always throws.
		throw NdBaseObject.internalError("alpha advance");
	}
	
	void propagate (Token primaryKey, int itemNo, boolean positiveChange)
	{
		// Only root memories receive tokens, and the token size must match.
		NdBaseObject.assert_(getParent() == null);
		NdBaseObject.assert_(primaryKey.getPatternObjects().length == tokenSize);
		prepare();
		// A negative result is -(insertion point + 1). For example, -3 gives k = 2.
		int i = tokens.lookupSortedStrict(primaryKey);
		if (i < 0)
		{
			// Removing an unknown token does nothing.
			if (!positiveChange) return;
			// add a potential new token to the store.
			int k = -(i +1);
			Token t = primaryKey.unmemorize();
			tokens.insert(k, t);
			if (shouldProcess(t))
			{
				t.setPropagated(true);
				getNetwork().propagateChange(outputNode, t, k, true);
				return;
			} else
			{
				// The token waits as pending until propagatePending and is counted on the rule.
				pendingCount ++;
				rule.acquire();
			}
		} else
		{
			// A positive change of a stored token is ignored.
			if (!positiveChange) 
			{
				Token t = tokens.getToken(i);
        tokens.del(i);
				// Only tokens already sent downstream need a removal, which is sent with their old
				// index.
				if (t.isPropagated())
					getNetwork().propagateChange(outputNode, primaryKey, i, false);
				else
				{
					pendingCount --;
					NdBaseObject.assert_(pendingCount >= 0);
					// the pending token was never propagated
					rule.release();
				}
				t.release();
			}
		}
	}

	public JoinNode2 getOutput2() {return outputNode;}
	public int getUnifyIndex() {return unifyIndex;}
  public int getTokenCount() {return (tokens == null) ? 0 : tokens.count();}
  public Token[] getTokenArray()
  {
    int i = getTokenCount();
    Token[] results = new Token[i];
    for (int n = 0; n < i; n ++)
    	results[n] = tokens.getToken(n);
    return results;
  }
  
  boolean markSubtree(Vector markerList)
  {
  	// The output is marked only when the superclass call returns true.
  	if (!super.markSubtree(markerList)) return false;
    if (outputNode != null)
    	outputNode.markSubtree(markerList);
    return true;
  }
	
	/**
		Returns the number of stored tokens as text.
	*/
	public String getCountText()
	{
		return String.valueOf(getTokenCount());
	}

	/**
		Describes for debugging.
	*/
	public String getDetails()
	{
		String s = getNodeLabel() +"\n\n";
		s +="token count:\t" + getTokenCount() + "\n";
		s +="token size:\t" + tokenSize + "\n";
		s +="unify index:\t" + unifyIndex;
		return s;
	}

	final JoinNode2 getOutputNode2() {return outputNode;}

	final TokenIndex getTokenStore() {return tokens;}
	final int getTokenSize() {return tokenSize;}

	final void setOutputNode(JoinNode2 outputNode) {this.outputNode = outputNode;}
}
