/*
 * Contract for finding a message flow or a message by its name.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

/**
 * Global message flows/messages lookup
 */
public interface LookupScope {

    public MFlow getMessageFlow(String messageFlow);

    public Mes getMessage(String message);

}
