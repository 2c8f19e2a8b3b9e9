/*
 * Top of the service tree; its services can lead back to it through
 * IServiceInfo.getServiceDefsInfo.
 */
package com.ixnodor.transform.runtime.common;

import java.util.List;

/**
 * A set of service definitions: the application serving them, its services, and the services
 * manager that registers them.
 */
public interface IServiceDefsInfo {
    public IAppInfo getAppInfo();

    public List<IServiceInfo> getServicesInfos();

    public IServiceManagerInfo getServiceManagerInfo();
}
