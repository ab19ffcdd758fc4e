/*
 * Registers 'delete' as a unary keyword with the number 111. Applying it wraps its single operand
 * in a DeleteExpression anchored at the keyword token.
 */
package COM.zenvenix.engines.rules.parser;

// delete operation
final class DeleteKeyword extends UnaryOperatorRule {
    private DeleteKeyword(String name, int prec) {
        super(name, prec);
    }

    static void registerDelete() {
        new DeleteKeyword("delete", 111);
    }

    final ParseNode applyUnary(LexicalToken opToken, ParseNode operand) {
        return new DeleteExpression(opToken, operand);
    }
}
