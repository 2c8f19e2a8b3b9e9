package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

/**
 * Interface to be implemented by a different implementations of MessageFlows
 */
public interface MFlow {

    /**
     * Variables come from freshly created input and output data objects.
     */
    Vars getInputVariables();
    Vars getOutputVariables();

}
