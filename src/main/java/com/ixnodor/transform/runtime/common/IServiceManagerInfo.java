/*
 * Two names locate a registry: first the manager node, then the registry within it.
 */
package com.ixnodor.transform.runtime.common;

/**
 * The services manager node and the registry in it that services register with.
 */
public interface IServiceManagerInfo {
    public String getServicesManagerNodeName();

    public String getServiceRegistryName();
}
