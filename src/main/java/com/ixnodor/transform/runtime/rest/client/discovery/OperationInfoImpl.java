/*
 * Mutable holder for an operation's name and the service it belongs to, filled by setters and read
 * through the IOperationInfo getters; both fields stay null until set.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

import com.ixnodor.transform.runtime.common.IOperationInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;

public class OperationInfoImpl implements IOperationInfo{
	private String name;
	private IServiceInfo serviceInfo;
	@Override
	public String getName() {
		return name;
	}
	@Override
	public IServiceInfo getServiceInfo() {
		return serviceInfo;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setServiceInfo(IServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
	}
	
}
