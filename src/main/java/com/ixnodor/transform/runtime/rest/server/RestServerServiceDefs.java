/*
 * Root of the server-side REST definitions. The constructor installs a new application, handler
 * info, registry info and access-tag definition, and the operation listing flattens every
 * service's operations into one list in service order. RestServerHelper walks these services when
 * it logs endpoints and flows.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;

import java.util.ArrayList;
import java.util.List;

public class RestServerServiceDefs extends AbstractRestServiceDefs {

    RestAccessTagDef accessTagDef;

	public RestServerServiceDefs() {
		RestServerApplication application = new RestServerApplication();
		handlerInfo = new RestHandlerInfo();
		serviceRegistryInfo = new RestServerServiceRegistryInfo();
		accessTagDef = new RestAccessTagDef();
		super.setRestApplication(application);
	}

	/**
	 * Builds a new list on each call, so changing the list leaves the services untouched, but the
	 * operation objects in it are the services' own.
	 */
	@Override
	public List getAllOperationsAcrossServices() {
		List operationsAcrossServices = new ArrayList<>();
		for(AbstractRestService restService : getRestServices()) {
			List<AbstractRestOperation> restOperations = restService.getRestOperations();

			operationsAcrossServices.addAll(restOperations);
		}

		return operationsAcrossServices;
	}

    public RestAccessTagDef getAccessTagDef() {
        return accessTagDef;
    }

    public void setAccessTagDef(RestAccessTagDef accessTagDef) {
        this.accessTagDef = accessTagDef;
    }
}
