/*
 * Mutable holder for a service's name, its operations and a back-reference to the service
 * definitions that own it, exposed through IServiceInfo. The operation list starts empty, and
 * setOperationInfos replaces it rather than merging.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

import com.ixnodor.transform.runtime.common.IOperationInfo;
import com.ixnodor.transform.runtime.common.IServiceDefsInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceInfoImpl implements IServiceInfo {
	private String name;
	private List<IOperationInfo> operationInfos;
	private IServiceDefsInfo serviceDefsInfo;
	
	public ServiceInfoImpl(){
		operationInfos = new ArrayList<IOperationInfo>();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<IOperationInfo> getOperations() {
		// Hands out the stored list itself, so additions made through it are visible here.
		return operationInfos;
	}

	@Override
	public IServiceDefsInfo getServiceDefsInfo() {
		return serviceDefsInfo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperationInfos(List<IOperationInfo> operationInfos) {
		this.operationInfos = operationInfos;
	}

	public void setServiceDefsInfo(IServiceDefsInfo serviceDefsInfo) {
		this.serviceDefsInfo = serviceDefsInfo;
	}

	
}
