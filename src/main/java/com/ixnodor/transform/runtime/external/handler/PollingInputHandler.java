/*
 * Runs a subclass's poll in a loop, waiting pollingTime ms between polls. The loop runs on a new
 * thread or, when usethread is "false", on the caller's thread, so start then blocks until
 * stopped. start runs doStart and then the loop; stop sets stopFlag, wakes the waiting loop
 * through notify and calls doStop. A poll failure goes to onCommunicationError, which calls stop,
 * so the loop ends and a scheduled restart may call start again.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.util.Properties;

public abstract class PollingInputHandler extends InputHandler {
    
    /**
     * Delay in ms between polls. input.polling.time overrides it; a non-numeric value fails init
     * with CLNT139, and 0 makes wait block until stop notifies.
     */
    private int pollingTime = 500;
    protected boolean stopFlag = false;
	public static final String POLLING_TIME = "input.polling.time";
	private boolean useNewThread = true;   
    protected void resetVariables() {
    	super.resetVariables();
    	pollingTime = 500;
    }
    
    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
        super.init(props, cxt);
        String pollingTimeStr = props.getProperty(POLLING_TIME);
        if (pollingTimeStr != null) {
            try {
	            setPollingTime(Integer.parseInt(pollingTimeStr));
            } catch (NumberFormatException e) {
            	throw InitializationException.createInitializationExceptionFormatted("CLNT139", pollingTimeStr);
            }
            
        }
        if ("false".equals(props.getProperty("usethread"))) {
            useNewThread = false;
        }
        
    }
    public int getPollingTime() {
		return pollingTime;
	}

	public void setPollingTime(int pollingTime) {
		this.pollingTime = pollingTime;
	}
	
	/**
	 * Starts the input handler.
	 *
	 */
	public final void start() {
		// A RUNNING handler is not started twice, but a handler in ERROR is, which is how
		// scheduled restarts resume polling.
		if (getStatus() == HandlerStatus.RUNNING) {
			return;
		}
		
		if (!doStart()) {
			return;
		}
		
		stopFlag = false;
    	Runnable runnable =  new Runnable() {
        	public void run() {
        		setStatus(HandlerStatus.RUNNING);
        		while(true) {
        			if (stopFlag) {
            			if (getStatus() == HandlerStatus.RUNNING) {
        					setStatus(HandlerStatus.STOPPED);
            			}
        				return;
        			}
        			
        			try {
	        			poll();
	        		} catch (Exception e) {
	        		    onCommunicationError(e);
	        		}
                    
	        		try {
	        			synchronized(PollingInputHandler.this) {
	        				// Checked under the same lock stop holds, so a stop cannot slip in
	        				// between the check and the wait. Errors are reset only after a poll
	        				// that did not stop the handler.
	        				if (!stopFlag) {
	        				    resetCommunicationErrors();
	        					PollingInputHandler.this.wait(pollingTime);
	        				}
	        			}
	        		} catch (InterruptedException e) {
	        		// ignore
	        		}
        		}
        	}
        };
        if (useNewThread) {
	        Thread th = new Thread(runnable);
	        th.start();
        } else {
            runnable.run();
        }
	}
	
	public final synchronized void stop() {
		stopFlag = true;
		notify();
		doStop();
	}
	
	public abstract boolean doStart();
	public abstract void doStop();
	protected abstract void poll() throws Exception;
}
