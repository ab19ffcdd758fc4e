package COM.zenvenix.objects.flow;

/**
 * One method per element type; each type's accept calls its own method. Adding an element type
 * means adding a method here and to every implementation.
 */
public interface NdFlowVisitor {
    /**
     * Performs an operation on the given Nd flow.
     * @param flow  the flow to visit.
     */
    void visitFlow(NdFlow flow);

    /**
     * Performs an operation on the given boolean decision block.
     * @param block the boolean decision block to visit.
     */
    void visitBooleanDecisionBlock(NdBooleanDecisionBlock block);

    /**
     * Performs an operation on the given loop block.
     * @param block the loop block to visit.
     */
    void visitLoopBlock(NdLoopBlock block);

    /**
     * Performs an operation on the given ruleflow block.
     * @param block the ruleflow block to visit.
     */
    void visitRuleflowBlock(NdRuleflowBlock block);

    /**
     * Performs an operation on the given event block.
     * @param block the event block to visit.
     */
    void visitEventBlock(NdEventBlock block);

    /**
     * Performs an operation on the given task block.
     * @param block the task block to visit.
     */
    void visitTaskBlock(NdTaskBlock block);

    /**
     * Performs an operation on the given subprocess block.
     * @param block the subprocess block to visit.
     */
    void visitSubprocessBlock(NdSubprocessBlock block);

    /**
     * Performs an operation on the given assignment.
     * @param assignment    the assignment to be visited.
     */
    void visitIoSpecification(Assignment assignment);

    /**
     * Performs an operation on the given block element.
     * @param element   the block element to visit.
     */
    void visitBlockElement(BlockElement element);

    /**
     * Performs an operation on the given flow event.
     * @param obj   the flow event to visit.
     */
    void visitFlowEvent(NdFlowEvent obj);

    /**
     * Performs an operation on the given task element.
     * @param obj   the task element to visit.
     */
    void visitTask(NdTask obj);

    /**
     * Performs an operation on the given subprocess data.
     * @param data  the subprocess data to visit.
     */
    void visitSubprocessData(TextElement data);

}
