/*
 * Represents a "whenever" event rule, named or unnamed, and compiles it into an event handler.
 * exitScope accepts only a DefinitionScope or a RuleSetProcessor and records that compiler's item.
 * evaluateExtra later compiles the watched subject and picks a property handler or a class handler
 * by event kind. It then compiles the body in a compiler built for that event. xi is set in
 * exitScope and passed to the handler in evaluateExtra, so exitScope must run first.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdClassEventHandler;
import COM.zenvenix.engines.rules.NdEventHandler;
import COM.zenvenix.engines.rules.NdFunctionalItem;
import COM.zenvenix.engines.rules.NdProperty;
import COM.zenvenix.engines.rules.NdPropertyEventHandler;
import COM.zenvenix.engines.rules.Token;
import COM.zenvenix.engines.rules.expressions.ExpressionCompiler;
import COM.zenvenix.engines.rules.expressions.PropertyExpr;
import COM.zenvenix.engines.rules.expressions.Statement;

final class WheneverRule extends DeclarationNode {

  WheneverRule(LexicalToken startPosition, LexicalToken end,
               ParseNode subjectNode, int changeKind, ParseNode body,
               NameReference target) {
    super(startPosition, end, target);
    subject = subjectNode;
    eventKind = changeKind;
    this.body = body;
  }

  String toSourceString() {
    String as;
    // Named and unnamed rules differ only in their prefix. In both, event kind 175 appends its
    // token text directly, and any other kind is preceded by " is ".
    if (getType() != null) {
      as = "(event rule " + getType().getName() + " is whenever "
        + subject.toSourceString();
      if (eventKind != 175)
        as += (" is " + Token.tokenText(eventKind));
      else
        as += (" " + Token.tokenText(eventKind));
      as += " do " + body.toSourceString() + ")";
    }
    else {
      as = "(whenever " + subject.toSourceString();
      if (eventKind != 175)
        as += (" is " + Token.tokenText(eventKind));
      else
        as += (" " + Token.tokenText(eventKind));
      as += " do " + body.toSourceString() + ")";
    }
    return as;
  }

  void exitScope(FunctionalItemCompiler compiler) throws NdModelException {
    if (!(compiler instanceof DefinitionScope)
      && !(compiler instanceof RuleSetProcessor))
      throw invalidContext(compiler);
    xi = compiler.getItem();
  }

  Statement evaluateExtra(ExpressionCompiler compiler)
    throws NdModelException {
    // The subject is compiled in a scope that permits external instantiation, through
    // evaluateNoScope rather than inside a class scope.
    ExpressionCompiler scope = compiler.allowExternalInstantiation();
    Statement ce = subject.evaluateNoScope(scope);
    NdClass eventClass;
    NdProperty property = null;
    // Event kinds 115 and 112 watch a property of an object.
    if (eventKind == 115 || eventKind == 112) {
      // For these kinds, the event class is the class of the property's object expression, and the
      // property itself is recorded.
      PropertyExpr propertyExpression = compiler.asObjectProperty(ce);
      eventClass = propertyExpression.getObject().toClass(compiler);
      property = propertyExpression.getPropertyRef();
    }
    else {
      // Every other kind watches the subject's class as a whole, so property stays null.
      eventClass = ce.toClass(compiler);
    }
    NdEventHandler handler;
    // A non-null property, which only kinds 115 and 112 produce, selects the property handler.
    // Both handlers receive the rule's name, or null when the rule is unnamed.
    if (property != null)
      handler = new NdPropertyEventHandler(compiler, getSourceLocation(), xi,
        eventClass, property, eventKind,
        getType() != null ? getType().getName() : null);
    else
      handler = new NdClassEventHandler(compiler, getSourceLocation(), xi,
        eventClass, eventKind, getType() != null ? getType().getName() : null);
    ExpressionCompiler eventCompiler = compiler.forEvent(handler, eventClass,
      property, eventKind);
    // The body is compiled in the event compiler, scoped to the event class, and attached to the
    // handler; evaluateExtra itself yields no statement.
    handler.setBody(body.evaluateInScope(eventCompiler, eventClass));
    return null;
  }

  private ParseNode subject;

  private int eventKind;

  private ParseNode body;

  private NdFunctionalItem xi;
}
