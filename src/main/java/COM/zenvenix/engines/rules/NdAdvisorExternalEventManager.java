package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.java.NdSupportJavaClass;
import COM.zenvenix.utilities.NdClientEventFilter;

import java.util.Vector;

/**
 * The class NdAdvisorExternalEventManager queues request events for a
 * NdRuleAgent and processes them in event loops.
 *
 * <p>Stop and abort events end the event loop.  They can be posted with
 * the following methods.</p>
 *
 * <ul>
 * <li><code>NdAdvisorExternalEventManager#postStartEvent()</code></li>
 * <li><code>NdAdvisorExternalEventManager#postStopEvent()</code></li>
 * <li><code>NdAdvisorExternalEventManager#postAbortEvent()</code></li>
 * </ul>
 *
 * <p>Registered NdClientEventFilter objects are offered each processed
 * request event.</p>
 *
 * @see NdAdvisorGetRequestConfig
 * @see NdAdvisorRequestsChannel
 */

public class NdAdvisorExternalEventManager implements NdSupportJavaClass {
    
    /**
     * The engine also serves as the lock for the use() bookkeeping in postEvent.
     */
    private NdRuleAgent engine;
    
    // The queue of the posted request events.
    
    private NdAdvisorRequestsChannel requestsChannel;
    private Vector                   eventFilters;
    
    NdAdvisorExternalEventManager(NdRuleAgent engine) {
        this.engine = engine;
        requestsChannel = new NdAdvisorRequestsChannel();
        eventFilters = new Vector();
    }
    
    /**
     * An NdObject is returned as is. Any other object is looked up through the engine's object
     * mapper.
     */
    private NdObject resolveNdObject(Object obj){
        
        NdObject ndo;
        
        if ((obj instanceof NdObject)) {
            ndo = (NdObject) obj;
        } else {
            ndo = engine.getObjectMapper().getAdvisorObject(obj);
        }
        return ndo;
    }
    
    /**
     * Posts a new request to the event queue.  If the specified object is a
     * NdObject, an {@link ExistingObjectEvent} is added to the request queue.
     * Otherwise the external object already mapped for it, if any, is marked
     * as used and a {@link TransientInstanceRequest} event is added to the
     * request queue.
     *
     * @param obj the object to post
     * @exception InterruptedException the thread was interrupted while
     * enqueuing the event.
     *
     * @see ExistingObjectEvent
     * @see TransientInstanceRequest
     */

    public void postEvent(Object obj) throws InterruptedException {
        if ((obj instanceof NdObject))
            enqueueRequestEvent(new ExistingObjectEvent((NdObject) obj));
        else {
            // Keep an already mapped object in use until the event is processed
            synchronized (engine){
                // The use() is made under the engine lock. It is balanced by the release() in
                // processRequestEvent once the event's instance is resolved.
                NdObject ndobj = (NdObject) engine.getExternalObject(obj);
                if (ndobj != null)
                    ndobj.use();
            }
            // The request carries null as its first argument. Control events also arrive this way,
            // and isStopOrAbort only recognises them inside a TransientInstanceRequest.
            enqueueRequestEvent(new TransientInstanceRequest(null, obj));
        }
        
    }

    public void postStartEvent() throws InterruptedException{
        postEvent(new NdAdvisorControlEvent(NdAdvisorControlEvent.TYPE_START));
    }

    public void postStopEvent() throws InterruptedException{
        postEvent(new NdAdvisorControlEvent(NdAdvisorControlEvent.TYPE_STOP));
    }

    public void postAbortEvent() throws InterruptedException{
        postEvent(new NdAdvisorControlEvent(NdAdvisorControlEvent.TYPE_ABORT));
    }

    public NdAdvisorRequestEvent retrieveNextRequestEvent(NdAdvisorGetRequestConfig reqConfig)
      throws InterruptedException {
        reqConfig.isBlocking();
        NdAdvisorRequestEvent returnValue = null;
        
        // A blocking request waits on take. A non-blocking one polls with the configured watchdog
        // and may return null.
        if (reqConfig.isBlocking())
            returnValue = (NdAdvisorRequestEvent) requestsChannel.take();
        else
            returnValue = (NdAdvisorRequestEvent) requestsChannel.poll(
              reqConfig.getWatchdog());
        
        return returnValue;
    }

