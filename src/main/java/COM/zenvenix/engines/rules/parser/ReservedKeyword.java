/*
 * Creates sixteen reserved words, each with code 1. None of them may begin an expression, so
 * reaching parseStart for any of them is treated as an internal failure.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.util.NdBaseObject;

final class ReservedKeyword extends ParserSymbol {

  static void defineReservedWords() {
    new ReservedKeyword("than");
    new ReservedKeyword("more");
    new ReservedKeyword("less");
    new ReservedKeyword("may");
    new ReservedKeyword("must");
    new ReservedKeyword("have");
    new ReservedKeyword("be");
    new ReservedKeyword("let");
    new ReservedKeyword("set");
    new ReservedKeyword("times");
    new ReservedKeyword("increases");
    new ReservedKeyword("decreases");
    new ReservedKeyword("by");
    new ReservedKeyword("on");
    new ReservedKeyword("upon");
    new ReservedKeyword("there");
  }

  private ReservedKeyword(String string) {
    super(string, 1);
  }

  final ParseNode parseStart(ExpressionParser parser)
    throws ParseException2 {
    // This is reported through NdBaseObject.internalError rather than as a ParseException2, so
    // callers that handle only parse errors do not catch it.
    throw NdBaseObject.internalError("reserved keyword");
  }
}
