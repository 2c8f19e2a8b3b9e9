/*
 * Base class for output handlers, which create devices from device info and track communication
 * errors. init turns the error.handler property into an ErrorHandler through HandlerUtils.
 * onCommunicationError counts the error, sets the status to ERROR, logs it, sends a
 * CommunicationErrorEvent for each exception in the chain and then calls stop; unlike the input
 * side, it schedules no restart. The error handler falls back first to defaultErrorHandler and
 * then to a DefaultErrorHandler created on first use.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.DefaultErrorHandler;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.util.StringUtils;

import java.util.Properties;

/**
 * OutputHandler should be used to create Device and send data to the device.
 * 
 */
public abstract class OutputHandler implements Handler, InputOutputHandler{
    Properties props;
    String name;
    
    private int communicationErrorCount; 
    ErrorHandler errorHandler;
    ErrorHandler defaultErrorHandler;
    private HandlerStatus status = HandlerStatus.INITIALIZING;
    private TransformException communicationError;
    
    public void init(Properties props, CommandProcessorContext cxt) throws InitializationException{
        this.props = props;
		ErrorHandler errorHandler = HandlerUtils.createErrorHandler(props.getProperty("error.handler"));
        setErrorHandler(errorHandler);
    }
	public String getName() {
		return name;
	}
	
	public String getDisplayString() {
		return StringUtils.capitalizeFirst(getHandlerType()) + " Output Handler" + " [" + getName() + "]";
	}
    

	
    /**
     * Creates the output device described by the device info.
     * 
     * @param deviceInfo
     * @throws TransformException
     */
	public abstract OutputDevice createDevice(DeviceInfo deviceInfo, TransformContext cxt)
        throws TransformException;

	public String getStatusMessage() {
		if (communicationError != null) {
			return communicationError.getMessage();
		}
		return null;
	}

    public Properties getProperties() {
		return props;
	}
	
    /**
     * Same check as the input side but with code CLNT158; get ignores Properties defaults.
     */
    public static String getPropertyNoNull(Properties props, String name) 
    	throws InitializationException {
		String value = (String)props.get(name);
		if (value == null) {
			throw InitializationException.createInitializationExceptionFormatted("CLNT158", name);
		}
		return value;
	}
    
    /**
     * Other exceptions are wrapped so the chain walk below can follow next exceptions.
     */
    protected void onCommunicationError(Exception e) {
    	if (e instanceof TransformException) {
    		onCommunicationError((TransformException)e);
    	} else {
    		onCommunicationError(new TransformException("Communication error", e));
    	}
    }
    
	private void setCommunicationError(TransformException e) {
		communicationErrorCount++;
	    setStatus(HandlerStatus.ERROR);
	    communicationError = e;
	}
	
	public HandlerStatus getStatus() {
		return status;
	}


	/**
	 * Unlike the input side, status changes here record no start or stop times.
	 */
	protected void setStatus(HandlerStatus status) {
		this.status = status;
	}

	protected void onCommunicationError(TransformException e) {
		setCommunicationError(e);
		log.error("Communication error ", e);
		// Notifies the handler once per chained exception; failures in the error handler are
		// printed and do not stop the walk or the later call to stop.
		while (e != null) {
	        try {
	            getErrorHandler().onError(new CommunicationErrorEvent(this, e));
	        } catch (TransformException e1) {
	            e1.printStackTrace();
	        }
	        e = (TransformException)e.getNextException();
		}
        try {
            stop();
        } catch (TransformException e1) {
        	onStopError(e);
        }
	}

	private void onStopError(TransformException e) {
	}
	
	/**
	 * defaultErrorHandler is returned without being stored, while a newly created
	 * DefaultErrorHandler is cached in errorHandler and reused by later calls.
	 */
	protected ErrorHandler getErrorHandler() {
		if (errorHandler == null) {
			if (defaultErrorHandler != null) {
				return defaultErrorHandler;
			}
			errorHandler = new DefaultErrorHandler();
		}
		return errorHandler;
	}
	
	void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}
	public void setName(String name) {
		this.name = name;
	}
}
