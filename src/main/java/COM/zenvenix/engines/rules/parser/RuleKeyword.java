/*
 * Parses a rule declaration after the "rule" keyword. It reads a checked name and an optional
 * header that starts with token 126, then one of three tails chosen by the next token.
 */
package COM.zenvenix.engines.rules.parser;

final class RuleKeyword extends KeywordSymbol {

  static void defineRule() {
    new RuleKeyword("rule", 120);
  }

  private RuleKeyword(String text, int code) {
    super(text, code);
  }

  final DeclarationNode compileKeyword(RuleParser parser,
                                         LexicalToken start)
    throws ParseException2 {
    NameReference nameRef = parser.parseCheckedName();
    boolean negated = false;
    ParseNode subject = null;

    if (parser.accept(126)) {
      // Token 127 directly after 126 sets negated. A subject is then parsed unless the rule is
      // negated and the next token is 70, so only a negated header may omit its subject.
      negated = parser.accept(127);
      parser.expect(125);
      if (!negated || parser.getCurrentKind() != 70)
        subject = parser.parseOperandLevel4();
    }
    // After token 70, token 121 hands off to the when form. Otherwise token 122 is required, and
    // the if tail is parsed with change kind 0 and no event.
    if (parser.accept(70)) {
      if (parser.accept(121))
        return WhenKeyword.parseWhen(parser, start, nameRef, negated, subject);
      parser.expect(122);
      return IfKeyword.parseIfTail(parser, start, nameRef, negated, subject, 0,
        null);
    }
    if (parser.accept(206)) {
      parser.expect(122);
      return IfKeyword.parseIfTail(parser, start, nameRef, negated, subject, 0,
        null);
    }
    // The 205 form consumes tokens 12 and 190 and returns null, so it produces no declaration
    // node.
    if (parser.accept(205)) {
      parser.expect(12);
      parser.expect(190);
      return null;
    }
    throw parser.expectedError("is/becomes/does not apply");
  }
}
