package COM.zenvenix.engines.flow;

class AttributeSource
    extends ValueElement
{
    /**
     * Hands this element's text to the enclosing handler as a comment.
     */
    Object finish(TagHandler handler) {
	handler.unexpectedComment(this);
	return handler;
    }
}
