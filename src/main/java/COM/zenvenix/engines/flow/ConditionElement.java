/*
 * Passes the finished condition element itself to the enclosing handler's unexpectedCondition.
 */
package COM.zenvenix.engines.flow;

class ConditionElement
    extends ValueElement
{
    Object finish(TagHandler handler) {
	handler.unexpectedCondition(this);
	return handler;
    }
}
