/*
 * Registers the punctuation and keyword symbols that have no parsing behaviour of their own, each
 * with a name and a number. The constructor is private, so registerKeywords is the only place
 * these symbols are made. The new objects are discarded here, so registration depends entirely on
 * what the ParserSymbol constructor does with them.
 */
package COM.zenvenix.engines.rules.parser;

// Rule script keywords
final class KeywordToken extends ParserSymbol {
    private KeywordToken(String name, int prec) {
        super(name, prec);
    }

    static void registerKeywords() {
        new KeywordToken(". ", 41);
        new KeywordToken(",", 43);
        new KeywordToken(")", 45);
        new KeywordToken("}", 47);
        new KeywordToken(";", 48);
        new KeywordToken("]", 50);
        new KeywordToken(":", 42);

        // 62 is the same number QuantifiedDeclarationParser accepts as its existential form, and
        // 42 above is the number it tests after the first name; changing either one here means
        // changing those tests too.
        new KeywordToken("some", 62);
        new KeywordToken("any", 63);
        new KeywordToken("with", 81);
        new KeywordToken("initially", 82);
        new KeywordToken("such", 83);

        new KeywordToken("least", 91);
        new KeywordToken("most", 90);
        new KeywordToken("satisfies", 116);
        new KeywordToken("satisfy", 117);
        new KeywordToken("of", 80);

        new KeywordToken("that", 85);
        new KeywordToken("then", 123);
        new KeywordToken("else", 124);
        new KeywordToken("priority", 125);
        new KeywordToken("immediate", 127);

        new KeywordToken("one", 151);
        new KeywordToken("zero", 150);
        new KeywordToken("two", 152);
        new KeywordToken("three", 153);

        // 203 and 209 are the numbers that RuleParser.parseReturning and WheneverKeyword test for,
        // and 81 above is the number RuleParser.parseWith tests for.
        new KeywordToken("returning", 203);
        new KeywordToken("does", 205);
        new KeywordToken("becomes", 206);
        new KeywordToken("do", 209);

        new KeywordToken("each", 212);
        new KeywordToken("in", 213);

        new KeywordToken("case", 217);
        new KeywordToken("otherwise", 218);


        new KeywordToken("catch", 231);
        new KeywordToken("finally", 232);

        new KeywordToken("from", 234);
        new KeywordToken("to", 235);
    }
}
