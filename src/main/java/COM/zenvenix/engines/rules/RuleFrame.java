/*
 * Caches the property values of one owning NdObject in a slot array, so each property is fetched
 * from the owner at most once while the frame lives. Frames come from the agent's acquireContext
 * and go back through release, so forObject, copyFrame and extend should each be paired with
 * release by the caller. forObject marks every slot with the private UNSET sentinel except the
 * object property's slot. loadProperty then fills slots lazily, peekValue reads without fetching,
 * and setValue overwrites directly. All three resolve slots through the owner's class, so owner
 * must be set first.
 */
package COM.zenvenix.engines.rules;

import COM.zenvenix.util.NdBaseObject;

//======================================================================
// Rule Frame
//======================================================================

final class RuleFrame extends NdBaseObject
{
  //--------------------------------------------------------------------
  // Static members
  //--------------------------------------------------------------------

  private static final Object UNSET = new Object();

  //--------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------

  private NdRuleAgent agent;
  private NdObject owner;        // current object for this binding
  private Object[] slots;        // all property values
  private RuleFrame linked;      // used for linking rule frames

  //--------------------------------------------------------------------
  // toString
  //--------------------------------------------------------------------

  public String toString()
  {
    // Needs owner set, and passes the raw slots, including any still UNSET, to the class's
    // describeValues.
    return new StringBuffer()
      .append("(")
      .append(owner.getNdClass())
      .append(owner.getNdClass().describeValues(slots))
      .append(")")
      .toString();
  }

  //--------------------------------------------------------------------
  // Constructor
  //--------------------------------------------------------------------

  RuleFrame(NdRuleAgent agent, int length)
  {
    this.agent = agent;
    slots = new Object[length];
  }

  //--------------------------------------------------------------------
  // Alloc
  //--------------------------------------------------------------------

  private static RuleFrame allocate(NdRuleAgent agent, int length)
  {
    // Frames are obtained from the agent rather than built directly; release later hands back the
    // slot count, which matches the length requested here.
    return agent.acquireContext(length);
  }

  //--------------------------------------------------------------------
  // For object
  //--------------------------------------------------------------------

  static RuleFrame forObject(NdObject object)
  {
    NdRuleAgent agent = object.getRuleAgent();
    
    // The class's fact size fixes the slot count, so every index getPropertySlot returns for this
    // class must be below it.
    int length = object.getNdClass().getFactSize();

    RuleFrame frame = allocate(agent, length);

    // Owner is assigned on each acquisition, since every later slot lookup goes through owner's
    // class.
    frame.owner = object;

    // Initially unset (unknown)
    for (int i=0; i<length; i++)
      frame.slots[i] = UNSET;

    // The object property's slot holds the object itself
    frame.slots[agent.getObjectProperty().getFactIndexRaw()] = object;

    return frame; 
  }

  //--------------------------------------------------------------------
  // copy
  //--------------------------------------------------------------------

  static RuleFrame copyFrame(RuleFrame model)
  {
    // Extending by zero gives a new frame with the same owner and slot references; the linked
    // frame is not copied.
    return model.extend(0);
  }

  //--------------------------------------------------------------------
  // Expand
  //--------------------------------------------------------------------

  RuleFrame extend(int additional)
  {
    // For example, a 5-slot frame extended by 2 yields 7 slots: indexes 0 to 4 copied by
    // reference, 5 and 6 set to UNSET.
    int length = slots.length;

    RuleFrame result =
      allocate(agent, length + additional);

    result.owner = owner;

    // Copy existing slots
    System.arraycopy(slots, 0, result.slots, 0, length);

    // Fill additional slots with UNSET
    for (int i=0; i<additional; i++)
      result.slots[length + i] = UNSET;

    return result;
  }

  //--------------------------------------------------------------------
  // Release
  //--------------------------------------------------------------------

  void release()
  {
    // The current slot count is passed back so the agent receives the same length the frame was
    // acquired with.
    agent.releaseContext(this, slots.length);
  }

  //--------------------------------------------------------------------
  // Fetch property value
  //--------------------------------------------------------------------

  Object loadProperty(NdProperty property)
  {
    // UNSET is tested by identity, so a fetched null or UNKNOWN is cached like any other value and
    // is not fetched again.
    int index = owner.getNdClass().getPropertySlot(property);

    // Never accessed
    if (slots[index] == UNSET)
      slots[index] = owner.fetchProperty(property);

    return slots[index];
  }

  //--------------------------------------------------------------------
  // Peek value
  //--------------------------------------------------------------------

  Object peekValue(NdProperty property)
  {
    // Never calls the owner, so reading an untouched slot leaves it UNSET and reports UNKNOWN
    // instead.
    int index = owner.getNdClass().getPropertySlot(property);

    // Never accessed
    if (slots[index] == UNSET)
      return NdValueException.UNKNOWN;

    return slots[index];
  }

  //--------------------------------------------------------------------
  // Set value
  //--------------------------------------------------------------------

  void setValue(NdProperty property, Object value)
  {
    // Overwrites the slot whether or not it was loaded; a later loadProperty returns this value
    // instead of fetching.
    slots[owner.getNdClass().getPropertySlot(property)] = value;
  }

  //--------------------------------------------------------------------
  // Size
  //--------------------------------------------------------------------

  int size()
  {
    return slots.length;
  }

  //--------------------------------------------------------------------
  // Link
  //--------------------------------------------------------------------

  RuleFrame swapLink(RuleFrame linked)
  {
    // Installs the new link and returns the previous one so the caller can restore it later;
    // passing null clears the link.
    RuleFrame old = this.linked;
    this.linked = linked;
    return old;
  }
}
