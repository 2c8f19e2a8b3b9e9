/*
 * Contract shared by input and output handlers: start and stop, message and error counters, status
 * with its message, timestamps for monitoring, and a name with a display string.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

/**
 * Common interface for both the input handlers and output handlers.
 *  
 */
public interface InputOutputHandler extends Handler{

    /**
     * Readable status labels; the status accessors themselves return HandlerStatus values.
     */
    public final static String STOPPED_STATUS = "Stopped";

    public final static String RUNNING_STATUS = "Running";

    public final static String INITIALIZING_STATUS = "Initializing";
    
    void start() throws TransformException;
	void stop() throws TransformException;
	int getMessagesProcessed();
	int getMessageErrors();
	HandlerStatus getStatus();
	String getStatusMessage();
	String getHandlerType();
	long getStartTime();
	long getLastStartTime();
	long getLastMessageTime();
	long getLastStopTime();
	Properties getProperties();
	void setName(String name);
	String getName();
	String getDisplayString();
}
