/*
 * Base for parse nodes that declare something instead of computing a value; each carries an
 * optional type name. Most of the phase hooks are empty by default, so a subclass overrides only
 * the phases it takes part in. evaluate is final and throws, so a declaration can never be
 * compiled as an expression. declareAll turns a list of quantified declarations into class
 * properties. The require methods let a declaration reject a compiler of the wrong concrete scope
 * class.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.RuleCompilerBase;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

// base class for declarations
abstract class DeclarationNode extends ParseNode {
    private NameReference type;

    final NameReference getType() { return type; }

    DeclarationNode(LexicalToken startToken, LexicalToken
            endToken, NameReference type) {
        super(startToken, endToken);
        this.type = type;
    }

    /**
     * Returns null when the declaration was built without a type, so callers must handle untyped
     * declarations.
     */
    final String getTypeName() {
        if (type == null)
            return null;
        return type.getName();
    }

    void prepareContext(FunctionalItemCompiler itemCompiler)
            throws NdModelException {
    }

    void enterScope(FunctionalItemCompiler itemCompiler)
            throws NdModelException {
    }

    void exitScope(FunctionalItemCompiler itemCompiler)
            throws NdModelException {
    }

    void finishContext(FunctionalItemCompiler itemCompiler)
            throws NdModelException {
    }

    /**
     * A null result means the declaration contributes no extra code.
     */
    Statement evaluateExtra(ExpressionCompiler compiler)
            throws NdModelException {
        return null;
    }

    void checkTypes(ExpressionCompiler compiler)
            throws NdModelException {
    }

    void validate(FunctionalItemCompiler itemCompiler)
            throws NdCompilationException {
    }

    final Statement evaluate(ExpressionCompiler compiler)
            throws NdModelException {
        throw compiler.invalidExpressionError(getSourceLocation());
    }

    /**
     * Every element must be a QuantifiedDeclaration; any other element makes the cast throw a
     * ClassCastException, which is not caught here. A model error in one element is recorded with
     * the compiler and the loop continues. For example, with three elements where the second
     * fails, the first and third are still declared.
     */
    static void declareAll(RuleCompilerBase compiler, NdClass ndClass, ListExpression list) {
        for (int i = 0; i < list.getElements().size(); i++) {
            try {
                ((QuantifiedDeclaration) list.getElements().
                        elementAt(i)).
                        declare(compiler, ndClass);
            } catch (NdModelException e) {
                compiler.addErrorFrom(e);
            }
        }
    }

    final NdModelException invalidContext(RuleCompilerBase compiler) {
        return compiler.createError(getSourceLocation(), NdStrings.lookup(
                "InvalidDefinitionContext"));
    }

    /**
     * Only a DefinitionScope passes this check; any other compiler gets the
     * InvalidDefinitionContext error at this node's location.
     */
    void requireDefinitionContext(RuleCompilerBase compiler)
            throws NdModelException {
        if (!(compiler instanceof DefinitionScope))
            throw invalidContext(compiler);
    }

    /**
     * Only a RuleSetProcessor passes this check; any other compiler, including a DefinitionScope,
     * gets the same InvalidDefinitionContext error.
     */
    void requireRuleContext(RuleCompilerBase compiler)
            throws NdModelException {
        if (!(compiler instanceof RuleSetProcessor))
            throw invalidContext(compiler);
    }
}
