/*
 * Starts an embedded Jetty server on one port. It serves a web application from a war file under
 * /dynamicforms and a helper servlet under /dynamicformshelper. When REST service descriptors are
 * on the classpath, it also serves a REST servlet under /rest. The server runs until a byte
 * arrives on standard input and then stops. Both main and the interface method end up in the same
 * static deploy(int).
 */
package com.ixnodor.transform.runtime.external.client.execute.dynamicforms;

import com.ixnodor.transform.runtime.dynamicforms.DynamicFormsHelperServlet;
import com.ixnodor.transform.runtime.external.client.execute.ServiceDeployer;
import com.ixnodor.transform.runtime.rest.server.VolanteRestServlet;

import java.net.URL;
import java.util.Enumeration;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class DynamicFormsDeployer implements ServiceDeployer {

	public static void main(String[] args) throws Exception {
		deploy(8196);

	}

	private static void deploy(int port) throws Exception {
		Server server = new Server();
		ServerConnector socketConnector = new ServerConnector(server);
		socketConnector.setPort(port);
		server.setConnectors(new Connector[] { socketConnector });

		System.out.println("Use http://localhost:" + port + "/dynamicforms");

		WebAppContext webapp = new WebAppContext();
		// The war path is the value of the system property dynamicforms.war.location followed by
		// /dynamicforms.war; if the property is unset, string concatenation produces
		// null/dynamicforms.war.
		String webFormJSWarName = System.getProperty("dynamicforms.war.location")+"/dynamicforms.war";
		webapp.setWar(webFormJSWarName);
		webapp.setContextPath("/dynamicforms");

		ServletContextHandler webformRestContext = new ServletContextHandler();
		webformRestContext.setContextPath("/");

		ServletHolder webformServletHolder = webformRestContext.addServlet(DynamicFormsHelperServlet.class,
				"/dynamicformshelper/*");
		webformServletHolder.setInitOrder(1);

		Enumeration restServiceResources = DynamicFormsDeployer.class.getClassLoader().getResources("META-INF/volante-rest-services.xml");
		Enumeration remoteServiceResources = DynamicFormsDeployer.class.getClassLoader().getResources("META-INF/volante-remote-services.xml");

		// The REST servlet is mapped only when the class loader finds at least one of the two
		// descriptor files.
		if (restServiceResources.hasMoreElements() || remoteServiceResources.hasMoreElements()) {		
			System.out.println("Use http://localhost:" + port + "/rest/<servicePath>");
			ServletHolder restServletHolder = webformRestContext.addServlet(VolanteRestServlet.class, "/rest/*");
			restServletHolder.setInitOrder(1);
		} else {
			System.out.println("No REST Services Found");			
		}
		
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.setHandlers(new Handler[] { webformRestContext, new DefaultHandler(), webapp });
		server.setHandler(contexts);

		try {
			server.start();
			System.out.println("Press any key to stop the server...");
			// Blocks until one byte is read from standard input or the stream ends, and then the
			// server is stopped.
			System.in.read();
			server.stop();
		} catch (Exception ex) {
			System.out.println("error");
			throw ex;
		}

		System.out.println("Server stopped");
	}

	@Override
	public void deploy(String address) throws Exception {
		String addr = address;
		if (addr == null) {
			addr = "http://localhost:8196";
		}
		URL url = new URL(addr);
		// getPort gives -1 when the URL names no port, and that value is passed on unchanged; a
		// null address falls back to port 8196.
		int port = url.getPort();
		deploy(port);		
	}
}
