/*
 * Models one REST operation: an HTTP method and a path relative to the owning service, plus
 * ordered lists of request and response parameters. The excluded and deprecated checks, and
 * getFullPath, read the owning service, so a service must be set before any of them is called or
 * they throw a NullPointerException. AbstractRestService builds its operation list from these
 * objects, and its computeAndUpdateServicePath rewrites their paths through setPath. Lookups by
 * parameter name or response code scan the lists in insertion order and return the first match.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRestOperation implements Cloneable2 {

	// CONSTANTS & ENUMERATIONS ---------------------------------------------------------
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String DELETE = "DELETE";
	public static final String PUT = "PUT";
	public static final String OPTIONS = "OPTIONS";
	public static final String HEAD = "HEAD";
	public static final String TRACE = "TRACE";
	/**
	 * getAvailableOperationTypes returns this array itself, so a caller writing into it changes
	 * what isValidMethod accepts.
	 */
	protected static final String[] OPERATIONTYPES = new String[]{GET, POST, DELETE, PUT, OPTIONS, HEAD, TRACE};

	// CLASS PROPERTIES -----------------------------------------------------------------
	static Log logger = LogFactory.getLog(AbstractRestOperation.class);

	// INSTANCE PROPERTIES --------------------------------------------------------------
	protected List<AbstractRestParameter> restParameters = new ArrayList<AbstractRestParameter>();
	protected List<AbstractRestResponseParameter> restResponseParameters = new ArrayList<AbstractRestResponseParameter>();
	String name;
	String path;
	String method;
	String description;
	String summary;
    boolean deprecated;
	/**
	 * Only the operation's own flag; isExcluded() also reports true when the service is excluded,
	 * while AbstractRestService.getRestOperations(boolean) reads this field directly.
	 */
	boolean isExcluded = false;
	private AbstractRestService restService = null;
	/**
	 * Parsed once from the constructor's path; setPath does not recompute it, so after
	 * computeAndUpdateServicePath it still reflects the original path.
	 */
	private final PathComponent[] pathComponents;


	// CONSTRUCTORS ---------------------------------------------------------------------
	public AbstractRestOperation(AbstractRestService restService, String name, String method, String path) {
		this.restService = restService;
		this.name = name;
		this.method = method;
		this.path = path;
		this.pathComponents = PathComponent.prepareComponents(path);
	}

	// STATIC METHODS -------------------------------------------------------------------
	public static String[] getAvailableOperationTypes() {
		return OPERATIONTYPES;
	}

	// INSTANCE ACCESSOR METHODS --------------------------------------------------------
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath(){
		return path;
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

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isDeprecated() {
        // A deprecated service marks every one of its operations deprecated, whatever this
        // operation's own flag says.
        if(getRestService().isDeprecated()){
            return true;
        }
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

	public boolean isExcluded() {
		// Same rule as for deprecation: service exclusion overrides the operation's own flag.
		if(getRestService().isExcluded()){
			return true;
		}
		return isExcluded;
	}

	public void setExcluded(boolean isExcluded) {
		this.isExcluded = isExcluded;
	}

	public PathComponent[] getPathComponents() {
		return this.pathComponents;
	}

	public AbstractRestService getRestService() {
		return this.restService;
	}

	public void setRestService(AbstractRestService restService) {
		this.restService = restService;
	}

	// INSTANCE METHODS -----------------------------------------------------------------
	public void addRestParameter(AbstractRestParameter restParameter) {
		this.restParameters.add(restParameter);
	}

	public AbstractRestParameter getRestParameter(String name) {
		// Linear scan returning the first parameter whose name equals the argument; each stored
		// parameter needs a non-null name or this throws.
		for (int i = 0; i < this.restParameters.size(); i++) {
			AbstractRestParameter restParameter = this.restParameters.get(i);
			if (restParameter.getName().equals(name)) {
				return restParameter;
			}
		}
		return null;
	}


	public List<AbstractRestParameter> getRestParameters() {
		return this.restParameters;
	}

	public void addRestResponseParameter(AbstractRestResponseParameter responseParameter) {
		this.restResponseParameters.add(responseParameter);
	}

	public void addRestResponseParameter(List<AbstractRestResponseParameter> responseParams) {
		this.restResponseParameters.addAll(responseParams);
	}

	public AbstractRestResponseParameter getRestResponseParameter(String name) {
		for (int i = 0; i < this.restResponseParameters.size(); i++) {
			AbstractRestResponseParameter restResponseParameter = this.restResponseParameters.get(i);
			if (restResponseParameter.getName().equals(name)) {
				return restResponseParameter;
			}
		}
		return null;
	}

	public AbstractRestResponseParameter getRestResponseParameter(int code) {
		// Matches on status code only, so with two responses for 200 the one added first wins;
		// null when no response carries the code.
		for (int i = 0; i < this.restResponseParameters.size(); i++) {
			AbstractRestResponseParameter restResponseParameter = this.restResponseParameters.get(i);
			if (restResponseParameter.getResponseCode() == code) {
				return restResponseParameter;
			}
		}
		return null;
	}


	public List<AbstractRestResponseParameter> getRestResponseParameters() {
		return this.restResponseParameters;
	}

	/**
	 * Joins the parts with no separator, so each must carry its own slashes: service "/orders" and
	 * operation "/{id}" give "/orders/{id}"; an empty or null part is skipped.
	 */
	public String getFullPath(){
		StringBuilder path = new StringBuilder();
		String servicePath = getRestService().getPath();
		if (StringUtils.isNotEmpty(servicePath)) {
			path.append(servicePath);
		}
		String operationPath = getPath();
		if (StringUtils.isNotEmpty(operationPath)) {
			path.append(operationPath);
		}

		return path.toString();
	}

	// interface: Cloneable ------------------------------------------------
	@Override
	public Object clone() {
		try {
			AbstractRestOperation clone = (AbstractRestOperation)super.clone();
			// super.clone copied the list reference; a fresh list keeps additions to the copy out
			// of the original, and each parameter is cloned into it.
			clone.restParameters = new ArrayList<>();
			for (int i = 0; i < this.restParameters.size(); i++) {
				AbstractRestParameter restParameter = this.restParameters.get(i);
				clone.restParameters.add((AbstractRestParameter)restParameter.clone());
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			if (logger.isErrorEnabled())
				logger.error(e);
			throw new InternalError(e.getMessage());
		}
	}

	//Returns 0 for an empty method, 1 for a supported method and -1 for an unsupported one
	public int isValidMethod(String httpMethod) {
		// The comparison is case-sensitive: "GET" gives 1, "get" gives -1.
		if(StringUtils.isNotEmpty(httpMethod)) {
			for(int i=0;i<OPERATIONTYPES.length;i++) {
				if(OPERATIONTYPES[i].equals(httpMethod))
					return 1;
			}
			return -1;
		}
		return 0;
	}

	// METHOD OVERRIDES -----------------------------------------------------------------
	public String toString() {
		return this.name;
	}
}
