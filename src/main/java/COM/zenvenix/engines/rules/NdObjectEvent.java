package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.EventObject;

/**
 * Class <code>NdObjectEvent</code> is fired for changes to an
 * <code>NdObject</code>.
 *
 * @see NdObjectListener
 */

public final class NdObjectEvent extends EventObject
{

  /**
   * The expression associated with this event.
   */
  private Statement expression;
  
  /**
   * The object.
   */
  private NdObject object;
  
  /**
   * The event type.
   */
  private int eventType;
  
  /**
   * The rule agent this event belongs to.
   */
  private NdRuleAgent ruleAgent;


  /**
   * Used when pooling NdObjectEvents.
   */
  private NdObjectEvent nextPooled;


  /**
   * The PROCESS event type.
   */
  public static final int PROCESS = 128;


  /**
   * CREATE is fired when an object is created.
   */
  public static final int CREATE = 8;


  /**
   * DELETE is fired when an object is deleted.
   */
  public static final int DELETE = 16;


  /**
   * RECLASSIFIED is fired when an object's class changes.
   */
  public static final int RECLASSIFIED = 512;


  /**
   * Creates a new <code>NdObjectEvent</code> from
   * an NdObject
   */
  private NdObjectEvent(NdObject source)
  {
    // Private so that every instance comes from obtain(), which reuses pooled events.
    super (source);
  }


  /**
   * Creates a new NdObjectEvent or obtains one from the
   * pool.
   */
  static NdObjectEvent obtain(NdRuleAgent ndRuleAgent, Statement expression,
    NdObject object, int eventType)
  {

    // Get an NdObjectEvent out of the pool or create a new one.
    NdObjectEvent ret = ndRuleAgent.getObjectEvent();
    if (ret != null)
    {
      // The pool is a singly linked list headed in the agent. Taking an event unlinks the head.
      ndRuleAgent.setObjectEvent(ret.nextPooled);
      // A reused event never ran the constructor, so EventObject's source field must be reset
      // here.
      ret.source = object;
    }
    else
      ret = new NdObjectEvent(object);

    ret.expression = expression;
    ret.object = object;
    ret.eventType = eventType;
    // The agent is set only for a non-null object. A reused event with a null object keeps the
    // agent it had before.
    if (object != null)
      ret.ruleAgent = object.getRuleAgent();

    return ret;

  }


  /**
   * Returns this event to the pool of its rule agent.
   */
  void recycle()
  {
    // Pushes this event onto the pool head. Requires ruleAgent to be set. The event must not be
    // used afterwards, because obtain() will hand it out again.
    nextPooled = ruleAgent.getObjectEvent();
    ruleAgent.setObjectEvent(this);
  }


  /**
   * Gets the expression.
   */
  public Statement getExpression()
  {
    return expression;
  }


  /**
   * Gets the object.
   */
  public NdObject getObject()
  {
    return object;
  }


  /**
   * Gets the event type.
   */
  public int getEventType()
  {
    return eventType;
  }


  /**
   * Returns the rule agent.
   */
  public NdRuleAgent getRuleAgent()
  {
    return ruleAgent;
  }


}
