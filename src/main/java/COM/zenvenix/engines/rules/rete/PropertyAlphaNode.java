package COM.zenvenix.engines.rules.rete;

import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.util.NdBaseObject;

/** Property node that keeps a count for each object that reaches it and propagates
 * the object when it is first added or when its count drops to zero.
 */
public final class PropertyAlphaNode extends PropertyNode
{
	//===========================================================================
	/** Constructor for a PropertyAlphaNode.
	 * @param engine	The reference to the network
	 */
	PropertyAlphaNode(ReteEngine engine,NdProperty property)
	{
		super(engine, property);
		engine.setRightRoot(linkNext(this,(engine.getRightRoot())));
	}
	//---------------------------------------------------------------------------
	/** Adds the specified delta to the count of the object's token.
	 */
	void adjustObjectCount(NdObject object,int delta)
	{
		Token			token;
		int				index;

			// Looks up the stored token for the object; a new object must arrive with a positive
			// delta.
			token = Token.createFromObject(this.getAgent().getDefaultAgenda (),object,0L);
			prepare();
			if ((index = getTokenStore().lookupSortedStrict(token)) < 0)// New object
			{
				NdBaseObject.assert_(delta > 0);
				token.setCount(delta);
				// For example, deltas +1, +1, -1, -1 propagate an add on the first and a removal
				// on the last.
				propagate (token,0,true);
			}
			else
			{
				token.release ();
				token = getTokenStore().getToken(index);
				token.setCount(token.getCount() + delta);
				NdBaseObject.assert_(token.getCount() >= 0);
				if (token.getCount() == 0)									// Propagate to neighbors if count drops to zero
				{
					propagate (token,0,false);
				}
			}
			// A token not kept in memory is released after use.
			if (!token.isMemorized())
			{
				token.release ();
			}
	}
}
//-------------------------------------------------------------------------------------------------
