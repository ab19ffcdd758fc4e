package COM.zenvenix.utilities;

public class BlockingQueue {
	private class Node {
		Object value;
		Node next;
		Node (Object value) {this.value = value;}
		Node (Object value, Node next) {
			this.value = value;
			this.next = next;
		}
	}

	// Lock for insert() and for threads waiting in take() or poll().
	// extract() synchronizes on this queue, as does the list update in insert().
	private final Object lock = new Object ();

	// Number of threads waiting for an element.
	protected int waiting;
	// Beginning (an empty node) and end of list.
	private Node head;
	private Node tail;

	public BlockingQueue () {
		head = tail = new Node (null);
	}

	/**
	 * Insert one new object at the end of the list.
	 * Notify if any threads are waiting
	 * because the list was empty.
	 * @param object New element, must not be null.
	 */
	protected void insert (Object object) {
		synchronized (lock) {
			synchronized (this) {tail = (tail.next = new Node (object));}
			// Wake one waiting thread.
			if (waiting > 0) {
				lock.notify ();
			}
		}
	}

	/**
	 * Extract and return an object from the beginning of the list.
	 * @return element at head, or null if list is empty.
	 */
	protected synchronized Object extract () {
		Object value = null;
		Node first = head.next;
		if (first != null) {
			value = first.value;
			first.value = null;
			head = first;
		}
		return value;
	}

	public boolean offer (Object object) throws InterruptedException {
		if (object == null) {
			throw new IllegalArgumentException ();
		}
		else if (Thread.interrupted ()) {
			throw new InterruptedException ();
		}
		else {
			insert (object);
			// This queue is never full.
			return true;
		}
	}

	/**
	 * Return a queued object, waiting until one is available.
	 * @throws InterruptedException
	 *    Thread blocked or entering blocked state was
	 *    interrupted.
	 */
	public Object take () throws InterruptedException {
		if (Thread.interrupted ()) {
			throw new InterruptedException ();
		}
		Object first = extract ();
		if (first == null) {
			// The queue is empty: wait until insert() notifies.
			synchronized (lock) {
				try {
					++waiting;
					while ((first = extract ()) == null) {
						lock.wait ();
					}
					--waiting;
				}
				catch (InterruptedException e) {
					--waiting;
					// Pass the notify on to the next waiting thread.
					lock.notify ();
					throw e;
				}
			}
		}
		return first;
	}

	/**
	 * Return a queued object, waiting at most msec milliseconds.
	 * @return the object, or null if none arrived in time.
	 * @throws InterruptedException
	 *    Thread blocked or entering blocked state was
	 *    interrupted.
	 */
	public Object poll (long msec) throws InterruptedException {
		if (Thread.interrupted ()) {
			throw new InterruptedException ();
		}
		Object first = extract ();
		if (first == null) {
			// The queue is empty: wait until insert() notifies
			// or the time is up.
			synchronized (lock) {
				try {
					// msecRemaining shrinks by the millis elapsed
					// since the wait began.
					long msecRemaining = msec;
					long beginWaitTimeMillis = System.currentTimeMillis ();
					++waiting;
					while ((first = extract ()) == null && msecRemaining > 0) {
						lock.wait (msecRemaining);
						msecRemaining = msec-(System.currentTimeMillis ()-beginWaitTimeMillis);
					}
					--waiting;
				}
				catch (InterruptedException e) {
					--waiting;
					// Pass the notify on to the next waiting thread.
					lock.notify ();
					throw e;
				}
			}
		}
		return first;
	}
}
