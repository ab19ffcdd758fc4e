/*
 * Reads one quantified declaration from the token stream. It starts with a quantifier token of
 * kind 60, 61 or 62 (62 makes it existential) followed by a type name. A non-existential head
 * followed by a kind-42 token then takes a second quantifier and name. Any other leading token
 * fails with an 'a/an/some' expected error.
 */
package COM.zenvenix.engines.rules.parser;

// parser for quantifier declarations like 'a/an/some x'
final class QuantifiedDeclarationParser extends ParserBase {
    QuantifiedDeclarationParser(ScriptParser script) {
        super(script);
    }

    final ParseNode parseItem() throws ParseException2 {
        boolean isExistential = false;
        NameReference typeName, name = null;
        LexicalToken startToken = getCurrent();

        if (accept(60) || accept(61))
            typeName = parseTypeName();
        else if (accept(62)) {
            typeName = parseTypeName();
            isExistential = true;
        } else
            throw expectedError("a/an/some");

        // An existential head never takes a second name, so in 'some Foo' followed by a kind-42
        // token the parser returns after Foo and leaves that token in place. The first name is
        // checked before that token is consumed.
        if (!isExistential && getCurrentKind() == 42) {
            typeName.checkName(this);
            advance();

            if (accept(60) || accept(61))
                name = parseTypeName();
            else if (accept(62)) {
                name = parseTypeName();
                isExistential = true;
            } else
                throw expectedError("a/an/some");
        }

        return new QuantifiedDeclaration(startToken, getCurrent(),
                typeName, name, isExistential);
    }
}
