package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdPattern;
import COM.zenvenix.engines.rules.NdRule;
import COM.zenvenix.engines.rules.NdRuleAgendaEntry;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.java.NdTreeNode;
import COM.zenvenix.util.NdBaseObject;

/**
	Agenda entry pairing a rule node with the token it matched.
	It also keeps the state of the changes made to it during
	one propagation cycle, its priority and its firing order.
*/
public final class Activation extends NdTreeNode implements NdRuleAgendaEntry
{
	private ReteEngine engine;
	private RuleNode ruleInstance;
	private int priority;
	private Token token;
	private Agenda agenda;

	private long stamp;
	private boolean queued;
	private boolean positive;
	private boolean immediate;
	private boolean pendingNegative;
	private long positiveTime;
	private long negativeTime;
	private Activation nextInList;
	
	Activation(ReteEngine engine)
	{
	  this.engine = engine;
	}

	/**
	 * Reuses a pooled object, so every field is reset here. A stamp of -1 never equals the agenda
	 * stamp, which starts at 0 and only grows, so the first updateStamp always counts as a first
	 * change.
	 */
	static Activation create(Agenda agenda, RuleNode row, Token delayGuard)
	{
		Activation act = row.getNetwork().takeToken();
		act.reset();
		act.agenda = agenda;
		act.ruleInstance = row;
		act.priority = row.getPriority();
		act.token = delayGuard.unmemorize();
		act.immediate = false;
		act.positive = false;
		act.pendingNegative = false;
		act.negativeTime = -1;
		act.positiveTime = -1;
		act.queued = true;
		act.stamp = -1;
		act.nextInList = null;
		return act;
	}
	
	/**
	 * Must run exactly once per create; a second call fails the queued assertion. This object goes
	 * back to the engine's pool.
	 */
	void release() 
	{
	  NdBaseObject.assert_(queued);
	  queued = false;
	  token.release();
	  engine.recycleToken(this);
	}

	private void notifyEvent(int eventKind)
	{
		engine.getAgent().notifyRuleEvent(this, eventKind);
	}

	private boolean allObjectsAlive()
	{
		NdObject[] value = token.getPatternObjects();
		for (int i = 0; i < value.length; i ++)
			if ((value[i] != null) && !value[i].isAlive())
				return false;
		return true;
	}
	
	void fire() throws ReturnValueException
	{
		// Null slots are unbound patterns. A bound object that is no longer alive cancels firing
		// without any event.
		if (!allObjectsAlive())
		  return;
		notifyEvent(1024);
		notifyEvent(4);
		boolean fired = true;
		ruleInstance.incSuccess();
		engine.countRuleFired();
		// The product is truncated to int.
		engine.countTokens((int) ( engine.getRulesFired() *
				ruleInstance.specificity() * token.sequenceHash()));
		// Only an Error clears fired. A ReturnValueException still sends event 2048 before it
		// propagates.
		try {
			ruleInstance.fire(token);
		} catch (Error e)
		{
			fired = false;
			throw e;
		} finally
		{
			if (fired) notifyEvent(2048);
		}
	}

	/**
		Returns the pattern bindings of this entry as
		"pattern=object" pairs.
	*/
	public final String getEntryName()
	{
		NdPattern[] processValue = ruleInstance.getPatternsInternal();
		if (processValue.length == 0) return "";
		NdObject[] value = token.getPatternObjects();
		String s = "";
		for (int i = 0; i < processValue.length; i ++)
		{
			if (i > 0) s +=", ";
			s += processValue[i] +"=" + value[i];
		}
		return s;
	}

	public final NdPattern[] getPatterns()
	{
		return ruleInstance.getPatternsInternal();
	}
	
	public final Object[] getBindings()
	{
	  // A copy, so callers cannot alter the token's array.
	  NdObject[] value = token.getPatternObjects();
	  Object[] result = new Object[value.length];
	  System.arraycopy(value,0, result,0, result.length);
	  return result;
	}

