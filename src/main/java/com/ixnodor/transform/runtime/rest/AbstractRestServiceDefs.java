/*
 * Holds the ordered list of REST services that make up one service model, together with an
 * application reference, handler information and service registry information. Services are found
 * by name (first match), listed by name with or without excluded ones, and flattened into one list
 * of all their operations. Cloning copies each service, and each service copies its operations,
 * while the application, handler and registry references stay shared with the original.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * RestServiceDefs represents a service model definition that contains one or many REST service definitions.
 */
public abstract class AbstractRestServiceDefs implements Cloneable, Serializable {

	// CLASS PROPERTIES -----------------------------------------------------------------
	static Log logger = LogFactory.getLog(AbstractRestServiceDefs.class);

	// INSTANCE PROPERTIES --------------------------------------------------------------
	String name;
	AbstractRestApplication restApplication;
	protected AbstractRestHandlerInfo handlerInfo;
	protected AbstractRestServiceRegistryInfo serviceRegistryInfo;
	/**
	 * setRestServices stores the caller's list itself, so later changes through either reference
	 * are seen by both.
	 */
	private List<AbstractRestService> restServices = new ArrayList<AbstractRestService>();

	// INSTANCE ACCESSOR METHODS --------------------------------------------------------
	public String getName() {
		return this.name;
	}

    public void setName(String name) {
        this.name = name;
    }

	public AbstractRestApplication getRestApplication(){
		return this.restApplication;
	}

	public void setRestApplication(AbstractRestApplication restApplication){
		this.restApplication = restApplication;
	}

	public AbstractRestHandlerInfo getHandlerInfo(){
		return this.handlerInfo;
	}

	public void setHandlerInfo(AbstractRestHandlerInfo handlerInfo){
		this.handlerInfo = handlerInfo;
	}

	public AbstractRestServiceRegistryInfo getServiceRegistryInfo(){
		return this.serviceRegistryInfo;
	}

	public void setServiceRegistryInfo(AbstractRestServiceRegistryInfo serviceRegistryInfo){
		this.serviceRegistryInfo = serviceRegistryInfo;
	}

	/**
	 * Linear scan returning the first service whose name equals the argument; every stored service
	 * needs a non-null name.
	 */
	public AbstractRestService getRestService(String name) {
		for (int i = 0; i < this.restServices.size(); i++) {
			AbstractRestService restService = this.restServices.get(i);
			if (restService.getName().equals(name)) {
				return restService;
			}
		}
		return null;
	}

	public List<AbstractRestService> getRestServices() {
		return this.restServices;
	}

	public void setRestServices(List<AbstractRestService> restServices) {
		this.restServices = restServices;
	}

	public List<String> getRestServiceNames() {
		// The no-argument form includes excluded services.
		return getRestServiceNames(true);
	}

	public List<String> getRestServiceNames(boolean addExcludedServices) {
		List<String> toRet = new ArrayList<String>();
		for (int i = 0; i < restServices.size(); i++) {
			AbstractRestService restService = this.restServices.get(i);
			// Reads the service's own exclusion field; operation-level exclusion plays no part in
			// which names appear.
			if (addExcludedServices || ! restService.isExcluded)
				toRet.add(restService.getName());
		}
		return toRet;
	}

	// INSTANCE METHODS -----------------------------------------------------------------
	public void addRestService(AbstractRestService restService) {
		this.restServices.add(restService);
	}

	// interface: Cloneable ------------------------------------------------
	@Override
	public Object clone(){
		try {
			AbstractRestServiceDefs cloned = (AbstractRestServiceDefs)super.clone();
			// super.clone copied the list reference; a fresh list is filled with cloned services
			// so the copy and original can change independently.
			cloned.restServices = new ArrayList<AbstractRestService>();
			for (int i=0;i<this.restServices.size();i++) {
				AbstractRestService def = this.restServices.get(i);
				cloned.restServices.add((AbstractRestService) def.clone());
			}
			return cloned;
		} catch (CloneNotSupportedException e) {
			if (AbstractRestServiceDefs.logger.isErrorEnabled())
				logger.error(e);
			throw new InternalError( e.getMessage());
		}
	}

	/**
	 * Returns operations in service order, then operation order within each service, including
	 * excluded ones since the unfiltered getRestOperations is used.
	 */
	public List getAllOperationsAcrossServices(){
		List operationsAcrossServices = new ArrayList<>();
		for(AbstractRestService restService: getRestServices()){
			List<AbstractRestOperation> restOperations = restService.getRestOperations();
			operationsAcrossServices.addAll(restOperations);
		}
		return operationsAcrossServices;
	}

	public void clear(){
		// Removes only the services; name, application, handler and registry references remain.
		restServices.clear();
	}
}
