/*
 * Serializable status view of an input or output handler, built from the handler's definition.
 * Once a live handler is attached with setHandler, each getter reports that handler's name, state,
 * counters, timestamps and properties, and start and stop are forwarded to it. Without a handler,
 * the getters fall back to the definition or to defaults. The handler reference is transient and
 * is not written when the wrapper is serialized.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.InputOutputHandler;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * Object representing an Input/Output Handler returned from the CommandProcessor.
 * This object is serializable.
 */
public class HandlerWrapper implements Serializable {

    public HandlerWrapper(DefConfig defConfig) {
        this.defConfig = defConfig;
        // Anything other than an InputDefConfig is labelled "Output".
        direction = defConfig instanceof InputDefConfig ? "Input" : "Output";
    }
    
    public InputOutputHandler getHandler() {
        return handler;
    }
    
    public void setHandler(InputOutputHandler handler) {
        this.handler = handler;
    }

    public String getName() {
        if (handler != null) {
            return handler.getName();
        }
        return defConfig.getName();
    }

    public String getDirection() {
        return direction;
    }

    public String getStatus() {
        if (handler != null) {
            return handler.getStatus().toString();
        }
        // Without a handler, the status comes from the status field, which starts as INITIALIZING.
        return status.toString();
    }

    /**
     * Handler specific status Message
     */
    public String getStatusMessage() {
        if (handler != null) {
            return handler.getStatusMessage();
        }
        return statusMessage;
    }

    public String getType() {
        if (handler != null) {
            return handler.getHandlerType();
        }
        return defConfig.getHandlerType();
    }

    public int getMessagesProcessed() {
        if (handler != null) {
            return handler.getMessagesProcessed();
        }
        // Counters read 0 when no handler is attached.
        return 0;
    }

    public int getMessageErrors() {
        if (handler != null) {
            return handler.getMessageErrors();
        }
        return 0;
    }
    
    private static String toDateString(long time) {
        // A time of 0 is treated as never set and shown as an empty string. Other values are epoch
        // milliseconds, formatted with Date.toString in the default time zone.
        if (time == 0) {
            return "";
        }
        return new Date(time).toString();
    }

    public String getStartTime() {
        if (handler != null) {
            return toDateString(handler.getStartTime());
        }
        // Unlike the counters, the time getters return null, not an empty string, when no handler
        // is attached.
        return null;
    }

    public String getLastStartTime() {
        if (handler != null) {
            return toDateString(handler.getLastStartTime());
        }
        return null;
    }

    public String getLastMessageTime() {
        if (handler != null) {
            return toDateString(handler.getLastMessageTime());
        }
        return null;
    }

    public String getLastStopTime() {
        if (handler != null) {
            return toDateString(handler.getLastStopTime());
        }
        return null;
    }

    /**
     * Returns the runtime properties of this Handler.
     * 
     * If the Handler is not instantiated at the moment, then it
     * it returns an empty set of properties.
     */
    public Properties getProperties() {
        if (handler != null) {
            return handler.getProperties();
        }
        return new Properties();
    }

    /**
     * Starts running the handler
     * @throws TransformException
     */
    public void start() throws TransformException {
        // Without a handler, start and stop do nothing and throw nothing.
        if (handler != null) {
            handler.start();
        }
    }

    /**
     * Stops running the handler
     * @throws TransformException
     */
    public void stop() throws TransformException {
        if (handler != null) {
            handler.stop();
        }
    }
    
    /**
     * Transient, so not serializable
     */
    transient InputOutputHandler handler;
    String name;
    String direction;
    HandlerStatus status = HandlerStatus.INITIALIZING;
    private String statusMessage;

    private DefConfig defConfig;
}
