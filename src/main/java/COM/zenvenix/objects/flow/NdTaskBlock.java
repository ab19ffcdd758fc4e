package COM.zenvenix.objects.flow;

/**
 * This class represents a task block. Each task block has a task.
 */
public class NdTaskBlock extends NdBlock {
    /**
     * Holds the value of property task.
     */
    private NdTask task;

    /**
     * Returns the task represented by this task block.
     * @return the task represented by this task block.
     */
    public NdTask getTask() {
        // Returns the stored reference, not a copy.
        return task;
    }

    /**
     * Applies the given visitor.
     * @param visitor   the <code>NdFlowVisitor</code> to apply.
     */
    public void accept(NdFlowVisitor visitor) {
        visitor.visitTaskBlock(this);
    }

    /**
     * Tests whether this task block is equal to the given object.
     * Returns <code>true</code> if and only if <code>obj</code> refers to
     * an <code>NdTaskBlock</code> instance, <code>super.contentsEquals(obj)</code>
     * returns <code>true</code> and its task equals that of this block, as
     * compared by <code>NdFlowElement.nullSafeEquals</code>.
     * @param obj   the <code>Object</code> to test against for equality.
     * @return  <code>true</code> if this task block is equal to the given
     * object; otherwise <code>false</code>.
     */
    public boolean contentsEquals(Object obj) {
        if ( !(obj instanceof NdTaskBlock) ) {
            return false;
        }

        NdTaskBlock b = (NdTaskBlock)obj;

        // The superclass check runs first. The task is then compared with
        // NdFlowElement.nullSafeEquals.
        if (super.contentsEquals(b) && NdFlowElement.nullSafeEquals(task, b.task)) {
            return true;
        }

        return false;
    }

    /**
     * Constructs a <code>NdTaskBlock</code> using the given name and task.
     * @param name  the name of this task block.
     * @param task  the task represented by this task block.
     */
    public NdTaskBlock(String name, NdTask task) {
        super(name);
        // Kept by reference, so later edits to the caller's task show up in this block.
        this.task = task;
    }

    /**
     * <code>taskCount</code> specifies how many task block have
     * been created. It is used in generating the default name for a task block.
     */
    private static int taskCount = 0;

    /**
     * Constructs an instance of <code>NdTaskBlock</code>. The fields
     * <code>name</code> and <code>task</code> are set to their default values.
     */
    public NdTaskBlock() {
        // The default NdTask has empty strings, empty vectors and a null I/O specification. The
        // name gets the "Task" string plus a static counter starting at 1.
        this(NdStrings.getString("Task") + ++taskCount, new NdTask());
    }

    /**
     * Returns a copy of this task block. The copy is independent of this
     * task block.
     * @return  a copy of this task block.
     */
    public NdFlowElement copy() {
        // The task is deep-copied, so the clone does not share it with this block.
        NdBlock clone = new NdTaskBlock(getName(), (NdTask)NdFlowElement.deepCopy(task));
        clone.setLabel(getLabel());
        return clone;
    }

}
