/*
 * Turns rule source text into parse nodes through three entry points: a statement, a single
 * expression, or a whole script. Each first tokenizes the entire text into a linked token chain
 * and stops early on tokenizer errors or empty input. It then drives an ExpressionParser or
 * RuleParser, which advances through currentToken. Errors are gathered in an
 * NdCompilationException; the statement and expression entry points throw it, while parseScript
 * records errors and keeps going.
 */
package COM.zenvenix.engines.rules.parser;

import COM.zenvenix.engines.rules.CompilerMessage;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.NdCompilationException;
import COM.zenvenix.engines.rules.RuleSource;
import COM.zenvenix.objects.java.NdCurrencyManager;
import COM.zenvenix.util.NdBaseObject;

import java.util.Vector;

public class ScriptParser extends NdBaseObject {
    private RuleSource agent;
    private LexicalToken firstToken;
    private NdCompilationException errors;
    private LexicalToken currentToken;

    void advanceToken() {
        // Advancing past the end-of-input token is not allowed.
        NdBaseObject.assert_(!(currentToken instanceof EndOfInputToken));
        currentToken = currentToken.getNext();
    }

    void reportErrorAtCurrent(String s) {
        errors.addMessage(new CompilerMessage(currentToken.getSourceSpan(), s, 1));
    }

    void reportErrorAt(FrameContext location, String s) {
        errors.addMessage(new CompilerMessage(location, s, 1));
    }

    void reportParseError(ParseException2 e) {
        errors.addMessage(new CompilerMessage(currentToken.getSourceSpan(), e.getMessage(), 2));
    }

    private void reportInternalError(ParserBase p, RuntimeException e) {
        reportParseError(p.newError(NdStrings.formatOne("InternalParserError", e)));
    }

    /**
     * A source that is only parsed has no agent to tell.
     */
    private void notifyError(RuntimeException e) {
        if (agent.getRuleAgent() != null)
            agent.getRuleAgent().notifyErrorEvent(e);
    }

    private void throwIfErrors() throws NdCompilationException {
        if (errors.getErrorCount() > 0)
            throw errors;
        else
            return;
    }

    /**
     * The string is handed to the tokenizer along with the collector. The method returns false
     * when the text holds no tokens, that is, when the first token is already the end marker.
     */
    private boolean startParse(NdCompilationException errors, String s) throws NdCompilationException {
        this.errors = errors;
        currentToken = firstToken = (new Tokenizer(agent)).tokenize(this.errors, s);
        throwIfErrors();
        return !(currentToken instanceof EndOfInputToken);
    }

    public ScriptParser(RuleSource owner) {
        agent = owner;
        firstToken = null;
    }

    public void parseStatement() throws NdCompilationException {
        if (!startParse(new NdCompilationException(), NdStrings.lookup("UnexpectedEndOfStatement")))
            return;
        ExpressionParser p = new ExpressionParser(this, 2);
        try {
            if (p.accept(121)) {
                p.parseItem();
                p.accept(123);
            }
            // Each item is added to the parser and errors are checked after every one, so the
            // first recorded error ends the loop by throwing.
            while (!(currentToken instanceof EndOfInputToken)) {
                p.addNode(p.parseItem());
                throwIfErrors();
            }
        } catch (ParseException2 e) {
            reportParseError(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            notifyError(e);
            reportInternalError(p, e);
        }
        throwIfErrors();
    }

    public void parseExpression() throws NdCompilationException {
        if (!startParse(new NdCompilationException(), NdStrings.lookup("UnexpectedEndOfExpression")))
            return;
        ExpressionParser p = new ExpressionParser(this, 1);
        try {
            p.parseItem();
            // Tokens left over after one item make the whole expression a syntax error.
            if (!(currentToken instanceof EndOfInputToken))
                throw p.syntaxError();
        } catch (ParseException2 e) {
            reportParseError(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            notifyError(e);
            reportInternalError(p, e);
        }
        throwIfErrors();
    }

    public Vector parseScript(NdCompilationException errors) {
        Vector items = new Vector();
        try {
            // Empty text yields an empty vector; tokenizer errors yield null, with the messages
            // left in the caller's collector.
            if (!startParse(errors, NdStrings.lookup("UnexpectedEndOfText")))
                return items;
        } catch (NdCompilationException e) {
            // the errors are already recorded in the given collector
            return null;
        }
        RuleParser p = new RuleParser(this);
        do {
            if (currentToken instanceof EndOfInputToken)
                break;
            ParseNode node = null;
            try {
                node = p.parseItem();
                items.addElement(node);
                p.addNode(node);
            } catch (ParseException2 e) {
                p.reportError(e);
                if (p.hasMoreInput())
                    continue;
                break;
            } catch (RuntimeException e) {
                e.printStackTrace();
                notifyError(e);
                reportInternalError(p, e);
                if (p.hasMoreInput())
                    continue;
                break;
            }
        } while (true);
        return items;
    }

    private void traceAll(Vector items) {
        for (int i = 0; i < items.size(); i++)
            NdBaseObject.trace(((ParseNode) items.elementAt(i)).toSourceString());

    }

    LexicalToken getCurrentToken() {
        return currentToken;
    }

    NdCurrencyManager getCurrencyManager2() {
        // Without an agent, the currencies are those of an agent's default locale.
        if (agent.getRuleAgent() == null)
            return new NdCurrencyManager(null);
        return agent.getRuleAgent().getCurrencyManager();
    }
}
