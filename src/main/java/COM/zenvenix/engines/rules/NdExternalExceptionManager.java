package COM.zenvenix.engines.rules;

import COM.zenvenix.objects.java.NdSupportJavaClass;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the most recent exception and notifies
 * <code>PropertyChangeListener</code>s whenever the
 * <code>exception</code> property is set.
 */
public class NdExternalExceptionManager implements NdSupportJavaClass {
    /**
     * The most recently set exception.
     */
    private Exception exception;
    
    /**
     * Constructs a new instance of this class.
     *
     * @param agent the agent to which this instance is bound.
     */
    NdExternalExceptionManager(NdRuleAgent agent) {
    }

    /** 
     * Set the most recently experienced exception.
     *
     * @param exception  The exception.
     */
    public void setException(Exception exception) {
        // The old value is captured first so that listeners receive both the old and the new
        // exception.
        Exception old= this.exception;
        this.exception= exception;
        // PropertyChangeSupport fires nothing when old and new are equal and non-null, so setting
        // the same exception again notifies no one.
        changeSupport.firePropertyChange("exception", old, exception);
    }

    /**
     * Get the last exception that was set.
     *
     * @return the last exception that was set.
     *
     * @throws NdValueException if no exception has been set yet.
     */
    public Exception getException() throws NdValueException {
        // Null means nothing has been set, and setting null makes the exception unavailable again.
        if(exception == null) {
            throw NdValueException.UNAVAILABLE;
        }
        
        return exception;
    }
    
    
    /**
     * Support for the listeners of the <code>exception</code> property.
     */
    private PropertyChangeSupport changeSupport= new PropertyChangeSupport(this);

    /** 
     * Adds a PropertyChangeListener to the listener list.
     *
     * @param listener The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener){
        changeSupport.addPropertyChangeListener(listener);
    }

    /** 
     * Removes a PropertyChangeListener from the listener list.
     *
     * @param listener The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener){
        changeSupport.removePropertyChangeListener(listener);
    }
}
