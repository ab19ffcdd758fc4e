/*
 * Forwards mapping requests between Java objects and advisor objects to one rule agent. Mapping,
 * unmapping and lookups are plain delegations. Posting an event marks any advisor object already
 * mapped to the Java object as used, then queues a request with the agent's external event
 * manager.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.java.NdSupportJavaClass;

/*
Used to map within the advisor between advisor objects and java objects
*/
public class NdAdvisorExternalObjectMapper implements NdSupportJavaClass {

  private NdRuleAgent agent;

  NdAdvisorExternalObjectMapper(NdRuleAgent agent) {
    this.agent = agent;
  }

  public NdObject mapInstance(String classname, Object javaObject) {
    return agent.mapInstanceOfClass(classname, javaObject);
  }

  public NdObject mapInstance(Object javaObject) {
    return agent.mapJavaObject(javaObject);
  }

  public void unmapInstance(Object javaObject)  {
    agent.unmapObject(javaObject);
  }

  public void postEvent(String eventName, Object javaObject) 
        throws InterruptedException {

    // The lookup and use() run while holding the agent's lock. The lock is released before the
    // request is queued, because queuing may block and throw InterruptedException.
    synchronized(agent) {
      NdObject advisorObject = (NdObject)
        agent.getExternalObject(javaObject);
      if (advisorObject != null) {
        advisorObject.use();
      }
    }
    agent.getExternalEventManager().enqueueRequestEvent(new
                 TransientInstanceRequest(eventName,javaObject));
  }
  
  public void postEvent(Object javaObject) throws InterruptedException { 
    // The event is posted with a null event name.
    postEvent(null,javaObject);
  }
  
  public NdObject getAdvisorObject(Object javaObject) {
    return agent.getMappedObject(javaObject);
  }

  public Object getImplementationObject(NdObject advisorObject) {
    return advisorObject.getImplementationObject();
  }
}
