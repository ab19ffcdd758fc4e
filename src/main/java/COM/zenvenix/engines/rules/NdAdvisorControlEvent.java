package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.java.NdSupportJavaClass;

/**
 * The class NdAdvisorControlEvent encodes the control events that can be
 * posted to the event manager.  Control events are posted by using 
 * {@link NdAdvisorExternalEventManager#postEvent(Object)}.
 *
 * <pre>
 * advisor.getEventManager().postEvent(new NdAdvisorControlEvent(NdAdvisorControlEvent.TYPE_WAKE_UP));
 * </pre>
 *
 * @see NdAdvisorExternalEventManager#retrieveNextRequestEvent(
 *   NdAdvisorGetRequestConfig)
 */
public final class NdAdvisorControlEvent implements NdSupportJavaClass {
    
    /**
     * Signals a "wake up".
     */
    public static final int TYPE_WAKE_UP	= 0;
    
    /**
     * Signals a "stop".  Stop events end the event loop of the event manager.
     */
    public static final int TYPE_STOP		= 1;
    
    /**
     * Signals an "abort".  Abort events end the event loop of the event manager.
     */
    public static final int TYPE_ABORT		= 2;
    
    /**
     * Signals a "start".
     */
    public static final int TYPE_START		= 3;
    
    /**
     * The type of the event.
     */
    private int              type;
    
    /**
     * Constructs a new instance of this class.
     * @param   type    one of the type values defined in this class.
     */
    public NdAdvisorControlEvent(int type){
        // Any int is stored without a range check. Only TYPE_STOP and TYPE_ABORT get special
        // handling in the event manager; every other value, including TYPE_START, is processed
        // like an ordinary posted object.
        this.type = type;
    }
    
    /**
     * Returns the type of this event.
     */
    public int getType(){
        return type;
    }
}
