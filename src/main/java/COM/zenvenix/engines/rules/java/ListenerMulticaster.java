/*
 * Chains ObjectResetListener instances into an immutable binary tree, so one reference delivers
 * each reset event to all of them, first subtree before second. combine and remove return a new
 * head without altering existing nodes. writeListener flattens the tree, writing the key before
 * each serializable leaf.
 */
package COM.zenvenix.engines.rules.java;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.EventListener;

class ListenerMulticaster implements ObjectResetListener
{
	public static final String REVISION = "$Revision: 1.1 $";
	
	private ObjectResetListener m_first;
	private ObjectResetListener m_second;

	private ListenerMulticaster(ObjectResetListener first, ObjectResetListener second)
	{
		m_first = first;
		m_second = second;
	}

	/**
	 * When either side is null the other is returned, so combining into an empty slot just stores
	 * the listener itself.
	 */
	public static ObjectResetListener combine(ObjectResetListener first, ObjectResetListener second)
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
			return new ListenerMulticaster(first, second);
		}
	}

	protected static ObjectResetListener removeInternal(ObjectResetListener prev, ObjectResetListener next)
	{
		if ((prev == next) || (prev == null))
		{
			return null;
		}
		else if (prev instanceof ListenerMulticaster)
		{
			return ((ListenerMulticaster)prev).removeOne(next);
		}
		else
		{
			return prev;
		}
	}

	public static ObjectResetListener remove(ObjectResetListener listener, ObjectResetListener oldListener)
	{
		return (ObjectResetListener)removeInternal(listener, oldListener);
	}

	/**
	 * A direct child match returns the sibling. Otherwise a node is rebuilt only when a subtree
	 * changed, so removing x from ((w, x), y) yields (w, y), and an unchanged tree comes back as
	 * this.
	 */
	private ObjectResetListener removeOne(ObjectResetListener callback)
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
			ObjectResetListener nFirst = ListenerMulticaster.removeInternal(m_first, callback);
			ObjectResetListener nSecond = ListenerMulticaster.removeInternal(m_second, callback);
			
			if ((nFirst != m_first) || (nSecond != m_second))
			{
				return ListenerMulticaster.combine(nFirst, nSecond);
			}
			else
			{
				return this;
			}
		}
	}

	// implementation of the ObjectResetListener interface.
	public void handleReset(AdvisorObjectEvent e)
	{
		m_first.handleReset(e);
		m_second.handleReset(e);
	}

	/**
	 * Nested nodes are walked rather than written, and leaves that are not Serializable are left
	 * out.
	 */
	protected void writeListeners(ObjectOutputStream s, String key) throws IOException
	{
		if (m_first instanceof ListenerMulticaster)
		{
			((ListenerMulticaster)m_first).writeListeners(s, key);
		}
		else if (m_first instanceof Serializable)
		{
			s.writeObject(key);
			s.writeObject(m_first);
		}

		if (m_second instanceof ListenerMulticaster)
		{
			((ListenerMulticaster)m_second).writeListeners(s, key);
		}
		else if (m_second instanceof Serializable)
		{
			s.writeObject(key);
			s.writeObject(m_second);
		}
	}

	/**
	 * A null listener writes nothing.
	 */
	protected static void writeListener(ObjectOutputStream s, String key, EventListener listener) throws IOException
	{
		if (null == listener)
		{
			;
		}
		else if (listener instanceof ListenerMulticaster)
		{
			((ListenerMulticaster)listener).writeListeners(s, key);
		}
		else if (listener instanceof Serializable)
		{
			s.writeObject(key);
			s.writeObject(listener);
		}
	}
}
