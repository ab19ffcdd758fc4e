/*
 * Final node of one rule. Tokens arriving from the map node are kept sorted with a count of how
 * many times each was propagated. The first arrival notifies the token's node with addPositive;
 * when the count falls to zero, the token is removed, the node is notified with addNegative, and
 * the token is released. The node also orders rules for the agenda, tracks references through
 * acquire and release, and runs the rule's action in fire. clearState allocates the token index
 * and must run before propagate.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdRule;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public final class RuleNode extends JoinNode2
{
	private NdRule rule;
	private Statement test;
	private NdPattern[] patterns;
	private TokenNode memory;
	private TokenIndex tokens;
	private RuleNode parent3;
	/**
	 * Raised by acquire and lowered by release; flushTokens drains until it returns to zero.
	 */
	private int refCount;
	private int addCount, removeCount;
	private int successCount, failureCount;
	private TestNode subChain;
	/**
	 * Prepends itself to the map node's output list and counts one more use of the map node.
	 */
	private RuleNode (MapNode map, RuleInstance instance, RuleNode parent)
	{
		super (map.getNetwork(), map, null);
		this.parent3 = parent;
		this.rule = instance.getRule();
		this.test = instance.getAction();
		this.patterns = instance.getRulePatterns();
		setNextLink (map.peekOutput());
		map.setOutput (this);
		map.incrementUseCount();
	}
	static RuleNode create (MapNode map, RuleInstance instance, RuleNode parent)
	{
		return new RuleNode (map, instance, parent);
	}
	public String toString ()
	{
		String temp = getNodeLabel ();
		NdBaseObject.assert_ (getOutputNode () == null);
		temp = temp + formatLink (getNextLink(), "betaSibl");
		temp += " rule=" + rule.getName();
		return temp;
	}
	String describe (int depth, String prefix, boolean alphasibl)
	{
		NdBaseObject.assert_ (! alphasibl);
		String parent2 = (getNextLink() == null ? "" :
			getNextLink().describe (depth, prefix, false));
		String temp = parent2;
		temp += indentString (depth, prefix);
		return temp;
	}
	void clearState2 ()
	{
		// nothing
	}
	void clearState ()
	{
		tokens = new TokenIndex (getNetwork(), 0);
		refCount = 0;
	}
	void activate (RuleActivation activation)
	{
		throw NdBaseObject.internalError ("alpha advance");
	}
	void propagate (Token token, int index, boolean sign)
	{
		prepare();
		// A negative result encodes the insertion point, so -3 means insert at 2. A removal for a
		// token that is not stored is ignored.
		int ptr = tokens.lookupSortedStrict (token);
		if (ptr < 0)
		{
			if (sign)
			{
				ptr = -(ptr + 1);       // convert to insertion point.
				token = token.unmemorize();
				token.setCount (1);
				tokens.insert (ptr, token);
				notifyAdded (token);
			}
		}
		else
		{
			Token t2;
			if (sign)
			{
				t2 = tokens.getToken (ptr);
				t2.setCount (t2.getCount () + 1);
			}
			else
			{
				t2 = tokens.getToken (ptr);
				t2.setCount (t2.getCount () - 1);
				NdBaseObject.assert_ (t2.getCount () >= 0);
				if (t2.getCount () == 0)
				{
					tokens.del (ptr);
					// The stamp is refreshed only when the agent optimizes its agenda.
					if (getNetwork().getAgent().optimizeAgenda ()) updateStamp();
					notifyRemoved (t2);
					t2.release ();
				}
			}
		}
	}
	void notifyAdded (Token token)
	{
		token.getNode().addPositive (this, token);
	}
	void notifyRemoved (Token token)
	{
		token.getNode().addNegative (this, token);
	}
	boolean updateStamp ()
	{
		if (! super.updateStamp()) return false;
		// Also refreshes the head of the rule's needed-input chain.
		TestNode chain = rule.getNeededInputNodeOrNull();
		if (chain != null) chain.updateStamp();
		return true;
	}
	int compareRules (RuleNode rhs)
	{
		int d;
		// Negative means this rule goes before rhs: negated rules first, then higher salience (10
		// against 5 gives -5), then lower specificity.
		if (this.rule.isNegatedFlag() != rhs.rule.isNegatedFlag()) {
			if (this.rule.isNegatedFlag()) return -1;
			return 1;
		}
		if ((d = rhs.rule.getSalience() - this.rule.getSalience()) != 0) return d;
		if ((d = specificity() - rhs.specificity()) != 0) return d;
		return 0;
	}
	boolean setRank (int newRank)
	{
		super.setRank (newRank);
		TestNode chain;
		// Copies the new rank down the whole needed-input chain.
		for (chain = rule.getNeededInputNodeOrNull();
				chain != null; chain = chain.getNeededInputNode()) {
			chain.setRank (newRank);
		}
		if (subChain != null) subChain.updateMinIndex (newRank);
		return true;
	}
	void acquire ()
	{
		// Only the first reference rewinds the agenda to this rule's rank.
		if (refCount == 0) getNetwork().rewindAgenda (getRank());
		refCount++;
	}
	void release ()
	{
		refCount--;
		NdBaseObject.assert_ (refCount >= 0);
	}
	void flushTokens ()
	{
		while (refCount > 0) memory.propagatePending();
	}
	int specificity ()
	{
		// For example, serial 7 gives 15 for the rule's own node and 14 otherwise.
		return 2 * rule.getSerial() + (isRuleOwner() ? 1 : 0);
	}
	void fire (Token token)
	throws ReturnValueException
	{
		// Runs the rule's action against the token's own bindings; a ReturnValueException still
		// releases the activation.
		RuleActivation activation = token.matchSelf();
		boolean releaseFlag = true;
		try
		{
			test.check (activation);
		}
		catch (Error error)
		{
			releaseFlag = false;
			throw error;
		}
		finally
		{
			if (releaseFlag) activation.release();
		}
	}
	public NdRule getRule ()
	{
		return this.rule;
	}
        public boolean isRuleOwner() {
            if (this.rule.getNode(true) != this) return false;
            return true;
        }
		public NdPattern[] getPatterns ()
		{
			return this.patterns;
		}
    public Statement getTest ()
    {
        return this.test;
    }
	public RuleNode getParent3 ()
	{
		return this.parent3;
	}
	boolean markSubtree (Vector v)
	{
		if (! super.markSubtree (v)) return false;
		if (v.indexOf (this)== -1) {
			v.addElement (this);
		}
		return true;
	}
	public String getRuleName () {
		return rule.getName();
	}
	public String getDetails ()
	{
		String result;
		result = getNodeLabel() + "\n\nrule:\t\t" + rule.getName() + "\n";
		return result;
	}
	double getSuccessRate ()
	{
		// With no failures the rate is 1.0, even with no successes; 3 successes and 1 failure give
		// 0.75.
		return failureCount == 0 ? 1.0 :
			(double) successCount / (successCount + failureCount);
	}
	void incSuccess ()
	{
		successCount++;
	}
	void incAddCount ()
	{
		addCount++;
	}
	void incRemoveCount ()
	{
		removeCount++;
	}
	void incFailure ()
	{
		failureCount++;
	}
	final TokenNode getMemory ()
	{
		return this.memory;
	}
	final int getPriority ()
	{
		return this.rule.getSalience();
	}
	final NdRule getRuleHandle ()
	{
		return this.rule;
	}
	final NdPattern[] getPatternsInternal ()
	{
		return this.patterns;
	}
	final void setMemory (TokenNode memory)
	{
		this.memory = memory;
	}
	final void setSubChain (TestNode chain)
	{
		subChain = chain;
	}
}
