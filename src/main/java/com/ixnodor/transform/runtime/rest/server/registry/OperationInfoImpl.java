/*
 * Holds one REST operation's name, copied at construction, along with a reference back to the
 * service info that owns it. ServiceInfoImpl creates one of these for each operation and passes
 * itself in as the owner.
 */
package com.ixnodor.transform.runtime.rest.server.registry;

import com.ixnodor.transform.runtime.common.IOperationInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;

public class OperationInfoImpl implements IOperationInfo {

    private String name;
    private IServiceInfo serviceInfo;

    public OperationInfoImpl(RestServerOperation restOperation, IServiceInfo serviceInfo){
        name = restOperation.getName();
        this.serviceInfo = serviceInfo;
    }

    public String getName() {
        return name;
    }

    public IServiceInfo getServiceInfo() {
        return serviceInfo;
    }

}
