/*
 * Carries the services-manager node name and the service registry name for one set of service
 * definitions. The listener fills both from the REST registry info through the one-argument
 * constructor. The no-argument constructor leaves both null until the setters are called.
 */
package com.ixnodor.transform.runtime.rest.server.registry;

import com.ixnodor.transform.runtime.common.IServiceManagerInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceRegistryInfo;

public class ServiceManagerInfoImpl implements IServiceManagerInfo {

    private String nodeName;
    private String registryName;

    public ServiceManagerInfoImpl(){
    }
    public ServiceManagerInfoImpl(RestServerServiceRegistryInfo restRegistryInfo) {
        this.nodeName = restRegistryInfo.getServicesManagerNodeName();
        this.registryName = restRegistryInfo.getServiceRegistryName();
    }

    public String getServicesManagerNodeName() {
        return nodeName;
    }

    public String getServiceRegistryName() {
        return registryName;
    }

    public void setNodeName(String nodeName){
        this.nodeName = nodeName;
    }

    public void setRegistryName(String registryName){
        this.registryName = registryName;
    }



}
