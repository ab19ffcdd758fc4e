package COM.zenvenix.engines.flow;

class TestElement
    extends ValueElement
{
    /**
     * Hands this element's text to the enclosing loop as its condition.
     */
    Object finish(TagHandler handler) {
	handler.setCondition(this);
	return handler;
    }
}
