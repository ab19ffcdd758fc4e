package COM.zenvenix.engines.rules.rete;

/**
	Memory node attached to one of the two sides of a
	predicate test node.
*/
public final class JoinNode extends TokenNode
{
	private JoinNode(PredicateTestNode parent, boolean fitDirection, int unifyIndex, int length)
	{
		super(parent.getNetwork(), parent,  length, unifyIndex);

		// link in front of the existing children on that side
		setNextLink(parent.selectChild(fitDirection));
		// The new node becomes the head of that side's list.
		parent.setChild(fitDirection, this);
	}

	/**
		Returns a child on the given side that unifies on the
		index, or creates a new one.
	*/
	static JoinNode findOrCreate(PredicateTestNode parent, boolean direction, int width, int note)
	{
		// The first child on that side that unifies is reused, and tryUnify may bind an unset
		// index. width is the unify index and note the token size.
		JoinNode step = parent.selectChild(direction);
		for (; step != null; step = (JoinNode) step.getNextLink())
			if (step.tryUnify(width)) return step;
		return new JoinNode(parent, direction, width, note);
	}
}
