package COM.zenvenix.engines.rules.java;

import COM.zenvenix.engines.rules.NdAdvisorExternalObject;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdUnavailableValueException;
import COM.zenvenix.objects.base.NdExternalClassMapper;
import COM.zenvenix.objects.java.NdMutableJavaValueObjectComparator;
import COM.zenvenix.utilities.NdValueComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A class that manages an advisor reference to an external object on the Java
 * side.
 */
public class NdAdvisorExternalJavaObject extends NdAdvisorExternalObject {

	/**
	 * Transient: writeObject saves it by hand as a tagged entry.
	 */
	private transient ObjectResetListener resetHandlers;

	/** Value comparator for mutable Java implementations, or null. */
	private transient NdValueComparator valueComparator;
	
	/** Sets up the value comparator when the implementation's class needs one. */
	private void initComparator() {
		// A comparator is set only for mutable Java classes; otherwise value equality and hashing
		// fall back to equals and hashCode.
		Object impl = getImplementation();
		if (impl != null && NdMutableJavaValueObjectComparator.isMutableJavaClass(impl.getClass())) {
			valueComparator = NdMutableJavaValueObjectComparator.getInstance();
		}
	}
	
	/**
	 * Restores state of this object from a serialization stream.
	 *
	 * @param in The stream to read from.
	 * @throws IOException on I/O error.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The stream holds tag and value pairs ended by a null tag; the value of an unknown tag is
		// read and dropped so the stream stays aligned.
		for (Object l; (l = in.readObject()) != null; ) {
			// Interning lets == match the literal tag.
			if (((String) l).intern() == "NdAdvisorExternalJavaObjectResetL")
				addResetHandler((ObjectResetListener) in.readObject()) ;
			else
				in.readObject();  // Unknown, skip.
		}
		// The comparator is transient, so it is rebuilt after reading.
		initComparator();
	}
	
	/**
	 * Saves state of this object to a serialization stream.
	 *
	 * @param out The stream to write to.
	 * @throws IOException on I/O error.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		
		// The tag must match the one readObject checks for.
		ListenerMulticaster.writeListener(out, "NdAdvisorExternalJavaObjectResetL", resetHandlers);
		// The null terminator ends the readObject loop.
		out.writeObject(null);
	}

	/**
	 * Adds the specified reset listener to receive reset events.
	 *
	 * @param listener The reset listener.
	 */
	synchronized void addResetHandler(ObjectResetListener listener) {
		// Synchronized because reset removes handlers while holding the same lock.
		resetHandlers = ListenerMulticaster.combine(resetHandlers, listener);
	}

	/**
	 * Removes the specified object reset listener.
	 *
	 * @param listener The reset listener to remove.
	 */
	synchronized void removeResetHandler(ObjectResetListener listener) {
		resetHandlers = ListenerMulticaster.remove(resetHandlers, listener);
	}
	
	/** Protected constructor */
	protected NdAdvisorExternalJavaObject(
		NdClass instanceClass,
		Object implementation,
		Object peer) 
		throws NdUnavailableValueException {
		
		super(instanceClass, implementation, peer);
		initComparator();
	}

	/**
	 * Implements value semantics comparison based on this object's
	 * implementation. Falls back to {@code equals} when no value comparator
	 * applies.
	 * @param other The object against which this is to be compared.
	 * @return True if the objects are equivalent under value semantics.
	 */
	public boolean valueEquals(Object other) {
		// The comparator is used only when the other side is also an external object; both
		// implementations are then compared by value.
		if (valueComparator == null || !(other instanceof NdAdvisorExternalObject)) {
			return equals(other);
		} else {
			NdAdvisorExternalObject otherObject =
				(NdAdvisorExternalObject) other;
				
			return valueComparator.areValuesEqual(
				getImplementation(),
				otherObject.getImplementation());
		}
	}

	/**
	 * Calculates a value-based hash code from the implementation when a value
	 * comparator applies, otherwise returns {@code hashCode()}.
	 *
	 * @return A value-based hash code.
	 */
	public int valueHashCode() {
		// Matches valueEquals, so values that compare equal hash alike whenever the comparator
		// applies.
		if (valueComparator != null) {
			return valueComparator.valueHashCode(getImplementation());
		} else {
			return hashCode();
		}
	}
	
	/**
	 * Notifies an external object that it is being returned to the pool.
	 */
	public void reset(NdExternalClassMapper addToPool) {
	
		// Notify the reset listeners, then remove all of them.
		ObjectResetListener handlers = resetHandlers;
		if (handlers != null)
			handlers.handleReset(new AdvisorObjectEvent(this));
		// Listeners are notified before the lock is taken, then removed one at a time until none
		// remain; the base reset runs last.
		synchronized(this) {
			while (resetHandlers != null)
				removeResetHandler(resetHandlers);
		}
		super.reset(addToPool);
	}
}
