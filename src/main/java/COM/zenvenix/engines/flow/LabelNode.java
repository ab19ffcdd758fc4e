/*
 * Hands the finished element to the enclosing handler's unexpectedAbort.
 */
package COM.zenvenix.engines.flow;

class LabelNode
    extends ValueElement
{
    Object finish(TagHandler handler) {
	handler.unexpectedAbort(this);
	return handler;
    }
}
