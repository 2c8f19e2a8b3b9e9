/*
 * Sits between definitions and operations: getServiceDefsInfo leads up the tree, and getOperations
 * leads down to each operation.
 */
package com.ixnodor.transform.runtime.common;

import java.util.List;

/**
 * A service of an application, with its operations and the definitions it belongs to.
 */
public interface IServiceInfo {
    public String getName();

    public List<IOperationInfo> getOperations();

    public IServiceDefsInfo getServiceDefsInfo();
}
