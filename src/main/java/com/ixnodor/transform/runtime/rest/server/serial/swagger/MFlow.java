/*
 * Exposes a message flow's input and output variables as Vars.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

public interface MFlow {
    Vars getInputVariables();
    Vars getOutputVariables();
}
