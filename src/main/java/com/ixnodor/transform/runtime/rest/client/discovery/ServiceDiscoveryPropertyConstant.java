package com.ixnodor.transform.runtime.rest.client.discovery;

/**
 * Names of context properties used to configure service discovery.
 */
public class ServiceDiscoveryPropertyConstant {

	/** Property name of the Service Registry to be used */
	public static final String SERVICESMANAGER_SERVICEREGISTRY = "servicesmanager.registryname";
	
	/** Property name to enable or disable the Fail Over*/
	public static final String SERVICESMANAGER_FAILOVER_ENABLE = "servicesmanager.failover.enable";
	
}
