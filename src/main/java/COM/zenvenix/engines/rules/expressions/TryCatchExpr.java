/*
 * Runs a body statement with typed handlers and an optional finally part. catchTypes and handlers
 * are parallel arrays. The thrown object's class selects the first matching index, and the handler
 * at that index runs with the thrown object mapped to an NdObject and bound to the activation. The
 * finally part runs after the body or handler unless an Error is escaping.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.AbstractClassDefinition;
import COM.zenvenix.engines.rules.AgentException;
import COM.zenvenix.engines.rules.DescriptionBuilder;
import COM.zenvenix.engines.rules.EvaluationException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.NdObject;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.engines.rules.ReturnValueException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.objects.rules.VisitResult;
import COM.zenvenix.util.NdBaseObject;

/**
 * An expression that represents trycatch expressions.
 */
final class TryCatchExpr extends Statement {

    private Statement body;

    private AbstractClassDefinition[] catchTypes;

    private Statement[] handlers;

    private Statement finallyExpr;

    /**
 * Creates a try catch expression.
 */
    TryCatchExpr(ExpressionCompiler compiler, FrameContext
                 span, Statement body, AbstractClassDefinition[] catchTypes,
                 Statement[] handlers, Statement finallyExpr) throws NdModelException {
        // The node itself has the void type. The finally part, when given, must pass
        // checkIsStatement, so construction can fail with NdModelException.
        super(span, compiler.getVoidType());
        this.body = adopt(body);
        this.catchTypes = catchTypes;
        this.handlers = adoptAll(handlers, false);
        this.finallyExpr = adopt(finallyExpr);
        if (this.finallyExpr != null) {
            compiler.checkIsStatement(this.finallyExpr);
        }
    }

    /**
     * Used by rewrite; the catch types are shared with the original node, since substitution never
     * replaces them.
     */
    private TryCatchExpr(TryCatchExpr expr, Statement body, Statement[] handlers, Statement finallyExpr) {
        super(expr);
        this.body = adopt(body);
        this.catchTypes = expr.catchTypes;
        this.handlers = adoptAll(handlers, false);
        this.finallyExpr = adopt(finallyExpr);
    }

    final String describe() {
        String s = new StringBuffer("try ").append(body).toString();
        // Each catch type is printed with the handler at the same index, for example try B catch a
        // T with H.
        for (int i = 0; i < catchTypes.length; i++) {
            s = new StringBuffer(String.valueOf(s)).append(" catch a ").append(catchTypes[i]).append(" with ").append(handlers[i]).toString();
        }
        s = new StringBuffer(String.valueOf(s)).append(
                concatWith(" finally ", finallyExpr)).toString();
        return s;
    }

    final boolean isEqualTo(Statement peer) {
        if (peer instanceof TryCatchExpr) {
            TryCatchExpr that = (TryCatchExpr) peer;
            // The body is compared with isEqualTo, but the catch types, handlers and finally part
            // are compared with areEqual.
            if (body.isEqualTo(that.body) && NdBaseObject.areEqual(catchTypes, that.catchTypes) && NdBaseObject.areEqual(handlers, that.handlers) &&
                NdBaseObject.areEqual(finallyExpr, that.finallyExpr)) {
                return true;
            }
        }
        return false;
    }

    public final Statement rewrite(ExpressionSubstitution subst) {
        Statement newBody = body.rewrite(subst);
        Statement[] newHandlers = rewriteAll(subst, handlers);
        Statement newFinally = rewriteNullable(subst, finallyExpr);
        // A new node is built only if one of the rewritten parts is a different object; otherwise
        // this node is reused.
        if (newBody != body || newHandlers != handlers || newFinally != finallyExpr) {
            return new TryCatchExpr(this, newBody, newHandlers, newFinally);
        }
        return this;
    }

    private int findHandlerIndex(Throwable throwable) {
        // A missing throwable matches nothing, so compute rethrows the original exception.
        if (throwable == null) {
            return -1;
        }
        // The first catch type whose Java class is assignable from the throwable's class wins.
        // With types A then B and a throwable of a subclass of B, the result is 1.
        for (int i = 0; i < catchTypes.length; i++) {
            if (NdBaseObject.isAssignableFrom(ExpressionCompiler.getJavaClass(catchTypes[i]), throwable.getClass())) {
                return i;
            }
        }
        return -1;
    }

    final Object compute(RuleActivation activation) throws ReturnValueException {
        // cond stays true unless an Error passes through. It gates both the release of the handler
        // activation and the finally part, so both are skipped while an Error propagates.
        boolean cond = true;
        try {
            body.check(activation);
        } catch (EvaluationException e) {
            Throwable throwable = e.getThrowable();
            int handlerIndex = findHandlerIndex(throwable);
            if (handlerIndex < 0) {
                // With no matching handler the EvaluationException propagates, though the finally
                // part still runs.
                throw e;
            }
            NdObject instance = getAgent().getObjectMapper().mapInstance(throwable);
            // When the exception is an AgentException, the mapped instance is released before the
            // handler activation is made from it.
            if (e instanceof AgentException) {
                instance.release();
            }
            RuleActivation ra = activation.withInstance(instance);
            try {
                handlers[handlerIndex].check(ra);
            } catch (Error ex) {
                cond = false;
                throw ex;
            } finally {
                if (cond) {
                    // The handler activation is released whether the handler finishes or throws
                    // anything other than an Error.
                    ra.release();
                }
            }
        } catch (Error ex) {
            cond = false;
            throw ex;
        } finally {
            // The finally part runs against the original activation, not the handler one, and an
            // exception it throws replaces any exception already in flight.
            if (cond && finallyExpr != null) {
                finallyExpr.check(activation);
            }
        }
        return null;
    }

    public boolean checkReturn(ExpressionCompiler ruleCompiler, boolean acceptMethodCall) throws NdModelException {
        // A finally part that always returns, checked with no return required, makes the whole
        // expression return without looking at the body or handlers.
        if (finallyExpr != null && finallyExpr.checkReturn(ruleCompiler, false)) {
            return true;
        }
        boolean simple = body.checkReturn(ruleCompiler, acceptMethodCall);
        // Every handler is checked, so one handler that can fall through makes the result false.
        for (int i = 0; i < handlers.length; i++) {
            if (!handlers[i].checkReturn(ruleCompiler, acceptMethodCall)) {
                simple = false;
            }
        }
        return simple;
    }

    final Statement getBody() {
        return body;
    }

    final AbstractClassDefinition[] getCatchTypes() {
        return catchTypes;
    }

    final Statement[] getHandlers() {
        return handlers;
    }

    final Statement getFinallyExpr() {
        return finallyExpr;
    }

    public VisitResult accept(DescriptionBuilder converter) {
        return ExpressionConverter.convertTryCatch(this, converter);
    }
}
