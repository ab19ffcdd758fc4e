/*
 * Keeps pending activations in a tree sorted by Activation.compareTo and gathers the changes of
 * one cycle before applying them. addPositive and addNegative find or insert the matching entry,
 * record the change under the current stamp, and queue the entry in pendingList only once per
 * stamp. flush applies each queued entry's final polarity and starts a new cycle. run flushes
 * until the agent has no more changes, then fires from the head of the tree through runAgenda.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdRuleAgendaEntry;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.objects.java.NdAvlTree;
import COM.zenvenix.objects.java.NdTreeNode;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

/** Ordered set of activations waiting to fire; changes are collected
		per cycle and applied by flush. */
public final class Agenda extends NdAvlTree
{
	private RuleSetNode network;
	private ReteEngine engine;
	private NdObject object;

	private Object result;
	private RuleActivation factSource;
	private Activation currentActivation;
	private	long stamp;
	private	Vector pendingList;

	public Agenda(RuleSetNode network, RuleActivation factSource, NdObject object, Object result)
	{
		this.engine = network.getNetwork();
		this.network = network;
		initList();
		this.object = object;
		this.factSource = factSource;
		this.result = result;
	}
  
  NdObject getObject() {return object;}
  
	private void initList()
	{
		pendingList = new Vector();
	}

	/**
	 * The key is already the tree node and init is ignored, so insert inserts the given
	 * Activation itself.
	 */
	public final NdTreeNode createNode(Object key, Object init)
	{
		Activation a = (Activation) key;
		return a;
	}

	void addPositive(RuleNode rule, Token delayGuard)
	{
		NdBaseObject.assert_(delayGuard.isMemorized());
		Activation key = Activation.create(this, rule, delayGuard);
		// impendingAdd is true only when insert hands back the fresh key itself, meaning no equal
		// entry was already stored.
		Activation newActivation = (Activation) insert(key, null);
		boolean impendingAdd = newActivation == key;
		boolean changed = newActivation.updateStamp(stamp, delayGuard.getCycle(),
																							true, impendingAdd);
		// updateStamp returns true only for the first change of an entry in this stamp, so an
		// entry changed twice in one cycle is queued once.
		if (changed) pendingList.addElement(newActivation);
	}
	
	void addNegative(RuleNode rule, Token delayGuard)
	{
		NdBaseObject.assert_(delayGuard.isMemorized());
		Activation key = Activation.create(this, rule, delayGuard);
		Activation newActivation = (Activation) insert(key, null);
		boolean impendingAdd = newActivation == key;
		boolean changed = newActivation.updateStamp(stamp, delayGuard.getCycle(),
																							false, impendingAdd);
		if (changed) pendingList.addElement(newActivation);
	}

	/**
	 * Entries stay in pendingList even if propagate removes them from the tree; incrementing stamp
	 * afterwards makes the next change to any entry count as a first change again.
	 */
	void flush ()
	{
		for (int i = 0, q = pendingList.size(); i < q; i ++)
			((Activation) pendingList.elementAt(i)).propagate();
		stamp ++;
		pendingList.setSize(0);
	}

	private Activation nextActivation() {return (Activation) first();}

	/**
	 * An empty agenda reports engine.getRuleCount() instead of a head rank.
	 */
	int getSalience()
	{
		Activation head = nextActivation();
		if (head == null)
		{
			return engine.getRuleCount();
		}
		int rating = head.getRuleInstance().getRank();
		return rating;
	}
	
	/**
	 * The head is removed before firing, so nextActivation then yields the entry after it.
	 */
	private void fireActivation(Activation head) throws ReturnValueException
	{
	  remove(head);
		currentActivation = head;
		currentActivation.fire(); 
		currentActivation.release();
	}
	
	/**
	 * Returns true when engine.fireTop takes the turn or when an entry fired. It returns false
	 * when the agenda is empty, or when a ReturnValueException ends firing after storing its value
	 * in result. Negated-flag entries sort first, so a negated head fires together with every
	 * negated entry directly behind it.
	 */
	boolean runAgenda()
	{
		Activation head;
		if (engine.fireTop(getSalience())) return true;
		if ((head = nextActivation()) == null) return false;
		try {
			boolean more = false;
			try {
				boolean head_negative = head.getRuleOfInstance().isNegatedFlag();
				if (head_negative)
				{
					do {
						fireActivation(head);
						head = nextActivation();
					} while ((head != null) &&
											head.getRuleOfInstance().isNegatedFlag());
				} else
					fireActivation(head);
				more = true;
			} catch (ReturnValueException e) {result = e.getReturnValue();}
			return more;
		} finally {
			currentActivation = null;
		}
	}

  public NdRuleAgendaEntry[] toArray()
  {
    // Walks the tree in sorted order through nextNode; the assertion checks that the walk visits
    // exactly count() entries.
    int i = count();
    NdRuleAgendaEntry[] result = new NdRuleAgendaEntry[i];
    Activation current = (Activation) first();
    int n = 0;
    while (current != null)
    {
      result[n ++] = current;
      current = (Activation) current.nextNode();
    }
    NdBaseObject.assert_(n == i);
    return result;
  }
	
	public NdRuleAgendaEntry getCurrent()
	{
		return currentActivation;
	}

	public boolean run(NdRuleAgent AIagent)
	{
	  do
	  {
	    try
	    {
	    	// The finally block restores the propagate level even if flushing or firing throws.
	    	AIagent.changePropagateLevel(1);
				flush();
	      while (engine.fireNextRule(getSalience()))
	      	flush();
	    } finally
	    {
	    	AIagent.changePropagateLevel(-1);
	    }
	  } while (AIagent.flushChanges(factSource));
		boolean answer = runAgenda();
		engine.nextCycle();
		return answer;
	}

	/*package*/final Object getResult() throws NdValueException
	{
		// A stored NdValueException is thrown to the caller instead of being returned.
		if (result instanceof NdValueException) throw (NdValueException) result;
		return result;
	}
  
  final ReteEngine getEngine()
  {
    return engine;
  }
  
  final RuleActivation getFactSource() {return factSource;}
  public final RuleActivation getWorkingSet() {return factSource;}
}
