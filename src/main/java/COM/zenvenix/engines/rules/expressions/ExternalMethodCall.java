/*
 * Wraps a method of an external class so that rule expressions can call it. The constructor
 * resolves the method's declared return type to a rule type once, failing compilation if it
 * cannot. invoke calls the method through the rule agent and normalizes boolean results. It sorts
 * exceptions thrown by the target into those passed on, those swallowed and those wrapped as
 * evaluation errors. After each call that did not end in an Error, it notifies any external-access
 * listeners.
 */
package COM.zenvenix.engines.rules.expressions;

import COM.zenvenix.engines.rules.NdClass;
import COM.zenvenix.engines.rules.NdExitRuntimeException;
import COM.zenvenix.engines.rules.NdExternalAccessEvent;
import COM.zenvenix.engines.rules.NdRuleAgent;
import COM.zenvenix.engines.rules.NdType;
import COM.zenvenix.engines.rules.NdValueException;
import COM.zenvenix.engines.rules.NdWrappedValueException;
import COM.zenvenix.engines.rules.EvaluationException;
import COM.zenvenix.engines.rules.NdModelException;
import COM.zenvenix.engines.rules.FrameContext;
import COM.zenvenix.engines.rules.RuleActivation;
import COM.zenvenix.objects.base.NdExternalClass;
import COM.zenvenix.objects.base.NdExternalMethod;
import COM.zenvenix.objects.base.NdExternalObject;
import COM.zenvenix.objects.base.NdExternalTypeDescriptor;
import COM.zenvenix.objects.base.NdIllegalReturnValueException;
import COM.zenvenix.objects.base.TypeDescriptionFormatter;
import COM.zenvenix.objects.java.NdExternalJavaType;
import COM.zenvenix.util.NdBaseObject;

import java.lang.reflect.InvocationTargetException;

final class ExternalMethodCall extends NdBaseObject {
    private NdExternalMethod externalMethod;

    private NdExternalClass externalClass;

    private NdType returnType;

    ExternalMethodCall(ExpressionCompiler parser, FrameContext span, NdExternalClass externalClass, NdExternalMethod externalMethod) throws NdModelException {
        this.externalClass = externalClass;
        this.externalMethod = externalMethod;
        returnType = resolveReturnType(parser, span);
    }

    /**
     * Only Exception instances are recorded on the agent as the last external invocation
     * exception. Any other Throwable is still wrapped into an EvaluationException naming the
     * method.
     */
    private EvaluationException invocationFailure(NdRuleAgent _ruleAgent, RuleActivation context, Throwable error) {
        if (error instanceof Exception) {
            _ruleAgent.setLastExternalInvocationException((Exception)error);
        }
        return context.wrapError(error, NdStrings.formatOne("CallToFailed", externalMethod.getName()));
    }

    /**
     * First asks the compiler for a known type. For a Java-backed return type it then tries an
     * external class named by the short class name, e.g. "java.util.Date" gives "Date", or the
     * whole name when there is no dot. That class is accepted only if its implementation class
     * equals the descriptor, so a same-named unrelated class is rejected.
     */
    private NdType resolveReturnType(ExpressionCompiler parser, FrameContext span) throws NdModelException {
        NdExternalTypeDescriptor returnType = this.externalMethod.getReturnType();
        NdType type = parser.lookupTypeFor(returnType);
        if (type == null && returnType instanceof NdExternalJavaType) {
            String name = ((NdExternalJavaType)returnType).getJavaClass().getName();
            String shortName = name.substring(name.lastIndexOf('.') + 1);
            NdClass cls = NdClass.createExternal(parser, span, shortName);
            if (cls != null && cls.getExternalClass().getImplementationClass().equals(returnType))
                type = cls;
        }
        if (type == null)
            throw parser.createError(span, NdStrings.formatFour("MethodOfClassHasUnrecognizedReturn", TypeDescriptionFormatter.describeType(this.externalClass.getImplementationClass()), this.externalMethod.getName(), TypeDescriptionFormatter.getTypeName(returnType), TypeDescriptionFormatter.getProviderName(returnType)));
        return type;
    }

    NdType getReturnType() {
        return this.returnType;
    }

    Object invoke(NdRuleAgent _ruleAgent, RuleActivation context, Object _thisObject, Object[] _argList) throws NdValueException {
        Object returnObject = null;
        Error newEvalVarError = null;
        try {

            // invoke the method
            returnObject = externalMethod.invoke(_ruleAgent,(NdExternalObject)_thisObject, _argList);

            // A boolean result is mapped to the shared Boolean.TRUE or Boolean.FALSE constant, so
            // later identity comparisons work. Any other non-null object here is an internal
            // error.
            if (returnObject != null) {
                if (returnType.isBoolean()) {
                    if (returnObject.equals(Boolean.TRUE))
                        return Boolean.TRUE;
                    else if (returnObject.equals(Boolean.FALSE))
                        return Boolean.FALSE;
                    else
                        throw NdBaseObject.internalError("invalid Boolean");
                }
            }
            return returnObject;
        }
        catch (InvocationTargetException e) {
            // The exception thrown by the target method decides the outcome. Errors and exit
            // requests propagate. An NdValueException is dropped for void methods, returning null,
            // and rethrown otherwise. A wrapped value exception is returned as the call's value
            // rather than thrown. Anything else becomes an evaluation failure.
            Throwable th = e.getTargetException();
            if (th instanceof Error)
                throw newEvalVarError = (Error)th;
            if (th instanceof EvaluationException)
                throw ((EvaluationException)th);
            if (th instanceof NdValueException) {
                if (returnType.isVoid())
                    return null;
                throw ((NdValueException)th);
            }
            if (th instanceof NdWrappedValueException) {
                NdValueException exception = ((NdWrappedValueException)th).getSourceValueException();
                return exception;
            }
            if (th instanceof NdExitRuntimeException) {
                throw ((NdExitRuntimeException)th);
            }
            throw invocationFailure(_ruleAgent, context, th);
        }
        catch (NdIllegalReturnValueException e) {
            throw invocationFailure(_ruleAgent, context, e);
        }
        catch (IllegalAccessException e) {
            throw invocationFailure(_ruleAgent, context, e);
        }
        catch (IllegalArgumentException e) {
            throw invocationFailure(_ruleAgent, context, e);
        }
        catch (Error error) {
            throw newEvalVarError = error;
        }
        finally {
            // Listeners are also notified when the call failed with an exception. In that case
            // returnObject is still null.
            if (newEvalVarError == null && _ruleAgent.hasNdExternalAccessListeners()) {
                _ruleAgent.notifyExternalAccessEvent(new NdExternalAccessEvent(_thisObject, null, externalMethod, 2, returnObject, _argList));
            }
        }
    }

    NdExternalMethod getExternalMethod() {
        return this.externalMethod;
    }
}
