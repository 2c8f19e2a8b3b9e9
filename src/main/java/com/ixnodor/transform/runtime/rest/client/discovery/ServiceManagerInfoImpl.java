/*
 * Holds a services-manager node name and registry name. The second constructor copies both once
 * from a RestClientServiceRegistryInfo; after the no-argument constructor they are set one by one.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

import com.ixnodor.transform.runtime.common.IServiceManagerInfo;
import com.ixnodor.transform.runtime.rest.client.RestClientServiceRegistryInfo;

public class ServiceManagerInfoImpl implements IServiceManagerInfo {
	private String nodeName;
	private String registryName;

	public ServiceManagerInfoImpl(){
	}
	
	
	public ServiceManagerInfoImpl(RestClientServiceRegistryInfo restRegistryInfo){
		// The values are read once here, so later changes to restRegistryInfo are not reflected.
		nodeName = restRegistryInfo.getServicesManagerNodeName();
		registryName = restRegistryInfo.getServiceRegistryName();
	}
	
	@Override
	public String getServicesManagerNodeName() {
			return nodeName;
	}

	@Override
	public String getServiceRegistryName() {
			return registryName;
	}

	public void setNodeName(String nodeName) {
				this.nodeName = nodeName;
	}

	public void setRegistryName(String registryName) {
			this.registryName = registryName;
	}
		
}
