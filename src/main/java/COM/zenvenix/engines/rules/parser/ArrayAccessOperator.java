package COM.zenvenix.engines.rules.parser;

import java.util.Vector;

final class ArrayAccessOperator extends OperatorRule {
    static void register() {
        new ArrayAccessOperator("[", 49);
    }

    private ArrayAccessOperator(String name, int kind) {
        // Indexing binds as tightly as member access.
        super(name, kind, 7);
    }

    /**
     * The indexes follow the rules of an argument list, closed by 50: an empty slot adds null.
     */
    ParseNode parseRight(ExpressionParser parser, ParseNode target) throws ParseException2 {
        Vector indexes = new Vector();
        do {
            if (parser.getCurrentKind() == 43 || parser.getCurrentKind() == 50)
                indexes.addElement(null);
            else
                indexes.addElement(parser.parseListOrItem());
        } while (parser.expectEither(50, 43) != 50);
        return new CallExpression(target.getStartToken(), parser.getCurrent(), target, indexes);
    }
}
