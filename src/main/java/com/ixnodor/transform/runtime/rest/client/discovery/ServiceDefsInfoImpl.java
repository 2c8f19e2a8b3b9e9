/*
 * Mutable holder that ties an application description, a list of services and a services-manager
 * description together, read through the IServiceDefsInfo getters. The service list starts empty,
 * and the other two fields stay null until their setters run.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

import com.ixnodor.transform.runtime.common.IAppInfo;
import com.ixnodor.transform.runtime.common.IServiceDefsInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;
import com.ixnodor.transform.runtime.common.IServiceManagerInfo;

import java.util.ArrayList;
import java.util.List;

public class ServiceDefsInfoImpl implements IServiceDefsInfo {
	private IAppInfo appInfo;
	private List<IServiceInfo> serviceInfos;
	private IServiceManagerInfo serviceManagerInfo;
	public ServiceDefsInfoImpl() {
		serviceInfos = new ArrayList<IServiceInfo>();
	}
	
	@Override
	public IAppInfo getAppInfo() {
		return appInfo;
	}
	@Override
	public List<IServiceInfo> getServicesInfos() {
		// Returns the stored list itself, so anything added through the returned reference shows
		// up here.
		return serviceInfos;
	}
	@Override
	public IServiceManagerInfo getServiceManagerInfo() {
		return serviceManagerInfo;
	}
	public void setAppInfo(IAppInfo appInfo) {
		this.appInfo = appInfo;
	}
	public void setServiceInfos(List<IServiceInfo> serviceInfos) {
		// Replaces the list reference outright; a null argument makes getServicesInfos return
		// null.
		this.serviceInfos = serviceInfos;
	}
	public void setServiceManagerInfo(IServiceManagerInfo serviceManagerInfo) {
		this.serviceManagerInfo = serviceManagerInfo;
	}
	
}
