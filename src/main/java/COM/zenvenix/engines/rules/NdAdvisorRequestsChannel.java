package COM.zenvenix.engines.rules;

import COM.zenvenix.utilities.BlockingQueue;

/**
 * A request channel that keeps at most one queued control event of each of
 * the types 0, 1 and 3, and hands out a pending control event of type 2
 * ahead of the queued values.
 */
public class NdAdvisorRequestsChannel extends BlockingQueue {

  /**
   * Construct a new channel.
   */
  NdAdvisorRequestsChannel() {
  }

  /**
   * Each flag stays true while a control event of that type is in the queue. A second event of the
   * same type arriving meanwhile is dropped without notice.
   */
  private boolean type0Active = false;                // MUST be synchronized

  private boolean type1Active = false;                // MUST be synchronized

  private boolean type3Active = false;                // MUST be synchronized

  /**
   * Holds at most one type 2 event. Further type 2 events are dropped until extract hands this one
   * out.
   */
  private Object pendingEvent;                        // MUST be synchronized

  // Queued in place of the pending event to wake up the reader.
  private Object placeholder = new Object();

  protected void insert(Object value) {
    Object eventSource = value;

    // A transient wrapper is unwrapped only to test the type; the original value is what gets
    // queued.
    if (eventSource instanceof TransientInstanceRequest) {
      eventSource = ((TransientInstanceRequest) eventSource).getValue();
    }
    if (eventSource instanceof NdAdvisorControlEvent) {
      boolean accepted = false;

      switch (((NdAdvisorControlEvent) eventSource).getType()) {
        case 0:
          synchronized (this) {
            if (!type0Active){
              type0Active = true;
              accepted = true;
            }
          }
          // The queue insert happens after the lock has been released.
          if (accepted) {
            super.insert(value);
          }
          break;
        case 1:
          synchronized (this) {
            if (!type1Active){
              type1Active = true;
              accepted = true;
            }
          }
          if (accepted) {
            super.insert(value);
          }
          break;
        case 2:
          synchronized (this) {
            if (pendingEvent == null){
              pendingEvent = value;
              accepted = true;
            }
          }
          if (accepted) {
            // The placeholder is queued so that a waiting reader wakes. extract delivers the
            // pending event first, and the placeholder later comes out as null.
            super.insert(placeholder);
          }
          break;
        case 3:
          synchronized (this) {
            if (!type3Active){
              type3Active = true;
              accepted = true;
            }
          }
          if (accepted) {
            super.insert(value);
          }
          break;
        default:
          // Control types other than 0 to 3 are queued without deduplication.
          super.insert(value);
          break;
      }
    } else {
      super.insert(value);
    }
  }

  protected synchronized Object extract() {
    Object value;

    if (pendingEvent != null) {
      value = pendingEvent;
      pendingEvent = null;
    } else {
      value = super.extract();
      Object eventSource = value;
      if (eventSource instanceof TransientInstanceRequest) {
        eventSource = ((TransientInstanceRequest) eventSource).getValue();
      }
      if (eventSource instanceof NdAdvisorControlEvent) {
        switch (((NdAdvisorControlEvent) eventSource).getType()) {
          case 0:
            type0Active = false;
            break;
          case 1:
            type1Active = false;
            break;
          case 3:
            type3Active = false;
            break;
        }
      }
    }
    // Callers must accept null whenever the placeholder is reached.
    return value == placeholder
        ? null
        : value;
  }
}
