package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdRule;
import COM.zenvenix.engines.rules.NdRuleSet;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.Statement;

/**
 * A rule: "[rule Name [at [immediate] priority P] is] when E is changed/needed then B", or the same
 * head with "if C then T [else F]". The name, the priority, the event and the condition may be
 * absent.
 */
final class RuleDeclaration extends DeclarationNode {
    private boolean negated;
    private ParseNode subject;
    private int changeKind;
    private ParseNode event;
    private ParseNode condition;
    private ParseNode thenPart;
    private ParseNode elsePart;
    private NdRule rule;

    RuleDeclaration(LexicalToken start, LexicalToken end, NameReference name, boolean negated,
            ParseNode subject, int changeKind, ParseNode event, ParseNode condition,
            ParseNode thenPart, ParseNode elsePart) {
        super(start, end, name);
        this.negated = negated;
        this.subject = subject;
        this.changeKind = changeKind;
        this.event = event;
        this.condition = condition;
        this.thenPart = thenPart;
        this.elsePart = elsePart;
    }

    String toSourceString() {
        StringBuffer text = new StringBuffer("(");
        if (getType() != null)
            text.append("rule ").append(getTypeName()).append(" ");
        if (negated || subject != null)
            text.append("at ").append(negated ? "immediate " : "").append("priority ")
                    .append(subject == null ? "" : subject.toSourceString() + " ");
        if (event != null)
            text.append("when ").append(event.toSourceString()).append(" is ")
                    .append(Token.tokenText(changeKind)).append(" ");
        if (condition != null)
            text.append("if ").append(condition.toSourceString()).append(" ");
        text.append("then ").append(thenPart.toSourceString());
        if (elsePart != null)
            text.append(" else ").append(elsePart.toSourceString());
        return text.append(")").toString();
    }

    /**
     * Rules live in rule sets; top-level rules belong to the agent's default rule set.
     */
    void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
        requireRuleContext(compiler);
        rule = new NdRule(compiler, getSourceLocation(), getTypeName(), (NdRuleSet) compiler.getItem());
    }

    /**
     * The condition becomes the rule's guard, and the then and else parts its two actions, all
     * compiled with no scope item, as a function's body: a rule is no object, so "it" there is an
     * error. The guard compiles as a condition, and both with patterns, which the Rete compiler
     * binds in the guard and reads in the actions.
     */
    Statement evaluateExtra(ExpressionCompiler compiler) throws NdModelException {
        rule.setSalience(compiler, subject == null ? null : subject.evaluateNoScope(compiler), negated);
        // A "when" rule watches a property of an object: 115 when it is needed, 112 when it
        // changes.
        if (event != null)
            rule.setCondition(compiler, compiler.asObjectProperty(event.evaluateNoScope(compiler)),
                    changeKind);
        rule.setGuard(compiler, condition == null ? null : condition.evaluateAndStore(compiler.forCondition(), null));
        ExpressionCompiler actions = compiler.withPatterns();
        rule.setTestExpressions(compiler, thenPart.evaluateInScope(actions, null),
                elsePart == null ? null : elsePart.evaluateInScope(actions, null));
        return null;
    }
}
