/*
 * Parses "when" rules, both standalone and as the continuation of a named rule header from
 * RuleKeyword. The standalone form passes no name, no negation and no subject.
 */
package COM.zenvenix.engines.rules.parser;

final class WhenKeyword extends KeywordSymbol {

  static void defineWhen() {
    new WhenKeyword("when", 121);
  }

  private WhenKeyword(String text, int code) {
    super(text, code);
  }

  final DeclarationNode compileKeyword(RuleParser parser,
                                         LexicalToken start)
    throws ParseException2 {
    return WhenKeyword.parseWhen(parser, start, null, false, null);
  }

  static DeclarationNode parseWhen(RuleParser parser, LexicalToken start,
                                   NameReference nameRef, boolean negated,
                                   ParseNode subject) throws ParseException2 {
    ParseNode event = parser.parseOperandLevel4();
    parser.expect(70);
    int ck = parser.parseChangeKind(true);
    // Token 122 continues with the if tail, carrying the event and the change kind. Token 123
    // instead takes a list or item as the body and builds a RuleDeclaration with null for the
    // remaining parts.
    int op = parser.expectEither(122, 123);
    if (op == 122)
      return IfKeyword.parseIfTail(parser, start, nameRef, negated, subject,
        ck, event);
    ParseNode body = parser.parseListOrItem();
    return new RuleDeclaration(start, parser.getCurrent(), nameRef, negated,
      subject, ck, event, null, body, null);
  }
}