    private boolean isStopOrAbort(NdAdvisorRequestEvent nrer){
        
        boolean terminate = false;
        
        if (nrer instanceof TransientInstanceRequest){
            Object o = ((TransientInstanceRequest)nrer).getValue();
            
            if (o instanceof NdAdvisorControlEvent){
                int eventType = ((NdAdvisorControlEvent)o).getType();
                
                if ((eventType == NdAdvisorControlEvent.TYPE_STOP) ||
                (eventType == NdAdvisorControlEvent.TYPE_ABORT)){
                    terminate = true;
                }
            }
        }
        return terminate;
    }

    public boolean processNextRequestEvent(NdAdvisorGetRequestConfig reqConfig)
      throws InterruptedException {
        
        NdAdvisorRequestEvent nrer = retrieveNextRequestEvent(reqConfig);
        
        if (nrer != null) {
            processRequestEvent(nrer);
        }
        
        // A null event (nothing retrieved) still returns true. False is returned only after a stop
        // or abort event has been fully processed.
        if (isStopOrAbort(nrer))
            return false;
        else
            return true;
    }

    public boolean processNextRequestEvent(boolean wait)
      throws InterruptedException {
        NdAdvisorGetRequestConfig reqCfg = new NdAdvisorGetRequestConfig();
        
        reqCfg.setBlocking(wait);
        reqCfg.setWatchdog(0);
        
        return processNextRequestEvent(reqCfg);
    }

    /**
     * This drains the queue without waiting. It ends at the first empty poll or after a stop or
     * abort, leaving any later events queued.
     */
    public void processPendingEvents() throws InterruptedException {
        NdAdvisorGetRequestConfig reqCfg = new NdAdvisorGetRequestConfig();
        boolean                   process = true;
        
        reqCfg.setBlocking(false);
        reqCfg.setWatchdog(0);
        
        while (process) {
            NdAdvisorRequestEvent nrer = retrieveNextRequestEvent(reqCfg);
            
            if (nrer != null) {
                processRequestEvent(nrer);
                
                if (isStopOrAbort(nrer))
                    process = false;
            } else
                process = false;
        }
    }

    public void processEventLoop() throws InterruptedException {
        // This blocks until a stop or abort event has been processed.
        while (processNextRequestEvent(true)) {}
    }
    
    /**
     * Adds an event filter.  Each filter is offered every request event
     * processed by method processRequestEvent().
     *
     * @param filter the filter to be added.
     */
    public synchronized void addEventFilter(NdClientEventFilter filter){
        eventFilters.addElement(filter);
    }

    /**
     * Removes a filter previously registered by invoking {@link #addEventFilter(NdClientEventFilter)}.
     *
     * @param filter the filter to be removed.     
     */

    public synchronized void removeEventFilter(NdClientEventFilter filter){
        eventFilters.removeElement(filter);
    }

    public void processRequestEvent(NdAdvisorRequestEvent nrer) {
        boolean                  eventDelivered = false;
        NdClientEventFilter[] filters;
        
        synchronized (this){
            // The filter list is copied under the lock, so filters can be added or removed, even
            // from inside accept, without disturbing this delivery.
            filters = new NdClientEventFilter[eventFilters.size()];
            eventFilters.copyInto(filters);
        }
        
        // Offer the event to all filters
        
        for (int i = 0; i < filters.length; i++){
            // Every filter is offered the event. Acceptance by one filter does not stop the
            // others.
            if (filters[i].accept(nrer))
                eventDelivered = true;
        }
        
        NdObject ndo = null;
        
        if (nrer instanceof TransientInstanceRequest){
            
            ndo = ((TransientInstanceRequest)nrer).resolveInstance(engine);
            
        } else if (nrer instanceof ExistingObjectEvent){
            ndo = ((ExistingObjectEvent)nrer).resolve(engine);
        }
        
        // Release happens only after resolution. It pairs with the use() taken when an already
        // mapped object was posted.
        if (ndo != null){
            ndo.release();
        }
    }
    
    void enqueueRequestEvent(NdAdvisorRequestEvent nrer)
      throws InterruptedException {
        requestsChannel.offer(nrer);
    }
    
    /**
     * Events still queued in the replaced channel are discarded.
     */
    void resetRequestsChannel(){
        // Replace the current channel with a new one
        requestsChannel = new NdAdvisorRequestsChannel();
    }
    
}
