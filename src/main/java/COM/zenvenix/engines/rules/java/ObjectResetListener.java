package COM.zenvenix.engines.rules.java;

import java.util.EventListener;

/**
	* Listener notified when a reset of an external Java object
	* is requested.
	*/
	public interface           ObjectResetListener
	extends                    EventListener {
		String RESET_LISTENER_CLASS_NAME = "NdAdvisorExternalJavaObjectResetL";
		
	   /**
	    * Called with the event describing the requested reset.
	    */
	   void handleReset(AdvisorObjectEvent evt);
	   
	}
