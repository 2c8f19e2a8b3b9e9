/*
 * Holds a remote invocation definition for the REST protocol, adding a service registry name to
 * the name and protocol that the RemoteInvocationDef base class keeps.
 */
package com.ixnodor.transform.runtime.rest.remote.server;

import com.ixnodor.transform.design.conductor.remote.server.RemoteInvocationDef;

public class RemoteInvocationRestDef extends RemoteInvocationDef {
    private String serviceRegistryName;

    /**
     * Sets only the registry name; name and protocol are left to the base class's no-argument
     * constructor.
     */
    public RemoteInvocationRestDef(String serviceRegistryName) {
        this.serviceRegistryName = serviceRegistryName;
    }

    public RemoteInvocationRestDef(String name, String protocol, String serviceRegistryName) {
        super(name, protocol);
        this.serviceRegistryName = serviceRegistryName;
    }

    public String getServiceRegistryName() {
        return serviceRegistryName;
    }

    public void setServiceRegistryName(String serviceRegistryName) {
        this.serviceRegistryName = serviceRegistryName;
    }
}
