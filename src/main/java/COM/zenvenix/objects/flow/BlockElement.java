package COM.zenvenix.objects.flow;

/**
 * This class represents a variable for an block.
 * <P>
 * Block variables are described by their name, type and default value. In
 * addition, they contain a reference to an {@link NdBlock NdBlock} object
 * where they belong, and a flag indicating whether this is an input or
 * output value for that block.
 * <P>
 * It can be deeply copied with the {@link #copy() copy} method.
 *
 * @see     NdBlock
 */
public class BlockElement extends NdFlowElement {

    //---- Fields ------------------------------------------------------------

    private NdBlock block;
    /**
     * Name, type and default value may each be null; the equality test and toString accept that.
     */
    private String name, type, defaultValue;
    /**
     * Has no setter, so whether a variable is input or output is fixed once constructed.
     */
    private boolean input;

    //---- Accessors ---------------------------------------------------------

    /**
     * Returns the block to which the variable belongs.
     * <P>
     * In some cases, such as when an block is being edited, this information
     * may not be available.
     *
     * @return                  the block, or <CODE>null</CODE> if not known
     */
    public NdBlock getBlock() {
        return block;
    }

    /**
     * Sets the block to which this variable belongs.
     *
     * @param  block            the block to set
     */
    public void setBlock(NdBlock block) {
        // The block reference is never compared by isSameVariable and never carried by copy, so it
        // has to be set again after copying.
        this.block = block;
    }

    /**
     * Returns the name of this block's variable.
     *
     * @return                  the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this block's variable.
     *
     * @param  name             the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the type of this block's variable.
     *
     * @return                  the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type of this block's variable.
     *
     * @param  type             the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the default value of this block's variable.
     *
     * @return                  the default value
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the default value of this block's variable.
     *
     * @param  defaultValue     the value to set
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Determines whether the variable is an input value.
     *
     * @return                  <CODE>true</CODE> for input, <CODE>false</CODE>
     *                          for output
     */
    public boolean isInput() {
        return input;
    }

    /**
     * Determines whether the variable only declares a name that no block of
     * the flow declares, so that the rules, not the flow, assign it.
     *
     * @return                  <CODE>true</CODE> iff the variable is a
     *                          declaration
     */
    public boolean isDeclaration() {
        return isGlobal();
    }

    /**
     * Determines whether the variable was made for a name that no block of
     * the flow declares, and so is not one of the flow's own variables.
     *
     * @return                  <CODE>true</CODE> iff the variable is internal
     */
    public boolean isInternal() {
        return isGlobal();
    }

    /**
     * Determines whether the variable stands for a global variable of the
     * rules rather than one declared by the flow: no block holds it, and it
     * has no type of its own.
     *
     * @return                  <CODE>true</CODE> iff the variable is global
     */
    public boolean isGlobal() {
        return block == null && type == null;
    }

    //---- Visitor methods ---------------------------------------------------

    /**
     * Passes this variable to a flow visitor.
     * <P>
     * This method is part of the implementation of the visitor pattern and
     * is not meant to be used elsewhere.
     *
     * @param   vis             the visitor
     * @see     NdFlowVisitor
     */
    public void accept(NdFlowVisitor vis) {
        // Variables are dispatched to visitBlockElement.
        vis.visitBlockElement(this);
    }

    //---- Equality tests ----------------------------------------------------

    /*
     * Compares input flag, name, type and default value with those of
     * another variable; the block reference is not compared.
     */
    public boolean isSameVariable(Object obj) {
        if (! (obj instanceof BlockElement)) return false;

        BlockElement v = (BlockElement)obj;
        // The owning block is not compared, so equal variables belonging to different blocks are
        // the same variable.
        if (this.input == v.input &&
            NdFlowElement.nullSafeEquals(this.name, v.name) &&
            NdFlowElement.nullSafeEquals(this.type, v.type) &&
            NdFlowElement.nullSafeEquals(this.defaultValue,
                                         v.defaultValue))
            return true;
        else
            return false;
    }

    //---- Presentation ------------------------------------------------------

    /**
     * Returns a presentation of this variable.
     *
     * @return                  the presentation
     */
    public String toString() {
        // Returns just the name, which may be null; Assignment.toString prints the variable
        // through this.
        return name;
    }

    //---- Construction ------------------------------------------------------

    /**
     * Creates an variable with the given name and type.
     *
     * @param  name             the name
     * @param  type             the type
     * @param  defaultValue     the default value
     * @param  input            input or output
     */
    public BlockElement(String name, String type,
                                String defaultValue, boolean input) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        // Nothing here is validated, so null values are stored as given.
        this.input = input;
    }

    /**
     * Creates an variable with the given name and type.
     * <P>
     * This is a convenience constructor for creating variables without any
     * default value.
     *
     * @param  name             the name
     * @param  type             the type
     * @param  input            input or output
     */
    public BlockElement(String name, String type, boolean input) {
        // Variables built this way have a null default value.
        this(name, type, null, input);
    }

    /**
     * Creates an output variable with the given name and type.
     * <P>
     * This is a convenience constructor for creating variables with no default
     * value and that are not marked as input.
     *
     * @param  name             the name
     * @param  type             the type
     */
    public BlockElement(String name, String type) {
        // Variables built this way are outputs, since input is false.
        this(name, type, false);
    }

    /**
     * Creates an integer variable with a default name.
     */
    public BlockElement() {
        // The name is the localized "variable_name" text wrapped in angle brackets; the variable
        // is an integer output with no default.
        this("<" + NdStrings.getString("variable_name") + ">", "integer");
    }

    //---- Copying -----------------------------------------------------------

    /**
     * Returns a copy of this variable.
     * <P>
     * The reference to the block is not copied, and is initialized as
     * <CODE>null</CODE>.
     *
     * @return                  the copy
     */
    public NdFlowElement copy() {
        // The copy has a null block and must be attached with setBlock before getBlock is relied
        // on.
        return new BlockElement(name, type, defaultValue, input);
    }

}
