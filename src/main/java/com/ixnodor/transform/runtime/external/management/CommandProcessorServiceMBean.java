package com.ixnodor.transform.runtime.external.management;

/**
 * Standard MBean interface for CommandProcessorService. By JMX naming, each getter is seen as a
 * read-only attribute, such as InputHandlerCount and MessagesSent.
 */
public interface CommandProcessorServiceMBean {

    /**
     * @return The CommandProcessor configuration properties
     *  
     */
    String getProperties();

    /**
     * @return Number of defined Input Handlers
     *  
     */
    int getInputHandlerCount();

    /**
     * @return Number of defined Output Handlers
     *  
     */
    int getOutputHandlerCount();

    /**
     * @return Total number of messages processed till now from all Input
     *         Handlers
     *  
     */
    int getMessagesReceived();

    /**
     * @return Total number of messages sent by this Command Processor using all
     *         Output Handlers
     *  
     */
    int getMessagesSent();
}
