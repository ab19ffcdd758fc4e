/*
 * Parses a type ascription into a TypeAscriptionNode over the consumed span: a checked name, token
 * 42, then either token 60 or 61, then a type name.
 */
package COM.zenvenix.engines.rules.parser;

final class IsAssignmentParser extends ParserBase {

  IsAssignmentParser(ScriptParser rp) {
    super(rp);
  }

  final ParseNode parseItem() throws ParseException2 {
    LexicalToken start = getCurrent();
    NameReference target = parseCheckedName();
    expect(42);
    expectEither(60, 61);
    NameReference type = parseName();
    return new TypeAscriptionNode(start, getCurrent(), target, type);
  }

}
