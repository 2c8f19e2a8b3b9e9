package com.ixnodor.transform.runtime.external.management;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Date;
import java.util.Properties;

/**
 * MBean view of one handler. setHandler must be called before any other method, or each call
 * throws NullPointerException.
 */
public class HandlerService implements HandlerServiceMBean {

    private static final long serialVersionUID = -4949499389883146363L;

    protected static Log log = LogFactory.getLog(HandlerService.class);

    InputOutputHandler handler;

    public HandlerService() {
    }

    public void setHandler(InputOutputHandler h) {
        handler = h;
    }

    public String getHtmlSummary() {
        return "HTMLSUMMARY";
    }

    /**
     * Not declared in HandlerServiceMBean.
     */
    public String getName() {
        return handler.getName();
    }

    public String getStatus() {
        return handler.getStatus().toString();
    }

    public String getType() {
        return handler.getHandlerType();
    }

    public int getMessagesProcessed() {
        return handler.getMessagesProcessed();
    }

    public int getMessageErrors() {
        return handler.getMessageErrors();
    }

    /**
     * @return The time as a date string, or an empty string if the time is 0
     *  
     */
    private String toDateString(long _time) {
        // Zero means the event has not happened. Without this check, new Date(0) would print the
        // 1970 epoch.
        if (_time == 0) {
            return "";
        }
        else {
            // Date.toString formats as "EEE MMM dd HH:mm:ss zzz yyyy" in the JVM default time
            // zone.
            return (new Date(_time)).toString();
        }
    }

    /**
     * @return Time since started
     *  
     */
    public String getStartTime() {
        return toDateString(handler.getStartTime());
    }

    /**
     * @return Last start time
     *  
     */
    public String getLastStartTime() {
        return toDateString(handler.getLastStartTime());
    }

    /**
     * @return Time of last message received
     *  
     */
    public String getLastMessageTime() {
        return toDateString(handler.getLastMessageTime());
    }

    /**
     * @return Time last stopped
     *  
     */
    public String getLastStopTime() {
        return toDateString(handler.getLastStopTime());
    }

    /**
     * @return Property bag of Handler-specific configuration properties. This
     *         is supplied by the Handler implementation at runtime
     *  
     */
    public Properties getProperties() {
        return handler.getProperties();
    }

    /**
     * Start the Handler
     *  
     */
    public void start() throws TransformException {
        handler.start();
    }

    /**
     * Stop the Handler
     *  
     */
    public void stop() throws TransformException {
        handler.stop();
    }
}
