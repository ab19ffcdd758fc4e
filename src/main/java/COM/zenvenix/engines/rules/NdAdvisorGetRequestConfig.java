package COM.zenvenix.engines.rules;

/**
 * The NdAdvisorGetRequestConfig class is used to configure how external 
 * get requests are carried out.
 */
public class NdAdvisorGetRequestConfig {

  /**
   * Whether external get requests block
   */
  private boolean blocking;
  
  /**
   * Requests block by default. The watchdog starts at 0 until set.
   */
  public NdAdvisorGetRequestConfig() {
    this.blocking = true;
  }
  
  public boolean isBlocking() {
    return blocking;
  }
  
  public void setBlocking( boolean blocking ) {
    this.blocking = blocking;
  }
  
  /**
   * The watchdog setting for external get requests
   */
  private int watchdog;
  
  public int getWatchdog() {
    return watchdog;
  }
  
  /**
   * Any int is stored; no range is checked.
   */
  public void setWatchdog( int watchdog ) {
    this.watchdog = watchdog;
  }
  

}
