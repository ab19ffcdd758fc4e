/*
 * Holds an identifier as a parse node and compiles it in different ways depending on its use.
 * evaluate resolves it as a property. resolveBinding and resolveType look it up as a class or as a
 * type. compileStore treats it as a member name on a target. appendName lets a parser extend the
 * identifier and its end token after construction. checkName and checkNameCompile both reject any
 * name containing '$', the first at parse time and the second at compile time.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class NameReference extends ParseNode {

  NameReference(TypeNode ab, String id) {
    super(ab, ab.getNext());
    name = id;
  }

  NameReference(LexicalToken startPosition, LexicalToken end, String id) {
    super(startPosition, end);
    name = id;
  }

  String toSourceString() {
    return name;
  }

  /**
   * This node supplies the member name, and target is the expression to its left.
   */
  Statement compileStore(ExpressionCompiler compiler, FrameContext span,
                              ParseNode target)
    throws NdModelException {
    // A name that denotes a type yields a constant of that type.
    if (target instanceof NameReference) {
      NameReference nameRef = (NameReference) target;
      NdType enu = compiler.findType(nameRef.getSourceLocation(),
        nameRef.getName());
      // If the target name resolves to a type, this name becomes a constant of that type; for
      // example, Color followed by red yields constant red of type Color. Otherwise the target is
      // compiled as a non-statement expression, and this name is looked up as a member of it.
      if (enu != null) return compiler.constant(span, enu, name);
    }
    return compiler.member(span, target.evaluate(compiler.asExpression(false)),
      name);
  }

  Statement evaluate(ExpressionCompiler compiler) throws NdModelException {
    return compiler.resolveProperty(getSourceLocation(), name);
  }

  /**
   * Changes the node in place, both its name and its end token; for example, name abc with suffix
   * def becomes abcdef.
   */
  final void appendName(String suffix, LexicalToken end) {
    name = name + suffix;
    setEndToken(end);
  }

  final String getName() {
    return name;
  }

  final AbstractClassDefinition resolveBinding(RuleCompilerBase compiler)
    throws NdModelException {
    return compiler.resolveClass(getSourceLocation(), name);
  }

  final NdType resolveType(RuleCompilerBase compiler) throws NdModelException {
    return compiler.resolveType(getSourceLocation(), name);
  }

  final void checkName(ParserBase parser) throws ParseException2 {
    if (name.indexOf('$') >= 0)
      throw parser.newError(NdStrings.lookup("NameContainsDollar"));
  }

  final void checkNameCompile(ExpressionCompiler compiler)
    throws NdModelException {
    if (name.indexOf('$') >= 0)
      throw compiler.createError(getSourceLocation(), NdStrings
        .lookup("NameContainsDollar"));
  }

  private String name;
}
