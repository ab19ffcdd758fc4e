/*
 * Parses a binding item into a BindingNode that spans the consumed tokens: a name read by
 * parseCheckedName, token 20, then a list or a single item.
 */
package COM.zenvenix.engines.rules.parser;

final class AssignmentParser extends ParserBase {

  AssignmentParser(ScriptParser rp) {
    super(rp);
  }

  final ParseNode parseItem() throws ParseException2 {
    LexicalToken start = getCurrent();
    NameReference target = parseCheckedName();
    expect(20);
    ParseNode value = parseListOrItem();
    return new BindingNode(start, getCurrent(), target, value);
  }

}
