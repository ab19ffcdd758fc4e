package COM.zenvenix.objects.flow;

/**
 * This class represents an assignment to an block's variable.
 * <P>
 * It is essentially a pair of a variable and a string; the string is the
 * value assigned to that variable.
 * <P>
 * It can be deeply copied with the {@link #copy() copy} method.
 *
 * @see     TextElement
 */
public class Assignment extends NdFlowElement {

    //---- Fields ------------------------------------------------------------

    private BlockElement variable;
    private String value;
    /**
     * Never set by the constructor; it starts false and only the package-private markModified sets
     * it, and nothing resets it.
     */
    private boolean modified;

    //---- Accessors ---------------------------------------------------------

    /**
     * Returns the variable to which the assignment is made.
     *
     * @return                  the assignee
     */
    public BlockElement getVariable() {
        return variable;
    }

    /**
     * Returns the value assigned to the variable.
     *
     * @return                  the value assigned
     */
    public String getValue() {
        return value;
    }

    /**
     * Determines whether the value assigned to the variable has been changed
     * from the default.
     *
     * @return                  <CODE>true</CODE> iff the value was changed
     */
    public boolean isModified() {
        return modified;
    }

    //---- Mutators ----------------------------------------------------------

    /**
     * Marks the assigned value as modified.
     */
    void markModified() {
        modified = true;
    }

    //---- Visitor methods ---------------------------------------------------

    /**
     * Passes this assignment to a flow visitor.
     * <P>
     * This method is part of the implementation of the visitor pattern and
     * is not meant to be used elsewhere.
     *
     * @param       visitor     the visitor
     * @see         NdFlowVisitor
     */
    public void accept(NdFlowVisitor visitor) {
        // Assignments are dispatched as I/O specifications.
        visitor.visitIoSpecification(this);
    }

    //---- Equality tests ----------------------------------------------------

    /*
     * Compares variable and value with those of another assignment; the
     * modified flag is not compared.
     */
    public boolean isSameAssignment(Object obj) {
        if (! (obj instanceof Assignment)) return false;
            
        Assignment hy = (Assignment)obj;
        // Only variable and value take part; two assignments that differ only in the modified flag
        // are the same assignment.
        if (NdFlowElement.nullSafeEquals(this.variable, hy.variable) &&
            NdFlowElement.nullSafeEquals(this.value, hy.value))
            return true;

        return false;
    }

    //---- Presentation ------------------------------------------------------

    /**
     * Returns the assignment's name and value pair.
     *
     * @return                  a string representation
     */
    public String toString() {
        // A null variable or value prints as "null" through string concatenation, for example
        // "null = 0".
        return variable + " = " + value;
    }

    //---- Construction ------------------------------------------------------

    /**
     * Creates an instance with the given values.
     *
     * @param  variable         the variable being assigned
     * @param  value            the assigned value
     */
    public Assignment(BlockElement variable, String value) {
        this.variable = variable;
        this.value = value;
        this.modified = false;
    }

    /**
     * Creates an empty instance.
     */
    public Assignment() {
        // The default pairs a fresh default variable with the text "0" as its value.
        this(new BlockElement(), "0");
    }

    //---- Copying -----------------------------------------------------------

    /**
     * Returns a copy of this assignment.
     *
     * @return                  the copy
     */
    public NdFlowElement copy() {
        // The variable is deep-copied and the value string is shared; the modified flag is not
        // carried over, so a copy always starts unmodified.
        return new Assignment((BlockElement)NdFlowElement.deepCopy(variable), value);
    }

}