	/**
		Prints for debugging.
	*/
	public String toString()
	{
		if (token == null) return "head";
		NdRule row = ruleInstance.getRuleHandle();
		String s = row.getName();
		if (row.getSecondExpression() != null)
			s +=" (" + (ruleInstance.isRuleOwner() ? "else" : "then") + ")";
		if (row.isNegatedFlag() || (priority != 0))
		{
			if (row.isNegatedFlag()) s +=" imm";
			s += " prio=" + priority + " ";
		}
		String tt = getEntryName();
		if (tt.length() > 0)
			s +=" [" + tt + "]";
		return s;
	}

	/**
	 * Immediate (negated flag) entries sort before all others. Then higher priority sorts earlier,
	 * then lower specificity, then token order. Zero makes insert treat two entries as the same
	 * entry.
	 */
	private int compareOrder(Activation other)
	{		
		engine.countAgendaChange();
		NdRule row = ruleInstance.getRuleHandle();
		NdRule b = other.ruleInstance.getRuleHandle();
		if (row.isNegatedFlag() != b.isNegatedFlag())
		{
			if (row.isNegatedFlag()) return -1; else return 1;
		}
		int i = other.priority - priority;
		if (i != 0) return i;
		i = ruleInstance.specificity() - other.ruleInstance.specificity();
		if (i != 0) return i;
		i = token.compareTo(other.token);
		if (i != 0) return i;
		return 0;
	}

	void activatePositive()
	{
		ruleInstance.incRemoveCount();
		notifyEvent(2);
		engine.countAgendaRemoved();
	}

	void retractPositive()
	{
		ruleInstance.incAddCount();
		notifyEvent(1);
		engine.countAgendaAdded();
	}

	void cancelPending()
	{
		ruleInstance.incFailure();
		engine.countAgendaUnchanged();
	}

	private void finish()
	{
		agenda.remove(this);
		release();
	}
	
	/**
	 * Records a change of the given polarity for the cycle 'stamp'.
	 * Returns true only for the first change seen in that cycle.
	 */
	boolean updateStamp(long stamp, long timeID, boolean positive, boolean changed)
	{
		boolean needPending;
		if (this.stamp == stamp)
		{
			// already pending in this cycle
			this.positive = positive;
			needPending = false;
		} 
		else
		{ 
			// first change in this cycle
			this.stamp = stamp;
			if (!positive) 
			{
				// A removal that created the entry marks it immediate, because it was never on the
				// agenda.
				this.immediate = changed;
				pendingNegative = false;
			}
			else
			{
				this.immediate = false;
				// A first positive change is counted as an addition when propagated.
				pendingNegative = true;
			}
			this.positive = positive;
			needPending = true;
		}
	
		// Each polarity keeps the cycle of its latest change.
		if (positive)
			this.positiveTime = timeID;
		else
			this.negativeTime = timeID;
			
		return needPending;
	}
	
	void propagate()
	{
		// apply the final polarity reached in this cycle
		if (positive) {
			if (immediate) {
				// The entry was created by a removal and re-added in this cycle. With no positive
				// time, or matching times, the two changes cancel and the entry leaves the tree.
				if ((positiveTime == 0) || (positiveTime == negativeTime)) 
				{
					cancelPending();
					finish(); // queued = false
					return;
				}
				retractPositive();
				return;
			}
			
			if (pendingNegative) {
				retractPositive();
			}
			
		} else {
			// An immediate entry was never on the agenda, so no removal is counted. The entry is
			// dropped either way.
			if (!immediate)
				activatePositive();
			finish();
		}
	}
	
  final RuleNode getRuleInstance() {return ruleInstance;}
  
	final NdRule getRuleOfInstance() 
	{
		return ruleInstance.getRuleHandle();
	}

	public FrameContext getSourcePosition2()
	{
		return getRule().getSourcePosition();
	}
	
	public int compareTo(Object obj)
	{
		return compareOrder((Activation) obj);
	}

	/**
	 * The entry is its own key, matching Agenda.createNode.
	 */
	public Object key() 
	{
	  return this;
	}
	
	/**
	 * Returns the old link so the caller can splice the list.
	 */
	final Activation swapNext(Activation newNext)
	{
	  Activation oldNext = nextInList;
	  nextInList = newNext;
	  return oldNext;
	}
	
	public final NdRule getRule() { return ruleInstance.getRuleHandle(); }
}
