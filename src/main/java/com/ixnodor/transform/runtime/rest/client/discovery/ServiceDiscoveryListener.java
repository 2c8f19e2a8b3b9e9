/*
 * Points each outgoing REST client request at the application location returned by a discovery
 * bootstrap, and hands fail-over decisions to that same bootstrap. The constructor loads the
 * bootstrap implementation reflectively and stores it in a field that both callbacks use. Before
 * each request, onRequest describes the target operation as a linked graph of info objects, passes
 * it to the bootstrap's discover, and copies the returned scheme, host, port and base path onto
 * the request. Responses are ignored.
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

public class ServiceDiscoveryListener implements RestClientListener,RestFailOverListener {
	
	static Log log = LogFactory.getRuntimeLog("RESTClient");
	
	/**
	 * Set only by the constructor, which throws rather than return with it unset, and read by
	 * onRequest and onFailOver.
	 */
	IDiscoveryBootStrap discoveryBootStrap;
	
	/**
	 * Loads and initialises the implementation class through this class's own loader, then invokes
	 * its static no-argument getInstance. A missing class or method, an access failure or a failed
	 * cast is wrapped in RestClientException, so construction fails.
	 */
	public ServiceDiscoveryListener() throws RestClientException {
		try {
			Class<?> discoveryBootStrapClass = Class.forName(
					"com.ixnodor.transform.runtime.servicesmanager.discovery.DiscoveryBootStrapImpl", true,
					getClass().getClassLoader());
			
			discoveryBootStrap = (IDiscoveryBootStrap) discoveryBootStrapClass.getMethod("getInstance")
					.invoke((Object) null);
			
		} catch (IllegalAccessException e) {
			throw new RestClientException(e);
		} catch (ClassNotFoundException e) {
			throw new RestClientException(e);
		} catch (Exception e) {
			throw new RestClientException(e);
		}

	}
	
	@Override
	public void onRequest(
			RestClientRequestInfo requestInfo)
			throws RestClientException {
		// Every failure from building the description, discovery or host update is wrapped in a
		// new RestClientException. This includes a RestClientException thrown by updateHostInfo,
		// which ends up wrapped a second time.
		try {
			IOperationInfo operationInfo = getOperationInfo(
					requestInfo.getOperation(), requestInfo.getContext());
			IAppInfo appInfo = discoveryBootStrap.discover(operationInfo,
					requestInfo.getContext());
			updateHostInfo(requestInfo.getRequest(),requestInfo.getOperation(), appInfo,
					requestInfo.getContext());
		} catch (TransformException e) {
			throw new RestClientException(e);
		}catch (Exception e) {
			throw new RestClientException(e);
		}
	}
	
	
	

	@Override
	public void onResponse(RestClientResponseInfo responseInfo)
			throws RestClientException {

	}

	@Override
	public boolean onFailOver(RestFailOverInfo failOverInfo)
			throws TransformException {
		log.debug("On Fail Over...");
		TransformContext context = failOverInfo.getContext();
		// The bootstrap's boolean is returned unchanged. The listener adds no decision of its own.
		return discoveryBootStrap.failOver(context);
	}

	/**
	 * Builds a fresh object graph on each call, using only names taken from the operation and its
	 * service definitions. Operation and service point at each other, the service holds a
	 * one-element list containing the operation, and the service definitions hold the application
	 * info, that same service and the services manager info.
	 */
	private IOperationInfo getOperationInfo(RestClientOperation operation, TransformContext cxt) {
		OperationInfoImpl operationInfo = new OperationInfoImpl();
		ServiceInfoImpl serviceInfo = new ServiceInfoImpl();
		ServiceDefsInfoImpl serviceDefsInfo = new ServiceDefsInfoImpl();
		AppInfoImpl appInfo = new AppInfoImpl();
		ServiceManagerInfoImpl serviceManagerInfo = new ServiceManagerInfoImpl();

		AbstractRestApplication restApplication = operation.getRestService()
				.getServiceDefs().getRestApplication();
		appInfo.setName(restApplication.getName());
		appInfo.setVersion(restApplication.getVersion());
		appInfo.setBasePath(restApplication.getBasePath());
		
		ArrayList<IServiceInfo> serviceInfoList = new ArrayList<IServiceInfo >();
		serviceInfoList.add(serviceInfo);
		
		serviceManagerInfo.setNodeName(operation.getRestService()
				.getServiceDefs().getServiceRegistryInfo()
				.getServicesManagerNodeName());
		// A context value under "servicesmanager.registryname" overrides the registry name from
		// the service definitions, which serves as the default. The result is converted with
		// toString.
		serviceManagerInfo.setRegistryName(cxt.getProperty("servicesmanager.registryname"
				,operation.getRestService()
				.getServiceDefs().getServiceRegistryInfo().getServiceRegistryName()).toString());
		
		serviceDefsInfo.setAppInfo(appInfo);
		serviceDefsInfo.setServiceInfos(serviceInfoList);
		serviceDefsInfo.setServiceManagerInfo(serviceManagerInfo);
		
		List<IOperationInfo> operationInfoList = new ArrayList<>();
		operationInfoList.add(operationInfo);
		
		serviceInfo.setOperationInfos(operationInfoList);
		serviceInfo.setName(operation.getRestService().getName());
		serviceInfo.setServiceDefsInfo(serviceDefsInfo);
		
		operationInfo.setName(operation.getName());
		operationInfo.setServiceInfo(serviceInfo);

		return operationInfo;
	}
	
	private void updateHostInfo(RestRequest request,RestClientOperation operation, IAppInfo appInfo,
			TransformContext cxt) throws RestClientException {

		// The request is changed only after all three values are non-empty, the port has been
		// parsed and the path has been built. Any failure therefore leaves the request untouched.
		// For example, port "8080" becomes 8080, while "abc" raises NumberFormatException, which
		// is wrapped.
		if (appInfo != null) {
			String scheme = appInfo.getScheme();
			String host = appInfo.getHost();
			String portStr = appInfo.getPort();

			if (StringUtils.isNotEmpty(scheme) && StringUtils.isNotEmpty(host)
					&& StringUtils.isNotEmpty(portStr)) {
				try {
					int port = Integer.parseInt(portStr);
					String path = findUpdateBasePath(operation,appInfo,cxt);
					
					request.setScheme(scheme);
					request.setHost(host);
					request.setPort(port);
					request.setPath(path);
				} catch (Exception e) {
					throw new RestClientException(e);
				}
			} else {
				throw new RestClientException(
						"Invalid host info - scheme, host or port.");
			}
		} else {
			throw new RestClientException(
					"AppInfo from services discovery manager cannot be null.");
		}
	}
	

	
	private String findUpdateBasePath(RestClientOperation operation,IAppInfo appInfo,TransformContext cxt){
		String basePath_fromRegistry = appInfo.getBasePath();
		// Plain concatenation with no separator added. A base path "/app" and a full path
		// "/orders" give "/app/orders".
		return basePath_fromRegistry+operation.getFullPath();
	}

}
