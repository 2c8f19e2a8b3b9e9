/*
 * Leaf of the service tree; getServiceInfo leads back to its service.
 */
package com.ixnodor.transform.runtime.common;

/**
 * One operation of a registered service.
 */
public interface IOperationInfo {
    public String getName();

    public IServiceInfo getServiceInfo();
}
