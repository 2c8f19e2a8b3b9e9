/*
 * Context property keys for services-manager discovery: registry name, service name and a failover
 * enable switch.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

public class ServiceDiscoveryPropertyConstant {

	public static final String SERVICESMANAGER_SERVICEREGISTRY = "servicesmanager.registryname";
	public static final String SERVICESMANAGER_SERVICENAME = "servicesmanager.servicename";
	public static final String SERVICESMANAGER_FAILOVER_ENABLE = "servicesmanager.failover.enable";
}
