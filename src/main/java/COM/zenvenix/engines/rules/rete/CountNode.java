/*
 * The counts array holds one triple per propagated token, in token order. propagate adds or drops
 * a triple as a token arrives or leaves. activate updates every triple when an alpha object
 * arrives or leaves, and passes a change downstream only when satisfies flips for that token.
 * clearState allocates counts, so it must run before either method.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.util.NdBaseObject;

/*
 * Join node that keeps, for each token, how many alpha objects make the test
 * false, true or not evaluable, and propagates the token while these counts
 * satisfy the comparison with the cardinality.
 */
public final class CountNode extends BetaJoinNode
{
	/**
	 * Objects for which constraint is FALSE are not counted at all; test splits the rest into true
	 * and false.
	 */
	private Statement constraint, test;
	/**
	 * cmp is one of the codes 20 to 25 handled in satisfies; card is the number compared against.
	 */
	private int cmp, card;
	private boolean isEvery;
	/**
	 * The int at offset k, k+1 or k+2 holds the false, true or not-computable count of the token
	 * at k/3.
	 */
	private int[] counts;
	private int countSize;
	private CountNode
	(TokenNode parent, AlphaNode2 alpha,
			Statement constraint, Statement test,
			boolean every, int compare, int card)
	{
		super (parent, alpha);
		this.constraint = constraint;
		this.test = test;
		isEvery = every;
		cmp = compare;
		this.card = card;
	}
	/**
	 * Returns an existing sibling with the same alpha node, equal statements and equal settings,
	 * so identical count tests share one node.
	 */
	static CountNode obtain
	(TokenNode parent, AlphaNode2 alpha,
			Statement constraint, Statement test,
			boolean every, int compare, int card)
	{
		CountNode result;
		for (JoinNode2 node = parent.getOutputNode2 ();
				node != null; node = node.getNextLink ())
		{
			if (node instanceof CountNode)
			{
				result = (CountNode) node;
				if (result.getParent() == alpha &&
						NdBaseObject.areEqual (result.constraint, constraint) &&
						NdBaseObject.areEqual (result.test, test) &&
						result.isEvery == every &&
						result.cmp == compare &&
						result.card == card)
				{
					return result;
				}
			}
		}
		result = new CountNode
		(parent, alpha,
				constraint, test,
				every, compare, card);
		return result;
	}
	public String toString ()
	{
		String temp = getNodeLabel ();
		temp = temp + " constr=" + constraint + " test=" + test +
		" isEvery=" + isEvery + " cmp=" + COM.zenvenix.engines.rules.Token.tokenText (this.cmp) +
		" card=" + card;
		temp = temp + formatLink (getOutputNode (), "alphaSibl");
		temp = temp + formatLink (getNextLink (), "betaSibl");
		temp = temp + formatLink (getChild (), "out");
		return temp;
	}
	// inserts the three counts of one token at offset k
	private void insertCounts (int k, int f, int t, int u)
	{
		NdBaseObject.assert_ (k >= 0 && k <= countSize);
		// Length starts at 3 and doubles, so it stays a multiple of 3. When not full there is room
		// for a whole triple; when full, the copy opens the slot while growing, for example 3 to
		// 6.
		if (countSize == counts.length)
		{
			int[] newCounts = new int [2 * counts.length];
			System.arraycopy (counts, 0, newCounts, 0, k);
			System.arraycopy (counts, k, newCounts, k + 3, countSize - k);
			counts = newCounts;
		} else
		{
			System.arraycopy (counts, k, counts, k + 3, countSize - k);
		}
		counts[k] = f;
		counts[k + 1] = t;
		counts[k + 2] = u;
		countSize += 3;
	}
	private void removeCounts (int k)
	{
		NdBaseObject.assert_ (k >= 0 && k < countSize);
		// Shifts every later triple left by three over slot k.
		System.arraycopy (counts, k + 3, counts, k, countSize - k - 3);
		countSize -= 3;
	}
	void clearState ()
	{
		counts = new int [3];
		countSize = 0;
	}
	private static final int STATE_UNMATCHED = 0, STATE_FALSE = 1,
	STATE_TRUE = 2, STATE_ALL = 3;
	// -1: constraint not met, 0: test false, 1: test true,
	// 2: test value could not be computed
	private int evalValue (Token token, NdObject instance, boolean sign)
	{
		int result = -1;
		// The activation binds instance to the token and must be released after evaluation.
		RuleActivation activation = token.matchWith (instance, sign);
		boolean releaseFlag = true;
		try {
			if (constraint != null)
			{
				if (evaluateStatement (constraint, activation) == Boolean.FALSE)
				{
					return result;
				}
			}
			// Set before the test runs, so an NdValueException from the test leaves 2, while one
			// from the constraint leaves -1.
			result = 2;
			result = (evaluateStatement (test, activation) == Boolean.TRUE) ?
					1 : 0;
		} catch (NdValueException e) {
			// keep the current result
		} catch (Error error) {
			releaseFlag = false;
			throw error;
		}
		finally {
			if (releaseFlag) activation.release ();
		}
		return result;
	}
	/**
	 * Non-computable objects count against the comparison. For <= and < the worst case t+u is
	 * checked, and for >= and > only the sure t. For example, with card 2 and cmp 22, t=1 and u=2
	 * give 3 > 2, so false. In every mode, card is ignored: no counted objects gives false, cmp 20
	 * needs every counted object true, and any other cmp needs at least one false.
	 */
	private boolean satisfies (int f, int t, int u)
	{
		if (isEvery) {
			if (f + t + u == 0)
			{
				return false;
			}
			if (cmp == 20)
			{
				// =
				if (f == 0 && u == 0) return true;
				else return false;
			} else
			{
				if (f == 0) return false;
				else return true;
			}
		} else
		{
			switch (cmp)
			{
				case 20:    // =
					if (t == card && u == 0) return true;
					else return false;
					case 21:
						// #
						if (t + u >= card && t <= card) return false;
						else return true;
						case 22:
							// <=
							if (t + u > card) return false;
							else return true;
							case 23:
								// <
								if (t + u >= card) return false;
								else return true;
								case 24:
									// >=
									if (t < card) return false;
									else return true;
									case 25:
										// >
										if (t <= card) return false;
										else return true;
										default:
											throw NdBaseObject.internalError ("bad cmp");
			}
		}
	}
	private void adjustCount (int u, int val, int incr)
	{
		NdBaseObject.assert_ (val >= -1 && val <= 2);
		if (val >= 0)
		{
			// val picks the slot within the triple starting at u; -1 leaves the counts unchanged.
			counts[u + val] += incr;
			NdBaseObject.assert_ (counts[u + val] >= 0);
		}
	}
	void activate (RuleActivation activation)
	{
		NdObject obj = activation.getInstance();
		TokenIndex tokens = getTokenList ();
		int k = 0, val;
		// Triples exist only for propagated tokens, so k advances only for those. The closing
		// assert checks that all triples were visited.
		int s = 3 * tokens.count();
		for (int ptr = 0; ptr < s; ptr += 3)
		{
			Token token = tokens.getToken (ptr / 3);
			if (token.isPropagated())
			{
				// p and q are the states before and after the update. For example, with cmp 24 and
				// card 1, a triple (0,0,0) becoming (0,1,0) turns false into true and propagates
				// an addition.
				boolean p = satisfies
				(counts[k], counts[k + 1],
						counts[k + 2]);
				if (activation.isCurrent ())
				{
					val = evalValue (token, obj, true);
					adjustCount (k, val, 1);
				}
				else
				{
					val = evalValue (token, obj, false);
					adjustCount (k, val, -1);
				}
				boolean q = satisfies
				(counts[k], counts[k + 1],
						counts[k + 2]);
				if (p != q)
				{
					getNetwork().propagateChange (getChild(), token, k / 3, q);
				}
				k += 3;
			}
		}
		NdBaseObject.assert_ (countSize == k);
	}
	void propagate (Token token, int index, boolean sign)
	{
		// index is the token's position among the triples, so u is its int offset.
		int u = 3 * index;
		ObjectList objs = getAlphaObjects();
		int s = objs.count();
		if (sign)
		{
			int f = 0, t = 0, u2 = 0;
			for (int ptr = 0; ptr < s; ptr++)
			{
				int val = evalValue (token, objs.getObject (ptr), true);
				switch (val)
				{
					case -1:
						break;
						case 0:
							f++;
							break;
							case 1:
								t++;
								break;
								case 2:
									u2++;
									break;
									default:
										throw NdBaseObject.internalError ("bad val");
				}
			}
			insertCounts (u, f, t, u2);
			if (satisfies (f, t, u2)) getNetwork().propagateChange (getChild(), token, index, true);
		}
		else
		{
			NdBaseObject.assert_ (u >= 0 && u < countSize);
			int f = counts[u];
			int t = counts[u + 1];
			int u2 = counts[u + 2];
			removeCounts (u);
			// A removal is passed on only if the token had been satisfied, since only then did the
			// child receive it.
			if (satisfies (f, t, u2)) getNetwork().propagateChange (getChild(), token, index, false);
		}
	}
}
