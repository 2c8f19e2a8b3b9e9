/*
 * Gives each handler its own connector but keeps the Axis engine, its configuration provider and
 * the set of claimed ports in static fields shared by the whole process. The provider and the
 * server are built lazily on first request under the class lock, and init decides, per handler,
 * whether that handler claims its port. Callers deploy a service through addServletService and
 * start the shared engine with doStart.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis;

import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.handler.soap.axis.extensions.VolanteConfigProvider;
import com.ixnodor.transform.runtime.external.handler.soap.axis.servlet.VolanteAxisServlet;

import java.net.URI;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;

/**
 * Joins a SOAP input handler to the Axis engine of this process, which all handlers share: it
 * holds the engine's configuration, where the handler's service is deployed, and says whether the
 * handler opens the HTTP port of its URI (the first handler of an "http" port does; the others
 * and "servlet" handlers are served by that port or by VolanteAxisServlet).
 */
public class AxisConnector {

	private static VolanteConfigProvider serverProvider;
	private static AxisServer axisServer;
	/**
	 * Holds the ports already claimed by some handler; access is guarded by synchronizing on the
	 * set itself.
	 */
	private static final Set openedPorts = new HashSet();

	AxisInputHandler handler;
	boolean doAutoTypes;
	boolean serverOwned;

	public AxisConnector(AxisInputHandler handler) {
		this.handler = handler;
	}

	/**
	 * Reads "doAutoTypes" (false when absent) and the handler's "uri".
	 */
	public void init(Properties props, CommandProcessorContext cxt) {
		// Boolean.valueOf gives true only for "true" in any letter case; null or any other text
		// gives false.
		doAutoTypes = Boolean.valueOf(props.getProperty("doAutoTypes")).booleanValue();
		String uri = props.getProperty("uri");
		if (!serverOwned && uri != null && uri.startsWith("http:")) {
			synchronized (openedPorts) {
				// Set.add returns true only for a new port: of two handlers on port 8080, the
				// first owns the server and the second does not. A URI without a port gives -1,
				// which all such URIs share.
				serverOwned = openedPorts.add(Integer.valueOf(URI.create(uri).getPort()));
			}
		}
	}

	public boolean isDoAutoTypes() {
		return doAutoTypes;
	}

	public static synchronized VolanteConfigProvider getServerProvider() {
		if (serverProvider == null) {
			serverProvider = new VolanteConfigProvider(VolanteAxisServlet.DEFAULT_VOLANTE_AXIS_SERVER_CONFIG);
		}
		return serverProvider;
	}

	public static synchronized AxisServer getAxisServer() {
		if (axisServer == null) {
			// The server is built on the provider, so the first call here also creates the
			// provider.
			axisServer = new AxisServer(getServerProvider());
		}
		return axisServer;
	}

	public void addServletService(SOAPService service) {
		VolanteConfigProvider.addServletService(service);
	}

	public void doStart() {
		getAxisServer().start();
	}
}
