/*
 * Token store below a join node; obtain reuses a child BetaMemory whose tryUnify accepts a, and
 * only otherwise builds one that prepends itself to the join node's child list.
 */
package COM.zenvenix.engines.rules.rete;

public final class BetaMemory extends TokenNode
{
	private BetaMemory (BetaJoinNode parent, int a, int b)
	{
		super (parent.getNetwork(), parent, b, a);
		this.setNextLink (parent.getChild());
		parent.setChild (this);
	}
	static BetaMemory obtain (BetaJoinNode parent, int a, int b)
	{
		BetaMemory memory;
		for (JoinNode2 node = parent.getChild();
				node != null; node = node.getNextLink())
		{
			if (node instanceof BetaMemory) {
				memory = (BetaMemory) node;
				if (memory.tryUnify (a)) {
					return memory;
				}
			}
		}
		memory = new BetaMemory (parent, a, b);
		return memory;
	}
}
