/*
 * Single-method contract for deploying from a configuration file path.
 */
package com.ixnodor.transform.runtime.external.client.execute;

public interface ServiceDeployer {
    void deploy(String configFile) throws Exception;
}
