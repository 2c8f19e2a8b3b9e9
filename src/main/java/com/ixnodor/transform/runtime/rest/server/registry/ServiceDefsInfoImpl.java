/*
 * Builds the top node of an info tree for one set of REST service definitions. The constructor
 * wraps each REST service in a ServiceInfoImpl, which in turn wraps that service's operations, and
 * every child keeps a reference back to this object. The application info comes in through the
 * constructor. The service manager info is set afterwards through its setter and stays null until
 * then.
 */
package com.ixnodor.transform.runtime.rest.server.registry;

import com.ixnodor.transform.runtime.common.IAppInfo;
import com.ixnodor.transform.runtime.common.IServiceDefsInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;
import com.ixnodor.transform.runtime.common.IServiceManagerInfo;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.server.RestServerService;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;

import java.util.ArrayList;
import java.util.List;

public class ServiceDefsInfoImpl implements IServiceDefsInfo {

    private IAppInfo appInfo;
    private List<IServiceInfo> serviceInfos = new ArrayList<IServiceInfo>();
    private IServiceManagerInfo serviceManagerInfo;

    public ServiceDefsInfoImpl(RestServerServiceDefs restServiceDefs, IAppInfo appInfo) {
        this.appInfo = appInfo;
        prepareServiceInfos(restServiceDefs);
    }

    public IAppInfo getAppInfo(){
        return appInfo;
    }

    /**
     * Returns the same list that was built in the constructor, not a copy.
     */
    public List<IServiceInfo> getServicesInfos(){
        return serviceInfos;
    }

    public IServiceManagerInfo getServiceManagerInfo(){
        return serviceManagerInfo;
    }

    private void prepareServiceInfos(RestServerServiceDefs restServiceDefs) {
        List<AbstractRestService> restServices = restServiceDefs.getRestServices();
        for(int i=0; i < restServices.size(); i++){
            // Each element must be a RestServerService; any other AbstractRestService subtype
            // makes the cast throw ClassCastException and construction stops. An empty list leaves
            // serviceInfos empty.
            RestServerService restService = ((RestServerService)restServices.get(i));
            ServiceInfoImpl serviceInfo = new ServiceInfoImpl(restService, this );
            serviceInfos.add(serviceInfo);
        }

    }

    public void setServiceManagerInfo(IServiceManagerInfo serviceManagerInfo){
        this.serviceManagerInfo = serviceManagerInfo;
    }

}
