/*
 * Chains any number of provider listeners into an immutable binary tree, so a single reference can
 * fan out each event. combine and remove return a new head and leave existing nodes untouched.
 * Each event goes to the first subtree and then the second, which keeps the order in which
 * listeners were combined. writeListener flattens the tree for serialization, writing the key
 * before each serializable leaf.
 */
package COM.zenvenix.engines.rules.java;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

class ExternalClassProviderMulticaster implements ExternalClassProviderListener
{
	public static final String REVISION = "$Revision: 1.1 $";
	
	private ExternalClassProviderListener m_first;
	private ExternalClassProviderListener m_second;

	private ExternalClassProviderMulticaster(ExternalClassProviderListener first, ExternalClassProviderListener second)
	{
		m_first = first;
		m_second = second;
	}

	/**
	 * A null side returns the other listener unchanged, so one listener needs no wrapper node and
	 * combining two nulls yields null.
	 */
	public static ExternalClassProviderListener combine(ExternalClassProviderListener first, ExternalClassProviderListener second)
	{
		if (null == first)
		{
			return second;
		}
		else if (null == second)
		{
			return first;
		}
		else
		{
			return new ExternalClassProviderMulticaster(first, second);
		}
	}

	/**
	 * Returns null when prev is the listener being removed, recurses into multicaster nodes, and
	 * returns any other leaf as it is.
	 */
	protected static ExternalClassProviderListener removeInternal(ExternalClassProviderListener prev, ExternalClassProviderListener next)
	{
		if ((prev == next) || (prev == null))
		{
			return null;
		}
		else if (prev instanceof ExternalClassProviderMulticaster)
		{
			return ((ExternalClassProviderMulticaster)prev).removeOne(next);
		}
		else
		{
			return prev;
		}
	}

	public static ExternalClassProviderListener remove(ExternalClassProviderListener listener, ExternalClassProviderListener oldListener)
	{
		return (ExternalClassProviderListener)removeInternal(listener, oldListener);
	}

	/**
	 * A direct child match returns the sibling. Otherwise both subtrees are searched, and a node
	 * is rebuilt only if one of them changed: removing b from ((a, b), c) turns (a, b) into a and
	 * returns (a, c). Returning this when nothing matched lets callers detect the no-op by
	 * identity.
	 */
	private ExternalClassProviderListener removeOne(ExternalClassProviderListener callback)
	{
		if (callback == m_first)
		{
			return m_second;
		}
		else if (callback == m_second)
		{
			return m_first;
		}
		else
		{
			ExternalClassProviderListener nFirst = ExternalClassProviderMulticaster.removeInternal(m_first, callback);
			ExternalClassProviderListener nSecond = ExternalClassProviderMulticaster.removeInternal(m_second, callback);
			
			if ((nFirst != m_first) || (nSecond != m_second))
			{
				return ExternalClassProviderMulticaster.combine(nFirst, nSecond);
			}
			else
			{
				return this;
			}
		}
	}

	// implementation of the ExternalClassProviderListener interface.
	public void externalClassAdded(ExternalClassEvent e)
	{
		m_first.externalClassAdded(e);
		m_second.externalClassAdded(e);
	}
	
	public void externalClassRemoved(ExternalClassEvent e)
	{
		m_first.externalClassRemoved(e);
		m_second.externalClassRemoved(e);
	}
	
	public void externalClassesRemoveAll(ExternalClassEvent e)
	{
		m_first.externalClassesRemoveAll(e);
		m_second.externalClassesRemoveAll(e);
	}
	
	/**
	 * Nested nodes are walked rather than written, and leaves that are not Serializable are
	 * skipped.
	 */
	protected void writeListeners(ObjectOutputStream s, String key) throws IOException
	{
		if (m_first instanceof ExternalClassProviderMulticaster)
		{
			((ExternalClassProviderMulticaster)m_first).writeListeners(s, key);
		}
		else if (m_first instanceof Serializable)
		{
			s.writeObject(key);
			s.writeObject(m_first);
		}

		if (m_second instanceof ExternalClassProviderMulticaster)
		{
			((ExternalClassProviderMulticaster)m_second).writeListeners(s, key);
		}
		else if (m_second instanceof Serializable)
		{
			s.writeObject(key);
			s.writeObject(m_second);
		}
	}

	/**
	 * A null listener writes nothing to the stream.
	 */
	protected static void writeListener(ObjectOutputStream s, String key, EventListener listener) throws IOException
	{
		if (null == listener)
		{
			;
		}
		else if (listener instanceof ExternalClassProviderMulticaster)
		{
			((ExternalClassProviderMulticaster)listener).writeListeners(s, key);
		}
		else if (listener instanceof Serializable)
		{
			s.writeObject(key);
			s.writeObject(listener);
		}
	}
}
