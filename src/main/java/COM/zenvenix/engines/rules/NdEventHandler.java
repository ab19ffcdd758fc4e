package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;
import COM.zenvenix.objects.rules.DescriptionException;
import COM.zenvenix.objects.rules.Entity;
import COM.zenvenix.util.NdBaseObject;

/**
 * An event handler attached to an object class or class
 * function.
 */
public abstract class NdEventHandler extends NdFunctionalItem implements DescriptionFactory {
    private NdFunctionalItem functionalItem;
    private NdClass eventClass;
    private Statement body;
    private int event;

    public NdEventHandler(
        RuleCompilerBase ucx,
        FrameContext handlerSpan,
        String handlerName,
        NdFunctionalItem functionalItem,
        NdClass eventClass,
        int event)
    throws NdModelException {
        super(ucx, handlerSpan, handlerName);
        this.functionalItem= functionalItem;
        this.eventClass= eventClass;
        this.event= event;
        this.functionalItem.addEventHandler(this);
        
        createFrameClass(ucx);
    }
    
    /**
     * Upper-cases only the first character, so base must be at least one character long.
     */
    static String capitalize(String base) {
        return base.substring(0, 1).toUpperCase() + base.substring(1);
    }
    
    /**
     * Appends 1, 2, ... until the scope has no class of that name. If "Foo" and "Foo1" are taken,
     * the result is "Foo2". The base is used as-is when free.
     */
    static String uniqueName(RuleCompilerBase ucx, String base) {
        String result= base;
        int i= 0;
        
        while(ucx.getScope().lookupDynamicClass(result, true) != null) {
            ++i;
            result= base + i;
        }
        
        return result;
    }
    
    
    /**
     * Set the body expression of this event handler, or
     * <code>null</code> if there is no body expression.
     *
     * @param body a body expression, normally a segment.
     */
    public final void setBody(Statement body) {
        this.body= body;
    }
    
    final boolean isHandler() {
        return true;
    }
    
    abstract void onEnabledChanged(boolean isNowEnabled);

    /**
     * Handlers can run while the agent propagates, so their frame stays writable then.
     */
    final boolean usesFrameInstance() {
        return isHandler();
    }

    

    /**
     * <b>Internal only</b>. <b>Do not use</b>.
     */
    boolean matchesEvent(NdObject item, int event) {
        // Both the event kind and the item's class must match.
        if(event == this.event && eventClass.isInstance(item)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * <b>Internal only</b>. <b>Do not use.</b>
     */
    final void fire(NdObject item, int event, Object eventArgs[]) {
        
        // Handlers that do not match return without evaluating anything.
        if(!matchesEvent(item, event)) {
            return;
        }
        
        NdBaseObject.assert_(eventClass.tryMakeInstance(item));
        
        // The entry context is kept so that an error after the handler's context has been released
        // can still be reported from it.
        RuleActivation enter= getAgent().getCurrentContext();
        RuleActivation ctx= enter.withFunction(this, eventArgs, item);
        final int ACCESS_KIND_CHECKPOINT= 172;
        // On an Error the context is left unreleased and the Error propagates unchanged. An
        // NdValueException here trips an assertion.
        boolean doRelease= true;
        
        try {
            evaluate(ctx);
        }
        catch(NdValueException e) {
            NdBaseObject.assert_(false);
        }
        catch(Error e) {
            doRelease= false;
            throw e;
        }
        finally {
            if(doRelease) {
                ctx.release();
            }
        }
        
        // For this event kind, when the agent controls object life cycles, the item must no longer
        // be alive once the handler has run.
        if(event == ACCESS_KIND_CHECKPOINT && item.isAlive() && getAgent().controlObjectLifeCycle()) {
            throw enter.wrapError(
                null,
                NdStrings.getFormattedPair("DeleteHandlerCreatedReference", this, item));
        }
    }
    
    
    /**
     * Evaluate the body of this event handler.
     *
     * @param ctx the activation in which the body is evaluated.
     * @return always null.
     */
    public final Object doEvaluate(RuleActivation ctx) {
        
        // The body's result is discarded, and the handler always yields null. A value exception
        // of the body becomes its value error, as Statement.check makes it.
        try {
            if(body != null) {
                body.evaluate(ctx);
            }
        } catch (NdValueException e) {
            throw ctx.valueError(body, e);
        }
        
        return null;
    }
    
    
    Statement getBodyInternal() {
        return body;
    }
    
    int getEventInternal() {
        return event;
    }
    
    NdClass getEventClassInternal() {
        return eventClass;
    }
    

    /**
     * Get the body expression of this event handler, or
     * <code>null</code> if there is no body expression.
     *
     * @return the body expression of this event handler. Otherwise, null.
     *
     * @see #setBody
     */
    public final Statement getBody() {
        return body;
    }
    
    
    /**
     * Get the kind of event being handled.
     *
     * @return the kind of event being handled.
     */
    public final int getEvent() {
        return event;
    }
    
    
    /**
     * Get the type of data item being watched for an
     * event by this handler.
     *
     * @return the type of data item being watched for an
     * event by this handler.
     */
    public NdClass getEventClass() {
        return getEventClassInternal();
    }
    

    /**
     * <b>Internal only</b>. <b>Do not use.</b>
     */
    public abstract Entity createDescription(DescriptionBuilder builder) throws DescriptionException;
}
