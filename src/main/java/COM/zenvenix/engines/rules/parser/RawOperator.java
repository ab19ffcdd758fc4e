/*
 * Registers the unary "raw" operator under kind 180 and wraps its operand in a UnaryOperatorNode
 * tagged with that kind.
 */
package COM.zenvenix.engines.rules.parser;

final class RawOperator extends UnaryOperatorRule {
	static void register() {
		new RawOperator("raw", 180);
	}

	private RawOperator(String name, int kind) {
		super(name, kind);
	}

	final ParseNode applyUnary(LexicalToken token, ParseNode arg) {
		return new UnaryOperatorNode(token, getKind(), arg);
	}
}
