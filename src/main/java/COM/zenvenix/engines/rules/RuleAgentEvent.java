package COM.zenvenix.engines.rules;

import java.util.EventObject;

/**
 * Represents an event fired by a rule agent.
 * 
 */
public class RuleAgentEvent extends EventObject {
	private int kind;
	private Object data;

	/*
	 * Event kinds.
	 */
	public static final int EVENT_KIND_1 = 1;

	public static final int EVENT_KIND_2 = 2;

	public static final int EVENT_KIND_3 = 3;

	public static final int EVENT_KIND_4 = 4;

	public static final int EVENT_KIND_5 = 5;

	public static final int EVENT_KIND_6 = 6;

	public static final int EVENT_KIND_7 = 7;

	public static final int EVENT_KIND_8 = 8;

	public static final int EVENT_KIND_9 = 9;

	public static final int EVENT_KIND_10 = 10;

	/**
	 * Package-local constructor creates an event with no kind or data set.
	 * 
	 * @param a
	 *            the originated rule agent.
	 */
	/* package */
	RuleAgentEvent(NdRuleAgent a) {
		// kind stays 0, which matches none of the EVENT_KIND constants 1 to 10, until setEvent is
		// called.
		super(a);
	}

	/**
	 * Package-local constructor creates a new RuleAgentEvent
	 * 
	 * @param a
	 *            the originated rule agent.
	 * @param k
	 *            event kind.
	 * @param d
	 *            event data (may be null).
	 */
	/* package */
	RuleAgentEvent(NdRuleAgent a, int k, Object d) {
		super(a);
		kind = k;
		data = d;
	}

	/**
	 * Allow re-use of this event by allowing the data to be set. Data is
	 * optional, set to null if otherwise.
	 * 
	 * @param k
	 *            event kind.
	 * @param d
	 *            event data (may be null).
	 */
	/* package */void setEvent(int k, Object d) {
		// The same event object may be refired, so listeners that keep a reference see these new
		// values.
		kind = k;
		data = d;
	}

	/**
	 * Retrieves the kind of this event.
	 * 
	 * @return integer representing kind of this event
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Retrieves object associated with this event.
	 * 
	 * @return event data.
	 */
	public Object getData() {
		return data;
	}

	/**
	 * Retrieves the rule agent for this event.
	 */
	public NdRuleAgent getRuleAgent() {
		// The cast holds because every constructor takes an NdRuleAgent as source.
		return (NdRuleAgent) getSource();
	}
}
