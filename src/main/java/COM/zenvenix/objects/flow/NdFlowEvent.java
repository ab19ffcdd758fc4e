package COM.zenvenix.objects.flow;

import java.util.Vector;

/**
 * This class represents an event element in a Nd flow.
 */
public class NdFlowEvent extends NdFlowElement {
    /**
     * Holds value of property name.
     */
    private String name;

    /**
     * Returns the name of this event element. 
     * @return  the name of this event element. 
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this event element.
     * @param name  the name of this event element.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Holds value of property condition.
     */
    private String condition;

    /**
     * Returns the condition of this event element.
     * @return  the condition of this event element.
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Sets the condition of this event element.
     * @param condition the condition of this event element.
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Holds value of property properties.
     */
    private Vector properties;

    /**
     * Gets a copy of the properties of this event element.
     * @return  the properties of this event element.
     */
    public Vector getProperties() {
        // Vector.clone is shallow: callers may add, remove or reorder entries in the returned
        // vector without touching this event, but the entries themselves are shared.
        return (Vector)properties.clone();
    }

    /**
     * Sets the properties of this event element. A copy of the given
     * vector is kept.
     * @param properties the properties of this event element.
     */
    public void setProperties(Vector properties) {
        // properties must not be null, or clone throws NullPointerException. Later edits to the
        // caller's vector do not reach this event.
        this.properties = (Vector)properties.clone();
    }

    /**
     * Applies the given visitor.
     * @param visitor   the <code>NdFlowVisitor</code> to apply.
     */
    public void accept(NdFlowVisitor visitor) {
        visitor.visitFlowEvent(this);
    }

    /**
     * Tests whether this event element is equal to the given object.
     * Returns <code>true</code> if and only if <code>obj</code> refers to an
     * <code>NdFlowEvent</code> instance whose name, condition and properties
     * are equal to those of this event element, as compared by
     * <code>NdFlowElement.nullSafeEquals</code>.
     * @param obj   the given <code>Object</code> to test against for
     * equality.
     * @return  <code>true</code> if this event element is equal to the given
     * object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        // instanceof is false for null, so a null obj yields false. Instances of subclasses of
        // NdFlowEvent also pass this test.
        if ( !(obj instanceof NdFlowEvent) ) {
            return false;
        }

        NdFlowEvent evt = (NdFlowEvent)obj;

        if (
            NdFlowElement.nullSafeEquals(name, evt.name) &&
            NdFlowElement.nullSafeEquals(condition, evt.condition) &&
            NdFlowElement.nullSafeEquals(properties, evt.properties)
        ) {
            return true;
        }

        return false;
    }

    /**
     * Returns the string representation of this event element.
     * @return  the string representation of this event element.
     */
    public String toString() {
        // Returns null when the name is null.
        return name;
    }

    /**
     * Constructs an <code>NdFlowEvent</code> using the given name, condition
     * and properties.
     * @param name  the name of the event element.
     * @param condition the condition of the event element.
     * @param properties    the properties of the event element.
     */
    public NdFlowEvent(String name, String condition, Vector properties) {
        this.name = name;
        this.condition = condition;
        // properties must not be null. As in setProperties, only the vector is copied, not its
        // entries.
        this.properties = (Vector)properties.clone();
    }

    /**
     * Constructs an <code>NdFlowEvent</code> using the given name. The
     * fields <code>condition</code> and <code>properties</code> are set to
     * the value <code>""</code> and <code>new Vector()</code> respectively.
     * @param name  the name of the event element.
     */
    public NdFlowEvent(String name) {
        // The condition defaults to the empty string, not null.
        this(name, "", new Vector());
    }

    /**
     * Returns a copy of this event element. The copy is independent of
     * this event element.
     * @return  a copy of this event element.
     */
    public NdFlowElement copy() {
        // name and condition are immutable Strings and can be shared. The constructor clones the
        // deep-copied vector once more, so the result holds a second, shallow copy of it.
        return new NdFlowEvent(name, condition,
            (Vector)NdFlowElement.deepCopy(properties));
    }

}
