/*
 * Holds two names used for service registration: a services-manager node name that starts as
 * "Services Manager" and a registry name that starts null until set.
 */
package com.ixnodor.transform.runtime.rest;

/**
 * Stores service registry information.
 */
public abstract class AbstractRestServiceRegistryInfo {

	// INSTANCE PROPERTIES --------------------------------------------------------------
	String servicesManagerNodeName = "Services Manager";
	/**
	 * Null until setServiceRegistryName is called.
	 */
	String serviceRegistryName;

	// INSTANCE ACCESSOR METHODS --------------------------------------------------------
	public String getServicesManagerNodeName() {
		return this.servicesManagerNodeName;
	}	

	public void setServicesManagerNodeName(String servicesManagerNodeName) {
		this.servicesManagerNodeName = servicesManagerNodeName;
	}	

	public String getServiceRegistryName() {
		return this.serviceRegistryName;
	}	

	public void setServiceRegistryName(String serviceRegistryName) {
		this.serviceRegistryName = serviceRegistryName;
	}
}
