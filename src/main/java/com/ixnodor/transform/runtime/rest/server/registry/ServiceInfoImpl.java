/*
 * Wraps one REST service as a named node that holds one info object per operation. The constructor
 * copies the service name, keeps the parent definitions info and builds the operation list
 * straight away, handing itself to each OperationInfoImpl as its owner.
 */
package com.ixnodor.transform.runtime.rest.server.registry;

import com.ixnodor.transform.runtime.common.IOperationInfo;
import com.ixnodor.transform.runtime.common.IServiceDefsInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerService;

import java.util.ArrayList;
import java.util.List;

public class ServiceInfoImpl implements IServiceInfo {

    private String name;
    private List<IOperationInfo> operationInfos = new ArrayList<IOperationInfo>();
    private IServiceDefsInfo serviceDefsInfo;

    public ServiceInfoImpl(RestServerService restService, IServiceDefsInfo serviceDefsInfo){
        name = restService.getName();
        this.serviceDefsInfo = serviceDefsInfo;
        // Runs last, so each OperationInfoImpl receives this object with its name and parent
        // already set.
        prepareOperationInfos(restService);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the internal list itself, so changes a caller makes are visible to later callers.
     */
    public List<IOperationInfo> getOperations() {
        return operationInfos;
    }

    public IServiceDefsInfo getServiceDefsInfo() {
        return serviceDefsInfo;
    }

    private void prepareOperationInfos(RestServerService restService) {

        List<AbstractRestOperation> restOperations = restService.getRestOperations();

        for(int i=0; i < restOperations.size(); i++){

            // Every operation must be a RestServerOperation; any other subtype makes the cast
            // throw ClassCastException and stops construction.
            RestServerOperation restOperation = ((RestServerOperation)restOperations.get(i));
            OperationInfoImpl operationInfo = new OperationInfoImpl(restOperation, this);
            operationInfos.add(operationInfo);
        }
    }
}
