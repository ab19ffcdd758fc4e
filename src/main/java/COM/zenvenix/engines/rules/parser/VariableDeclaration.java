/*
 * Declares a variable of a named class, with an optional initial value, and compiles it to an
 * external instance. evaluate resolves the class first, compiles the initial value in that class's
 * scope, and passes both to newExternal.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class VariableDeclaration extends ParseNode {

  VariableDeclaration(LexicalToken startPosition, LexicalToken end,
                      NameReference variable, ParseNode initialValue) {
    super(startPosition, end);
    this.variable = variable;
    this.initialValue = initialValue;
  }

  String toSourceString() {
    // For example, variable Order with initial value x gives "(a Order initially x)", and without
    // a value gives "(a Order)".
    return "(a " + variable.toSourceString()
      + (initialValue == null ? ""
        : (" initially " + initialValue.toSourceString())) + ")";
  }

  Statement evaluate(ExpressionCompiler compiler)
    throws NdModelException {
    AbstractClassDefinition acl = compiler.resolveClass(
      variable.getSourceLocation(), variable.getName());
    // The local variable shadows the field, so the field is reached through this. A missing
    // initial value reaches newExternal as null.
    Statement initialValue = this.initialValue == null ? null
      : this.initialValue.evaluateInScope(compiler, acl);
    return compiler.newExternal(getSourceLocation(), acl, initialValue);
  }

  private NameReference variable;

  private ParseNode initialValue;
}
