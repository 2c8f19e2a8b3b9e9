/*
 * Finds message flows and messages by name for Swagger generation.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

public interface LookupScope  {
    MFlow getMessageFlow(String messageFlowName);
    Mes getMessage(String messageName);
}
