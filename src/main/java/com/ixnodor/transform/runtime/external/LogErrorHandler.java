package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.ErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.ProcessingErrorEvent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * This is a sample implementation of the ErrorHandler interface. It just logs the occurred error.
 */
public class LogErrorHandler implements ErrorHandler {
	
	Log log;
	
	public LogErrorHandler(){
		log = LogFactory.getLog("com.ixnodor.transform.runtime.external");
	}
	
	/**
	 * Logs the occurred processing error.   
	 */
	public void onError( ErrorEvent e)
	{
		// All other ErrorEvent kinds pass without any logging.
		if (e instanceof ProcessingErrorEvent){
			log.info( "Message processing Error:" + e.getException().toXMLString());
			// The stack trace goes to debug level only, so info output shows just the XML summary.
			log.debug("Stack trace:", e.getException());
		}
	}
	
}
