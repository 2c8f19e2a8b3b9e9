package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

/**
 * Times come back as strings, empty when the handler reports 0. start and stop are operations, and
 * their TransformException reaches the management caller.
 */
public interface HandlerServiceMBean {

    /**
     * @return Name of the Handler implementation
     *  
     */
    public String getType();

    /**
     * HandlerService returns the handler status through its toString().
     */
    public String getStatus();

    /**
     * @return Total messages processed by the Handler
     *  
     */
    public int getMessagesProcessed();

    public int getMessageErrors();

    /**
     * @return Time since started
     *  
     */
    public String getStartTime();

    /**
     * @return Last start time
     *  
     */
    public String getLastStartTime();

    /**
     * @return Time of last message received
     *  
     */
    public String getLastMessageTime();

    /**
     * @return Time last stopped
     *  
     */
    public String getLastStopTime();

    /**
     * @return Property bag of Handler-specific configuration properties. This
     *         is supplied by the Handler implementation at runtime
     *  
     */
    public Properties getProperties();

    /**
     * Start the Handler
     *  
     */
    public void start() throws TransformException;

    /**
     * Stop the Handler
     *  
     */
    public void stop() throws TransformException;

}
