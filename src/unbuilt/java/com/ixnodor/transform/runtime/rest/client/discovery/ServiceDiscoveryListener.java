/*
 * Hooks REST client requests into a services-manager discovery component, so the target scheme,
 * host, port and path come from discovery. Before each request, onRequest builds a chain that
 * describes one operation in one service, asks the discovery bootstrap for an application
 * location, and rewrites the request with it. onFailOver passes the context to the same bootstrap
 * and returns its boolean answer. The constructor loads the bootstrap reflectively, every call on
 * this listener shares it, and responses are ignored.
 */
package com.ixnodor.transform.runtime.rest.client.discovery;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.common.IAppInfo;
import com.ixnodor.transform.runtime.common.IDiscoveryBootStrap;
import com.ixnodor.transform.runtime.common.IOperationInfo;
import com.ixnodor.transform.runtime.common.IServiceInfo;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.AbstractRestApplication;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.client.RestClientException;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestRequest;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientListener;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientRequestInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientResponseInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestFailOverInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestFailOverListener;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Service Discover Registry Listener.
 */
public class ServiceDiscoveryListener implements RestClientListener, RestFailOverListener {
	 static Log log = LogFactory.getRuntimeLog("RESTClient");
	IDiscoveryBootStrap discoveryBootStrap;
	public ServiceDiscoveryListener() throws RestClientException {
		try {
			// Loads the implementation by name through this class's loader, initialising it, so
			// the only compile-time dependency is the IDiscoveryBootStrap interface; getInstance
			// is static and is invoked with a null receiver.
			Class<?> aClass = Class.forName("com.ixnodor.transform.runtime.servicesmanager.discovery.DiscoveryBootStrapImpl", 
					true, getClass().getClassLoader());
			
			// Any failure, whether a missing class or method, denied access, an exception thrown
			// inside getInstance or a result that is not an IDiscoveryBootStrap, becomes a
			// RestClientException, so construction fails and never leaves discoveryBootStrap null.
			discoveryBootStrap = (IDiscoveryBootStrap) aClass.getMethod("getInstance")
					.invoke(null);
			
		} catch (IllegalAccessException e) {
			throw new RestClientException(e);
		
		} catch (ClassNotFoundException e) {
			throw new RestClientException(e);
		
		} catch (Exception e) {
			throw new RestClientException(e);
			
		}
	}

	@Override
	public void onRequest(RestClientRequestInfo requestInfo) throws RestClientException {
		try {
			// The description must be built before discovery runs; updateHostInfo then throws if
			// discovery returned null or an incomplete location.
			IOperationInfo operationInfo = getOperationInfo(requestInfo.getOperation(), requestInfo.getContext());
			
			IAppInfo appInfo = discoveryBootStrap.discover(operationInfo, requestInfo.getContext());
			
			updateHostInfo(requestInfo.getRequest(), requestInfo.getOperation(), appInfo, requestInfo.getContext());
			
		} catch (TransformException e) {
			// Every failure, including the RestClientException from updateHostInfo, is wrapped, so
			// callers only see RestClientException.
			throw new RestClientException(e);
			
		} catch (Exception e) {
			throw new RestClientException(e);
		}
	}
	
	@Override
	public boolean onFailOver(RestFailOverInfo failOverInfo) throws TransformException {
		log.debug("On Fail Over...");
		
		TransformContext context = failOverInfo.getContext();
		return discoveryBootStrap.failOver(context);
	}
	@Override
	public void onResponse(RestClientResponseInfo responseInfo) throws RestClientException {
		// Do nothing
	}

