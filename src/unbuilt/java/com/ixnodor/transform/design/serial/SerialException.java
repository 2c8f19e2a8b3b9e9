package com.ixnodor.transform.design.serial;

/**
 * Exception from reading/writing a design from a serializer
 */
public class SerialException extends Exception {
    
    public SerialException(String message){
        super(message);
    }
    
    /**
     * cause must be non-null. The message becomes causeClass:message causeMessage.
     */
    public SerialException(String message, Throwable cause) {
        super(cause.getClass().getName() + ":" + message + " " + cause.getMessage(), cause); //NLS-MESSAGEFORMAT-NONE
    }
}
