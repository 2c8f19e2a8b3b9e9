/*
 * Base class for input handlers: it receives raw messages, counts them and passes each one to a
 * RawMessageHandler, and it recovers from communication errors by stopping itself and starting
 * again later. init must run first. It builds an InputMessageRouter from the properties
 * (identifiers, context properties, error handler and retry count) and picks either a named custom
 * handler or that router as the message handler. onMessage runs each message through that handler
 * with a new transform context and reports any failure to the router's error handler as a
 * ProcessingErrorEvent. onCommunicationError records the error, tells the error handler, calls the
 * subclass's stop and, while retries remain, schedules a delayed start on a new thread; any
 * received message resets the error count.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.MessageRoutingConfig;
import com.ixnodor.transform.runtime.external.TransformContextProperties;
import com.ixnodor.transform.runtime.external.router.AbstractMessageRouter;
import com.ixnodor.transform.runtime.external.router.InputMessageRouter;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;

public abstract class InputHandler implements Handler, InputOutputHandler {

	public static final String MESSAGE_HANDLER_PROPERTY = "message.handler";
	
	private static final String MESSAGE_IDENTIFIERS_PROPERTY = "message.identifiers";
	public static final String RETRY_COUNT = "retry.count";
	/**
	 * Restarts are scheduled only while communicationErrorCount is below this value; retry.count
	 * overrides the default of 10 in init.
	 */
	int maxRetryCount = 10;

	/**
	 * Base restart delay in ms, multiplied by the error count: the 1st error waits 20000 ms and
	 * the 3rd waits 60000 ms.
	 */
	private long retryInterval = 20000;
	
	protected Properties props;
	private String name; // name of the input handler
	private String type;
	/**
	 * Time of the first switch to RUNNING. It is kept across restarts and stays 0 until then.
	 */
	private long startTime;
	/**
	 * Set only when the status goes from RUNNING to STOPPED.
	 */
	private long lastStopTime;
	private long lastStartTime;
	private long lastMessageTime;
	
	/**
	 * Receives every message in onMessage; when null, messages are logged as unhandled and
	 * dropped.
	 */
	RawMessageHandler messageHandler;
	private String handlerType;
    private HandlerStatus status = HandlerStatus.INITIALIZING;
    
    // Error count for the communication errors. It is reset to 0 when the 
    // handler receives a message. While it is below retry.count the
    // input handler is restarted after a communication error.
    private int communicationErrorCount; 
	/**
	 * Counts every call to onMessage, including calls that fail or find no handler.
	 */
	private int messagesProcessed;
	private int messageErrors;
	
	// The default router used if the message handler is not customized.
	InputMessageRouter defaultRouter = new InputMessageRouter();
	
	protected Log log = Handler.log;
	/**
	 * The latest communication error, whose message getStatusMessage returns; it is cleared
	 * together with the count when a message arrives.
	 */
	private TransformException communicationError;
	
	/**
	 * Restores the retry defaults; subclasses extend this to reset their own settings.
	 */
	protected void resetVariables() {
		maxRetryCount = 10;
		retryInterval = 20000;
	}
	
    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
    	this.props = props;
        
        // handle default error handler first
        defaultRouter.setDefaultErrorHandler(cxt.getDefaultErrorHandler());
        
        // Comma-separated identifier names, each resolved through the context and added in order.
        // StringTokenizer skips empty tokens but does not trim, so "a, b" looks up " b".
        String identifiers = props.getProperty(MESSAGE_IDENTIFIERS_PROPERTY);
        if (identifiers != null) {
        	StringTokenizer stk = new StringTokenizer(identifiers, ",");
        	while (stk.hasMoreTokens()) { 
        		String identifierName = stk.nextToken();
        		MessageIdentifier identifier = cxt.getMessageIdentifier(identifierName);
        		defaultRouter.addMessageIdentifier(identifier);
        	}
        }
        String retryStr = props.getProperty(RETRY_COUNT);
        if (retryStr != null) {
	        // A non-numeric value throws NumberFormatException out of init.
	        maxRetryCount = Integer.parseInt(retryStr); 
        }
        
        // Each of these keys that is present is copied into the router's context properties under
        // the same name.
        updateContextProperty(props, MESSAGE_HANDLER_PROPERTY);
        updateContextProperty(props, "message.flow");
        updateContextProperty(props, "input.format");
        updateContextProperty(props, "output.format");
        updateContextProperty(props, "output.device");
        updateContextProperty(props, "output.protocol");
        
        String errorHandlerName = props.getProperty("error.handler");
        if (errorHandlerName != null) {
        	try {
        	ErrorHandler errorHandler = cxt.getErrorHandler(errorHandlerName);
        	defaultRouter.setErrorHandler(errorHandler);
        	// Removed once resolved, so the properties handed to the router below no longer hold
        	// it. If the lookup throws, the router keeps its default error handler and the key
        	// stays.
        	props.remove("error.handler");
        	} catch(InitializationException e) {
        		// ignore the exception
        	}
        }
        String handlerName = props.getProperty(MESSAGE_HANDLER_PROPERTY);
        boolean messageProcessingEnabled = false;
        // A named handler takes all messages, and the router is then neither given the properties
        // nor validated. Otherwise the router handles messages only if it reports default
        // processing as enabled; if neither applies, messageHandler stays null.
        if (handlerName != null) {
        	setMessageHandler(cxt.getMessageHandler(handlerName));
        	messageProcessingEnabled = true;
        } else {
        	messageProcessingEnabled = defaultRouter.isDefaultMessageProcesingEnabled();
        	if (messageProcessingEnabled) {
        		setMessageHandler(defaultRouter);
        	}
        	defaultRouter.setProperties(props);
        	defaultRouter.validate();
        }
        
    }

	/**
	 * Returns the transform context properties used for the input handler. 
	 */

	public TransformContextProperties createTransformcontext() {
		return defaultRouter.createTransformcontext();
	}

	public AbstractMessageRouter.MessageIdentifiersConfig createMessageIdentifiers() {
		return defaultRouter.createMessageIdentifiers();
	}

	public MessageRoutingConfig createMessageRoutingConfig() {
		return defaultRouter.createMessageRoutingConfig();
	}
	
    protected boolean isCustomMessageHandler() {
		// True when the router's transform context holds a message.handler value.
		if (defaultRouter.getTransformcontext().getProperty(MESSAGE_HANDLER_PROPERTY)!= null) {
			return true;
		}
		return false;
	
	}
    
    

	
	public HandlerStatus getStatus() {
		return status;
	}

	public String getStatusMessage() {
		if (communicationError != null) {
			return communicationError.getMessage();
		}
		return null;
	}
	protected void setStatus(HandlerStatus status) {
		if (status == HandlerStatus.RUNNING) {
			lastStartTime = System.currentTimeMillis();
			if (startTime == 0) {
				startTime = lastStartTime;
			}
		}
		if (status == HandlerStatus.STOPPED) {
			if (getStatus() == HandlerStatus.RUNNING) {
				lastStopTime = System.currentTimeMillis();
			}
		}
		this.status = status;
	}
    public RawMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setMessageHandler(RawMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}
	
	public String getName() {
        return name;
    }

    public void setName(String name) {
    	this.name = name;
    	// Once the name is set set up the log
    	this.log = LogFactory.getRuntimeLog("cp." + name);
    }
	
	public int getMessagesProcessed() {
		return messagesProcessed;
	}


	public Properties getProperties() {
		return props;
	}


	private void updateContextProperty(Properties props, String name) {
		String value = props.getProperty(name);
		if (value != null) {
			defaultRouter.addContextProperty(name, value);
		}
	}

	/**
	 * Uses get rather than getProperty, so the defaults of a Properties object are not consulted;
	 * a missing key throws InitializationException with code CLNT136.
	 */
	public static String getPropertyNoNull(Properties props, String name) 
			throws InitializationException {
		String value = (String)props.get(name);
		if (value == null) {
			throw InitializationException.createInitializationExceptionFormatted("CLNT136", name);
		}
		return value;
	}
	public void processMessage(InputSource is) throws TransformException, NamingException, RemoteException {
		// The source must be a RawMessage, or the cast throws ClassCastException.
		onMessage((RawMessage)is);
	}
	
	/**
	 * Called after receiving a message.
	 * @param is Input raw message
	 * 
	 * @return Returns the result of the message handler.
	 * If there is no handler for the message or processing fails, returns null.
	 * 
	 */
	public Object onMessage(RawMessage is) {
		// the message was called, increment the messages processed
		messagesProcessed++;
		// received a message. reset the communication errors for the incoming.
		resetCommunicationErrors();
		lastMessageTime = System.currentTimeMillis();
		if (messageHandler != null) {
			// A new context is made for each message. The same instance goes to the error handler,
			// so the handler sees the state the failed processing left behind.
			TransformContextImpl transformContext = new TransformContextImpl();

			try {
				return messageHandler.processMessage(is, transformContext);
			} catch (NamingException e) {
				// Each failure becomes a TransformException that is counted and reported; the
				// method then returns null instead of rethrowing.
				onProcessingError(is, transformContext, new TransformException("Naming Exception", e));
			} catch (RemoteException e) {
				onProcessingError(is, transformContext, new TransformException("Remote Exception ", e));
			} catch (TransformException e) {
				onProcessingError(is, transformContext, e);
			} catch (Throwable e) {
				onProcessingError(is, transformContext, new TransformException("Unexpected error", e));
			}
		} else {
			log.error("Unhandled message");
		}
		return null;
	}

	/**
	 * Exceptions from the error handler are only printed, so a failing error handler does not
	 * interrupt message processing.
	 */
	protected void onProcessingError(RawMessage rawMessage, TransformContext cxt, TransformException e) {
		messageErrors++;
		try {
			defaultRouter.getErrorHandler().onError(new ProcessingErrorEvent(this, rawMessage, cxt, e));
		} catch (TransformException e1) {
			e1.printStackTrace();
		}
	}
	
	public int getMessageErrors() {
		return messageErrors;
	}

		/**
		 * Other exceptions are wrapped, with their message appended to the text.
		 */
		protected void onCommunicationError(Exception e) {
    	if (e instanceof TransformException) {
    		onCommunicationError((TransformException)e);
    	} else {
    		onCommunicationError(new TransformException("Communication error." + e.getMessage(), e));
    	}
    }
	
	protected void onCommunicationError(TransformException e) {
		// The count is incremented before the events are built, so the first error reports retry
		// count 0.
		setCommunicationError(e);
		// Walks the chain of next exceptions and sends one event per exception; if the error
		// handler fails, the failure is logged and the rest of the chain is still reported.
		while (e != null) {
	        try {
				CommunicationErrorEvent event = new CommunicationErrorEvent(this, e);
				event.setRetryCount(communicationErrorCount - 1);
				
				defaultRouter.getErrorHandler().onError(event);
	        } catch (TransformException e1) {
	        	log.error(e1);
	        }
	        e = (TransformException)e.getNextException();
		}
		
		try {
			// stop runs before the status becomes ERROR and before the restart is scheduled; a
			// failure in stop is only logged.
			stop();
		} catch (Exception e1) {
			log.error("Error stopping " + getDisplayString(), e1);
		}
	    setStatus(HandlerStatus.ERROR);
	    
	    // schedule the thread to restart
	    scheduleRestart();
	}

	/**
	 * Each error starts its own thread. With the defaults, the 4th consecutive error sleeps 80000
	 * ms, and the 10th makes shouldRetry false so no restart is scheduled.
	 */
	private void scheduleRestart() {
		if (shouldRetry()) {
			Thread th = new Thread() {
				public void run() {
					try {
						Thread.sleep(retryInterval * communicationErrorCount);
						// Skips the restart if the handler was started some other way during the
						// delay; an interrupt abandons the restart.
						if (getStatus() != HandlerStatus.RUNNING) {
							log.info("Attempting to restart " + getDisplayString());
							try {
								InputHandler.this.start();
							} catch(Exception e) {
								log.error("Error starting " + getDisplayString(), e);
							}
						}
					} catch (InterruptedException e) {
						// ignore
					}
				}
			};
			
			th.start();
		}
	}
	
	/**
	 * For handler type "file" and name "in1" this gives "File Input Handler [in1]".
	 */
	public String getDisplayString() {
		return StringUtils.capitalizeFirst(getHandlerType()) + " Input Handler" + " [" + getName() + "]";
	}

	public String getHandlerType() {
		return handlerType;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public long getLastStartTime() {
		return lastStartTime;
	}
	
	public long getLastMessageTime() {
		return lastMessageTime;
	}

	public long getLastStopTime() {
		return lastStopTime;
	}

	public void setHandlerType(String handlerType) {
		this.handlerType = handlerType;
	}

	public boolean isCommunicationError() {
		if (communicationErrorCount > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Compares the errors so far with retry.count: with retry.count 3, restarts follow the 1st and
	 * 2nd errors but not the 3rd.
	 */
	public boolean shouldRetry() {
		if (communicationErrorCount < maxRetryCount) {
			return true;
		}
		return false;
	}
	protected void resetCommunicationErrors() {
		communicationErrorCount = 0;
		communicationError = null;
	}
	private void setCommunicationError(TransformException e) {
		communicationErrorCount++;
	    setStatus(HandlerStatus.ERROR);
	    communicationError = e;
	}

	/**
	 * Convenience method for getting the returned message.  
	 * The handler may return several values; only the first one is converted to a raw message.
	 */
	public static RawMessage getReturnedMessage(Object toRet) {
		// Only an Object[] is unpacked: {a, b} yields a converted a, while a non-array or an empty
		// array yields null.
		if (toRet instanceof Object[]) {
			Object[] rets = (Object[])toRet;
			if (rets.length > 0) {
				Object o = rets[0];
				o = Parsing.toRawMessageTypeObject(o);
				return (RawMessage)o;
			}
		}
		return null;
	}
	
	public String getMessageFlowName() {
		return defaultRouter.getMessageFlowName();
	}
	
	public MessageFlow getMessageFlow(String messageFlowName) throws NamingException {
		return defaultRouter.getMessageFlow(messageFlowName);
	}
	
	public Object processMessageFlow(Object[] data, TransformContext tcxt) throws RemoteException, TransformException, NamingException {
		return defaultRouter.processMessageFlow(data, tcxt);
	}

	/**
	 * Replaces the error handler chosen in init; onProcessingError and onCommunicationError reach
	 * it through the router.
	 */
	public void setErrorHandler(ErrorHandler fileErrHandler) {
		defaultRouter.setErrorHandler(fileErrHandler);
	}

	/**
	 * Wraps the TransformErrorHandler so that it receives the same events.
	 */
	public void setErrorHandler(TransformErrorHandler fileErrHandler) {
		defaultRouter.setErrorHandler(new TransformErrorHandlerAdapter(fileErrHandler));
	}
}
