/*
 * Describes one property event: the statement, object, property, optional index, event type, value
 * and agent involved. Instances are recycled through a free list kept on the rule agent. create
 * takes the head of that list or allocates a new event, and push returns an event to it.
 * savedEvent serves both as the free-list link while an event is pooled and as the caller-supplied
 * saved event once it is handed out. An event therefore must not be used after push, because the
 * next create may reuse and overwrite it.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.engines.rules.expressions.Statement;

import java.util.EventObject;

public final class NdPropertyEvent extends EventObject {

    private Statement expression;
    private NdObject object;
    private NdProperty property;
    private NdIndexedPropertyIndex indexedPropertyIndex;
    private int eventType;
    private Object value;
    private NdRuleAgent ruleAgent;

    /**
     * Link to the next pooled event while this event is in the free list; after create it holds
     * the savedEvent argument instead.
     */
    private NdPropertyEvent savedEvent;

    /**
     * Event type for a property query.
     */

    public static final int QUERY = 0x40;


    /**
     * Event type for a property modification.
     */

    public static final int MODIFY = 0x20;

    /**
     * Event type for a property notification.
     */
    public static final int PROPERTY_NOTIFY = 0x100;

    //////////////////////////////////////////////////
    //
    //  Constructors.
    //
    //////////////////////////////////////////////////

    private NdPropertyEvent(NdObject object) {
        super(object);
    }

    static NdPropertyEvent create(NdRuleAgent agent, Statement expression, NdObject object, NdProperty property, int eventType, Object value, NdPropertyEvent savedEvent
    ) {
        // Taking an event off the list moves the agent's head to that event's saved link; the
        // inherited EventObject source is reset so the reused event reports the new object.
        NdPropertyEvent event = agent.getPropertyEvent();

        if (event != null) {
            agent.setPropertyEvent(event.savedEvent);
            event.source = object;
        } else {
            event = new NdPropertyEvent(object);
        }

        // A null expression falls back to the agent's current statement.
        event.expression = (expression != null) ? expression :
                agent.getCurrentStatement();
        event.object = object;
        event.property = property;
        // Cleared so a recycled event does not keep an index from its previous use.
        event.indexedPropertyIndex = null;
        event.eventType = eventType;
        event.value = value;
        event.ruleAgent = agent;
        event.savedEvent = savedEvent;

        return event;
    }

    static NdPropertyEvent createIndexed(NdRuleAgent agent, Statement expression, NdObject object, NdProperty property, NdIndexedPropertyIndex indexedPropertyIndex, int eventType, Object value, NdPropertyEvent savedEvent
    ) {
        // Builds through create and only then sets the index, since create always clears it.
        NdPropertyEvent event = create(agent, expression, object, property, eventType, value, savedEvent);
        event.indexedPropertyIndex = indexedPropertyIndex;
        return event;
    }

    /**
     * Return this event to the agent's reservoir of reusable events.
     */

    void push() {
        // Makes this event the head of the agent's list, chaining the previous head through
        // savedEvent.
        savedEvent = ruleAgent.getPropertyEvent();
        ruleAgent.setPropertyEvent(this);
    }

    void setExpression(Statement expression) {
        this.expression = expression;
    }

    void setValue(Object value) {
        this.value = value;
    }

    void setIndex(NdIndexedPropertyIndex indexedPropertyIndex) {
        this.indexedPropertyIndex = indexedPropertyIndex;
    }

    //------------------------------//
    // Expression in which the event was generated.         //
    //------------------------------//

    public Statement getExpression() {
        return expression;
    }

    //------------------------------//
    // Object on which the event occurred.        //
    //------------------------------//

    public NdObject getObject() {
        return object;
    }

    //------------------------------//
    // Property on which the event occurred.          //
    //------------------------------//

    public NdProperty getProperty() {
        return property;
    }

    //------------------------------//
    // Index into an indexed property, if any.          //
    //------------------------------//

    public NdIndexedPropertyIndex getIndexedPropertyIndex() {
        return indexedPropertyIndex;
    }

    //------------------------------//
    // Type of event.       //
    //------------------------------//

    public int getEventType() {
        return eventType;
    }

    //------------------------------//
    // Value carried by the event.       //
    //------------------------------//

    public Object getValue() {
        return value;
    }

    //------------------------------//
    // Agent which generated the event.     //
    //------------------------------//

    public NdRuleAgent getRuleAgent() {
        return ruleAgent;
    }

    //------------------------------//
    // Return the next event in the chain.        //
    //------------------------------//

    final NdPropertyEvent getSavedEvent() {
        return savedEvent;
    }

    //------------------------------//
    // Package accessors.       //
    //------------------------------//

    final NdProperty getPropertyInternal() {
        return property;
    }

    final NdIndexedPropertyIndex getIndexedPropertyIndexInternal() {
        return indexedPropertyIndex;
    }
}
