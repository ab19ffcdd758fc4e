/*
 * Declaration node for including a named rule set, optionally with a with-clause. toSourceString
 * renders it as "(include Name with ...)" and leaves out the with part when there is no clause.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;

final class IncludeNode extends DeclarationNode {
    private ListExpression withClause;

    IncludeNode(LexicalToken start, LexicalToken end, NameReference ruleSet, ListExpression withClause) {
        super(start, end, ruleSet);
        this.withClause = withClause;
    }

    String toSourceString() {
        return (new StringBuffer("(include ")).append(getType().toSourceString()).append(withClause == null ? "" : (new StringBuffer(" with ")).append(withClause.toSourceString()).toString()).append(")").toString();
    }

    final void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
        requireRuleContext(compiler);
        throw compiler.notImplementedError(getSourceLocation());
    }
}
