/*
 * Models one REST service: a name, a base path, an ordered list of operations, and excluded and
 * deprecated flags that its operations consult. computeAndUpdateServicePath moves the leading path
 * segments shared by every operation into the service path and strips them from each operation.
 * Cloning copies each operation and points the copies at the new service, so the copy's operations
 * read the copy's flags and path. Name lookups scan the list and return the first match.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRestService implements Cloneable2 {

	// CLASS PROPERTIES -----------------------------------------------------------------
	static Log logger = LogFactory.getLog(AbstractRestService.class);

	// INSTANCE PROPERTIES --------------------------------------------------------------
	String name;
	String path;
	String description;
	/**
	 * Parsed once from the constructor's path; setPath, including the call in
	 * computeAndUpdateServicePath, does not refresh it.
	 */
	PathComponent[] pathComponents;
	List<AbstractRestOperation> operations = new ArrayList<AbstractRestOperation>();
    boolean deprecated = false;
	boolean isExcluded = false;
	AbstractRestServiceDefs serviceDefs;

	// CONSTRUCTORS ---------------------------------------------------------------------
	public AbstractRestService(String name, String path) {
		this(name, path, null);
	}

	public AbstractRestService(String name, String path, AbstractRestServiceDefs serviceDefs) {
		this.name = name;
		this.path = path;
		this.pathComponents = PathComponent.prepareComponents(path);
		this.serviceDefs = serviceDefs;
	}

	// INSTANCE METHODS -----------------------------------------------------------------
	public void addRestOperation(AbstractRestOperation restOperation) {
		// Does not set the operation's service reference; the operation gets it from its own
		// constructor or setRestOperation-style setters.
		this.operations.add(restOperation);
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<AbstractRestOperation> getRestOperations() {
		return this.operations;
	}

	public List<AbstractRestOperation> getRestOperations(boolean addExcludedOperations) {
		List<AbstractRestOperation> operationsList = new ArrayList<>();
		for(AbstractRestOperation operation : operations){
			// Tests the operation's own field, not isExcluded(), so service-level exclusion does
			// not filter anything here.
			if(! addExcludedOperations){
				if(operation.isExcluded)
					continue;
			}
			operationsList.add(operation);
		}
		return operationsList;
	}

	public AbstractRestOperation getRestOperation(String name) {
		for (int i = 0; i < this.operations.size(); i++) {
			AbstractRestOperation operation = this.operations.get(i);
			if (operation.getName().equals(name)) {
				return operation;
			}
		}
		return null;
	}

	// Moves the path prefix shared by all operations into the service path
	public void computeAndUpdateServicePath(){
        String PATH_SEPERATOR = "/";

        String desiredPath = "";
        String[] pathComponents = {};
        List<AbstractRestOperation> restOperations = getRestOperations();

		// Segments come from the first operation; its path must be non-null. "/api/v1/users"
		// splits into "", "api", "v1", "users", and the loop below starts at 1 to skip the empty
		// piece before the leading slash.
		if(restOperations.size() > 0){
			AbstractRestOperation restOperation = restOperations.get(0);
			String path = restOperation.getPath();
			pathComponents = path.split(PATH_SEPERATOR);
		}

		// Ops "/api/v1/users" and "/api/v1/orders": "api" matches, then "v1", then "users"
		// differs, so the prefix is "/api/v1".
		for(int pathIndex=1;pathIndex<pathComponents.length;pathIndex++){
			// Starts false, so with a single operation the inner loop never runs and the shared
			// prefix stays empty.
			Boolean isValid = false;
			for (int i = 1; i < restOperations.size(); i++) {
				AbstractRestOperation restOperation = restOperations.get(i);
				String path = restOperation.getPath();
				// Any other operation with an empty path stops the scan, giving no further prefix.
				if(! StringUtils.isNotEmpty(path)) {
					isValid = false;
					break;
				}
				String[] temp = path.split(PATH_SEPERATOR);
				// An operation with fewer segments than this index cannot share it.
				if(temp.length <= pathIndex){
					isValid = false;
					break;
				}
				if(! temp[pathIndex].equals(pathComponents[pathIndex])) {
					isValid = false;
					break;
				}
				isValid = true;
			}
			if(!isValid) {
				break;
			} else {
				desiredPath = desiredPath + PATH_SEPERATOR + pathComponents[pathIndex];
			}
		}

		// Runs even when the prefix is empty, so the service path is reset to "" when there are
		// zero or one operations or no shared segment.
		setPath(desiredPath);
		for (int i = 0; i < restOperations.size(); i++) {
			AbstractRestOperation restOperation = restOperations.get(i);
			String path = restOperation.getPath();
			if (StringUtils.isNotEmpty(path)) {
				// Strips by plain string prefix; an operation whose path equals the prefix ends
				// with "", and empty paths are left untouched.
				if (path.startsWith(desiredPath)) {
					path = path.substring(desiredPath.length());
				}
				restOperation.setPath(path);
			}
		}
	}

	// interface: Cloneable ------------------------------------------------
	@Override
	public Object clone() {
		try {
			AbstractRestService clone = (AbstractRestService) super.clone();
			// Without a new list the clone would share and mutate the original's operations.
			clone.operations = new ArrayList<>();
			for (int i = 0; i < this.operations.size(); i++) {
				AbstractRestOperation restOperation = this.operations.get(i);
				AbstractRestOperation operationClone = (AbstractRestOperation) restOperation.clone();
				clone.operations.add(operationClone);
				// Re-points the copied operation so its excluded, deprecated and full-path checks
				// read the cloned service.
				operationClone.setRestService(clone);
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			if (logger.isErrorEnabled())
				logger.error(e);
			throw new InternalError(e.getMessage());
		}
	}

	public PathComponent[] getPathComponents() {
		return this.pathComponents;
	}

	// METHOD OVERRIDES -----------------------------------------------------------------
	public String toString() {
		return this.name;
	}

	public boolean isExcluded() {
		return isExcluded;
	}

	public void setExcluded(boolean isExcluded) {
		this.isExcluded = isExcluded;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	public AbstractRestServiceDefs getServiceDefs() {
		return serviceDefs;
	}

	public void setServiceDefs(AbstractRestServiceDefs serviceDefs) {
		this.serviceDefs = serviceDefs;
	}
}
