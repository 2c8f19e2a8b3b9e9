/*
 * Starts a process that enables logging, exports one TransformRMIClientCoverageImpl, creates an
 * RMI registry on port 10001 inside this JVM and binds the object there under the name given as
 * the first argument.
 */
package com.ixnodor.transform.runtime.external.client.coverage;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.test.TestEngineImplExt;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

public class TransformRMIClientCoverageImplServer {
	
	
	public static void main(String[] args) {
		TransformRMIClientCoverageImplServer server = new TransformRMIClientCoverageImplServer();
		server.run(args);
	}
	
	private void run(String[] args) {
		
		try {
			TestEngineImplExt.enableLog4jLogging();
			TransformRMIRemoteClient obj = new TransformRMIClientCoverageImpl();
			LocateRegistry.createRegistry(10001);
			// With no arguments, args[0] throws; the catch below only logs it, so the object stays
			// exported but unbound. Calling rebind replaces any earlier binding of that name.
			Naming.rebind("rmi://localhost:10001/" + args[0], obj);
		} catch (Exception e) {
			LogFactory.getRuntimeLog().error(e, e);
		}
	}

}
