/*
 * Starts a gRPC server on the port from the given address or on the default 8980, then registers
 * its services and reports them to the registry listener if one is set.
 */
package com.ixnodor.transform.runtime.external.client.execute.grpc;

import com.ixnodor.transform.runtime.external.client.execute.ServiceDeployer;
import com.volante.transform.runtime.grpc.server.GrpcServerImpl;

import java.net.URL;

public class GrpcDeployer implements ServiceDeployer {
	int port = 8980;

	@Override
	public void deploy(String address) throws Exception {
		if (address != null) {
			URL url = new URL(address);
			// The field keeps this port, so a later call with a null address reuses it.
			port = url.getPort();
		}
		deploy(port);
	}

	private void deploy(int port) throws Exception {
		GrpcServerImpl grpcServer = new GrpcServerImpl(port);
		grpcServer.start();
		grpcServer.registerServices();

		if (grpcServer.getServiceRegistryListener() != null) {
			grpcServer.getServiceRegistryListener().onStart(grpcServer.getAllServiceDefs(), null, port);
		}
	}
}
