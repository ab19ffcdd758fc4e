package COM.zenvenix.engines.flow;

class FlowReference
    extends ValueElement
{
    /**
     * Hands this element's text to the enclosing decision as the test of its next flow.
     */
    Object finish(TagHandler handler) {
	handler.unexpectedTest(this);
	return handler;
    }
}
