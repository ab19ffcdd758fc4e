/*
 * Registers 'create' as a unary keyword with the number 110. Applying it wraps its single operand
 * in a CreateExpression anchored at the keyword token.
 */
package COM.zenvenix.engines.rules.parser;

// create expression
final class CreateKeyword extends UnaryOperatorRule {
    private CreateKeyword(String name, int prec) {
        super(name, prec);
    }

    static void registerCreate() {
        new CreateKeyword("create", 110);
    }

    final ParseNode applyUnary(LexicalToken opToken, ParseNode operand) {
        return new CreateExpression(opToken, operand);
    }
}