	/**
	 * Builds a fresh graph on every call: the operation points to its service, the service to its
	 * definitions, and the definitions hold the application and services-manager info. The context
	 * properties servicesmanager.servicename and servicesmanager.registryname override the
	 * service's own name and registry name; otherwise the defaults passed to getProperty are used.
	 */
	private IOperationInfo getOperationInfo(
			RestClientOperation operation, TransformContext cxt) {
		OperationInfoImpl operationInfo = new OperationInfoImpl();
		ServiceInfoImpl serviceInfo = new ServiceInfoImpl();
		ServiceDefsInfoImpl serviceDefsInfo = new ServiceDefsInfoImpl();
		AppInfoImpl appInfo = new AppInfoImpl();
		ServiceManagerInfoImpl serviceManagerInfo = new ServiceManagerInfoImpl();
		
		AbstractRestService restService = operation.getRestService();
		AbstractRestApplication restApplication = restService.getServiceDefs().getRestApplication();
		appInfo.setName(restApplication.getName());
		appInfo.setVersion(restApplication.getVersion());
		appInfo.setBasePath(restApplication.getBasePath());
		
		List<IServiceInfo> serviceInfoList = new ArrayList<IServiceInfo>();
		serviceInfoList.add(serviceInfo);
		serviceManagerInfo.setNodeName(restService.getServiceDefs().getServiceRegistryInfo().getServicesManagerNodeName());
		// toString is called on whatever getProperty returns, so this step needs a non-null
		// result.
		serviceManagerInfo.setRegistryName(cxt.getProperty(ServiceDiscoveryPropertyConstant.SERVICESMANAGER_SERVICEREGISTRY
			, restService.getServiceDefs().getServiceRegistryInfo().getServiceRegistryName()).toString());
		
		serviceDefsInfo.setAppInfo(appInfo);
		serviceDefsInfo.setServiceInfos(serviceInfoList);
		serviceDefsInfo.setServiceManagerInfo(serviceManagerInfo);
		
		List <IOperationInfo> operationInfoList = new ArrayList<IOperationInfo>();
		operationInfoList.add(operationInfo);
		serviceInfo.setOperationInfos(operationInfoList);
		serviceInfo.setName(cxt.getProperty(ServiceDiscoveryPropertyConstant.SERVICESMANAGER_SERVICENAME , restService.getName()).toString());
		serviceInfo.setServiceDefsInfo(serviceDefsInfo);
		
		operationInfo.setName(operation.getName());
		operationInfo.setServiceInfo(serviceInfo);
		
		return operationInfo;
	}
	
	/**
	 * All three of scheme, host and port must be non-empty, and the port must parse as an int, for
	 * example "8080" gives 8080 and "80a" fails. Parsing and path building run before any setter,
	 * so a failure throws RestClientException and leaves the request unchanged.
	 */
	private void updateHostInfo(RestRequest request, RestClientOperation operation, IAppInfo info, TransformContext cxt) throws RestClientException {
		
		if(info != null){
			String scheme = info.getScheme();
			String host = info.getHost();
			String portStr = info.getPort();
			int port = -1;
			
			if(StringUtils.isNotEmpty(scheme) && StringUtils.isNotEmpty(host) && StringUtils.isNotEmpty(portStr)){
				try {
					port = Integer.parseInt(portStr);
					
					String path = findUpdateBasePath(operation, info, cxt);
					
					request.setScheme(scheme);
					request.setHost(host);
					request.setPort(port);
					request.setPath(path);
				} catch (Exception e) {
					throw new RestClientException(e);
				}
			} else {
				throw new RestClientException("Invalid host info - scheme, host or port.");
			}
		} else {
			throw new RestClientException("AppInfo from services discovery manager cannot be null.");
		}
		
	}
	/**
	 * Plain concatenation of the registry base path and the path; the restclient.path context
	 * property replaces the operation's full path when it is present. Example: base "/api" and
	 * path "/orders/1" give "/api/orders/1", and no slash is added or removed.
	 */
	private String findUpdateBasePath(RestClientOperation operation, IAppInfo info, TransformContext cxt) {
		
		String basePath_fromRegistry = info.getBasePath();
		String operationPath = (String)  operation.getFullPath() ;
		
		String userProvidedPath = (String) cxt.getProperty("restclient.path", operationPath);
		
		operationPath = basePath_fromRegistry + userProvidedPath ;
		
		return operationPath ;
	}

}
