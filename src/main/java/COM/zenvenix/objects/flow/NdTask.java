package COM.zenvenix.objects.flow;

import java.util.Vector;

/**
 * This class represents a simple task element.
 */
public class NdTask extends NdFlowElement {
    /**
     * Holds the value of property name.
     */
    private String name;

    /**
     * Returns the name of this task.
     * @return the name of this task.
     */
    public String getName() {
        return name;
    }

    /**
     * Holds the value of property implementation.
     */
    private String implementation;

    /**
     * Returns the implementation of this task.
     * @return  the implementation of this task.
     */
    public String getImplementation() {
        return implementation;
    }

    /**
     * Holds the value of property type.
     */
    private String type;

    /**
     * Returns the type of this task.
     * @return  the type of this task.
     */
    public String getType() {
        return type;
    }

    /**
     * Holds the value of property inputs.
     */
    private Vector inputs;

    /**
     * Returns the inputs of this task.
     * @return  the inputs of this task.
     */
    public Vector getInputs() {
        // Shallow copy: entries are shared with this task.
        return (Vector)inputs.clone();
    }

    /**
     * Holds the value of property outputs.
     */
    private Vector outputs;

    /**
     * Returns the outputs of this task.
     * @return  the outputs of this task.
     */
    public Vector getOutputs() {
        // Shallow copy: entries are shared with this task.
        return (Vector)outputs.clone();
    }

    /**
     * Holds the value of property ioSpecification.
     */
    private Assignment ioSpecification;

    /**
     * Returns the I/O specification of this task.
     * @return  the I/O specification of this task.
     */
    public Assignment getIoSpecification() {
        // Returns the stored reference, which may be null (the default constructor passes null).
        return ioSpecification;
    }

    /**
     * Applies the given visitor.
     * @param visitor   the <code>NdFlowVisitor</code> to apply.
     */
    public void accept(NdFlowVisitor visitor) {
        visitor.visitTask(this);
    }

    /**
     * Tests whether this task element is equal to the given object.
     * Returns <code>true</code> if and only if <code>obj</code> refers to
     * an <code>NdTask</code> instance whose name, implementation, I/O
     * specification, inputs and outputs are equal to those of this task,
     * as compared by <code>NdFlowElement.nullSafeEquals</code>. The type is
     * not compared.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this task element is equal to the given
     * object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdTask) ) {
            return false;
        }

        NdTask t = (NdTask)obj;

        // type is left out on purpose, so two tasks that differ only in type are equal.
        if (
            NdFlowElement.nullSafeEquals(name, t.name) &&
            NdFlowElement.nullSafeEquals(implementation, t.implementation) &&
            NdFlowElement.nullSafeEquals(ioSpecification, t.ioSpecification) &&
            NdFlowElement.nullSafeEquals(inputs, t.inputs) &&
            NdFlowElement.nullSafeEquals(outputs, t.outputs)
        ) {
            return true;
        }

        return false;
    }

    /**
     * Returns the string representation of this task element. The string
     * representation of an task element is the name of this task
     * element.
     * @return  the string representation of this task element.
     */
    public String toString() {
        // Returns null when the name is null. The default constructor uses "" instead.
        return name;
    }

    /**
     * Constructs an <code>NdTask</code> instance using the given name,
     * implementation, type, inputs, outputs and I/O specification.
     * @param name  the name of the task.
     * @param implementation    the implementation of the task.
     * @param type  the type of the task.
     * @param inputs    the inputs of the task.
     * @param outputs   the outputs of the task.
     * @param ioSpecification   the I/O specification of the task.
     */
    public NdTask(
        String name, String implementation, String type,
        Vector inputs, Vector outputs, Assignment ioSpecification
    ) {
        this.name = name;
        this.implementation = implementation;
        this.type = type;
        // inputs and outputs must not be null, or clone throws NullPointerException.
        this.inputs = (Vector)inputs.clone();
        this.outputs = (Vector)outputs.clone();
        // The Assignment is kept by reference, not copied.
        this.ioSpecification = ioSpecification;

        // A null I/O specification is allowed and is simply skipped. Otherwise markModified is
        // called on the caller's own object, including the deep copy made in copy().
        if (this.ioSpecification != null) {
            this.ioSpecification.markModified();
        }
    }

    /**
     * Constructs an <code>NdTask</code> instance using default values for
     * the fields <code>name</code>, <code>implementation</code>,
     * <code>type</code>, <code>inputs</code>, <code>outputs</code> and
     * <code>ioSpecification</code>.
     */
    public NdTask() {
        // Empty strings rather than nulls, so getName and toString return "" for a default task.
        this("", "", "", new Vector(), new Vector(), null);
    }

    /**
     * Returns a copy of this task element. The copy is independent of this
     * task element.
     * @return  a copy of this task element.
     */
    public NdFlowElement copy() {
        // type is copied even though contentsEquals ignores it. The three strings are immutable
        // and shared.
        return new NdTask(
            name, implementation, type, (Vector)NdFlowElement.deepCopy(inputs),
            (Vector)NdFlowElement.deepCopy(outputs), (Assignment)NdFlowElement.deepCopy(ioSpecification)
        );
    }

}
