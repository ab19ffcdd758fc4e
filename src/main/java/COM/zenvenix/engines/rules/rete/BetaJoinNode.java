/*
 * Base for join nodes that pair a token node, the left input read through getParentLink, with an
 * alpha node, the right input read through getParent, and feed one child node. The constructor
 * links the node into both inputs, and the accessors let subclasses reach the token store and the
 * alpha object set.
 */
package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;

import java.util.Vector;

public abstract class BetaJoinNode extends JoinNode2
{
	private JoinNode2 child;
	/**
	 * Pushes this node onto the front of the token node's output list, keeping the old head as its
	 * next link, then takes the alpha node's successor as its output link and becomes the alpha
	 * node's child.
	 */
	BetaJoinNode (TokenNode parent, AlphaNode2 alpha3)
	{
		super (parent.getNetwork(), parent, alpha3);
		setNextLink (parent.getOutputNode2());
		parent.setOutputNode (this);
		setOutput (alpha3.getSuccessor());
		alpha3.setAlphaChild (this);
	}
	final ObjectList getAlphaObjects ()
	{
		AlphaNode2 alpha2 = (AlphaNode2) getParent();
		return alpha2.getObjectSet();
	}
	final TokenIndex getTokenList ()
	{
		return ((TokenNode) getParentLink()).getTokenStore();
	}
	final String describe (int level, String prefix, boolean alphaFlag)
	{
		// The rest of the chosen sibling chain is described first, so later siblings print before
		// this node and its child.
		String result;
		if (alphaFlag)
		{
			result = (getOutputNode () == null ? "" :
				getOutputNode ().describe (level, prefix, true));
		}
		else
		{
			result = (getNextLink () == null ? "" :
				getNextLink ().describe (level, prefix, false));
		}
		result += indentString (level, prefix);
		result += child.describe (level + 1, "out: ", false);
		return result;
	}
	public JoinNode2 getChild ()
	{
		return this.child;
	}
	public NdObject[] getObjects ()
	{
		return ((AlphaNode2 ) getParent()).getObjects();
	}
	void refreshChild ()
	{
		child = sortList (child);
	}
	public Token[] getTokens ()
	{
		return ((TokenNode) getParentLink()).getTokenArray();
	}
	boolean markSubtree (Vector v)
	{
		if (! super.markSubtree (v)) return false;
		if (child != null) child.markSubtree (v);
		return true;
	}
	boolean markDirty (Vector v)
	{
		if (! super.markDirty (v)) return false;
		// Adds the alpha input to v once, so it is marked along with this node.
		if (getParent() != null && v.indexOf (getParent()) == -1)
		{
			v.addElement (getParent());
		}
		return true;
	}
	public String getRuleName ()
	{
		return "";
	}
	public String getDetails ()
	{
		AlphaNode2 alpha2 = (AlphaNode2) getParent();
		TokenNode beta2 = (TokenNode) getParentLink();
		int objectCount = alpha2.getObjectCount();
		int tokenCount = beta2.getTokenCount();
		int tokenSize = beta2.getTokenSize();
		return "BETA JOIN\n\n" +
		"object count:\t" + objectCount + "\n" +
		"token count:\t" + tokenCount + "\n" +
		"token size:\t" + tokenSize + " + 1\n";
	}
	final void setChild (JoinNode2 node)
	{
		child = node;
	}
}
