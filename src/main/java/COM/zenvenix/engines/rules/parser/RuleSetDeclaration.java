/*
 * Compiles a ruleset definition across the compiler's phases, with a RuleSetProcessor working on
 * the body elements. exitScope creates the NdRuleSet and the processor and sets up its frame and
 * variables. finishContext sets the signature and finishes the processor. evaluateExtra evaluates
 * the rules. checkTypes and validate then check types, build the network and validate the items.
 * Every later phase reads the ruleSet and runner fields, so exitScope must run first.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

final class RuleSetDeclaration extends FunctionDefinition2 {

  RuleSetDeclaration(LexicalToken start, LexicalToken end,
                     NameReference name, ListExpression body,
                     NameReference ret, ListExpression params) {
    super(start, end, name, body, ret, params);
  }

  final String toSourceString() {
    return formatWith("ruleset");
  }

  final void exitScope(FunctionalItemCompiler compiler)
    throws NdModelException {
    requireDefinitionContext(compiler);
    ruleSet = new NdRuleSet(compiler, getSourceLocation(), getType().getName());
    runner = new RuleSetProcessor(compiler, ruleSet, getBody().getElements());
    runner.createFrameAndVariables();
  }

  final void finishContext(FunctionalItemCompiler compiler)
    throws NdModelException {
    // The parameters are created against the ruleset made in exitScope, and the return type is
    // resolved in the same compiler.
    ruleSet
      .setSignature(compiler, createParameters(compiler, ruleSet),
        resolveReturnType(compiler));
    runner.finish();
  }

  final Statement evaluateExtra(ExpressionCompiler compiler)
    throws NdModelException {
    runner.evaluateRules();
    // This phase yields no statement of its own; the rule evaluation runs only inside the
    // processor.
    return null;
  }

  final void checkTypes(ExpressionCompiler compiler) throws NdModelException {
    runner.checkTypes();
  }

  final void validate(FunctionalItemCompiler compiler)
    throws NdCompilationException {
    ruleSet.buildNetwork(compiler);
    runner.validateItems();
  }

  private NdRuleSet ruleSet;

  private RuleSetProcessor runner;
}
