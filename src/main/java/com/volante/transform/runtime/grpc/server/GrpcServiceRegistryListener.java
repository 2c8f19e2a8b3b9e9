/*
 * Builds one registry entry for each service-definition set that names a registry and hands them
 * all to a registry bootstrap in one call. The bootstrap class is loaded reflectively when this
 * object is made, so a missing class fails in the constructor. After that, onStart can be called
 * with the definitions and the gRPC port.
 */
package com.volante.transform.runtime.grpc.server;

import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.common.IRegistryBootStrap;
import com.ixnodor.transform.runtime.common.IServiceDefsInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceRegistryInfo;
import com.ixnodor.transform.runtime.rest.server.handler.ApplicationProperties;
import com.ixnodor.transform.runtime.rest.server.registry.AppInfoImpl;
import com.ixnodor.transform.runtime.rest.server.registry.ServiceDefsInfoImpl;
import com.ixnodor.transform.runtime.rest.server.registry.ServiceManagerInfoImpl;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.net.InetUtils;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;

/**
 * Registers the gRPC server's service definitions with the service registry they name, as the REST
 * side's ServiceRegistryListener does for the servlet: the registry implementation is loaded by
 * name, and each definition with a registry name is registered under its application's name at
 * this machine and the gRPC port. The gRPC server has no servlet, so no servlet settings apply.
 */
public class GrpcServiceRegistryListener {

	private final IRegistryBootStrap registryBootStrap;

	/**
	 * Fails when no registry implementation is on the class path.
	 */
	public GrpcServiceRegistryListener() throws ReflectiveOperationException {
		// Loaded and initialised through this class's own class loader, so the class must be
		// visible there; a public no-argument constructor is required.
		Class<?> bootStrapClass = Class.forName("com.ixnodor.transform.runtime.servicesmanager.registry.RegistryBootStrapImpl",
				true, getClass().getClassLoader());
		registryBootStrap = (IRegistryBootStrap) bootStrapClass.getDeclaredConstructor().newInstance();
	}

	/**
	 * servletConfig is not read. Sets with an empty registry name are skipped, and the bootstrap
	 * is called even when none remain, with an empty list.
	 */
	public void onStart(List<RestServerServiceDefs> serviceDefs, ServletConfig servletConfig, int port) throws TransformException {
		List<IServiceDefsInfo> serviceDefsInfoList = new ArrayList<IServiceDefsInfo>();
		for (RestServerServiceDefs defs : serviceDefs) {
			RestServerServiceRegistryInfo registryInfo = (RestServerServiceRegistryInfo) defs.getServiceRegistryInfo();
			if (StringUtils.isNotEmpty(registryInfo.getServiceRegistryName())) {
				ApplicationProperties appProps = new ApplicationProperties();
				// Every entry gives scheme http, this host's address and the given port, so the
				// registry points to the port the gRPC server listens on.
				appProps.setScheme("http");
				appProps.setHost(localHost());
				appProps.setPort(port);
				ServiceDefsInfoImpl serviceDefsInfo = new ServiceDefsInfoImpl(defs, new AppInfoImpl(appProps, defs.getRestApplication().getName()));
				serviceDefsInfo.setServiceManagerInfo(new ServiceManagerInfoImpl(registryInfo));
				serviceDefsInfoList.add(serviceDefsInfo);
			}
		}
		registryBootStrap.register(serviceDefsInfoList, new TransformContextImpl());
	}

	/**
	 * Falls back to "localhost" when the address lookup throws SocketException.
	 */
	private static String localHost() {
		try {
			return InetUtils.findIPAddress();
		} catch (SocketException e) {
			return "localhost";
		}
	}
}
