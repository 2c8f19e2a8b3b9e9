package com.ixnodor.transform.runtime.external.client.execute.dynamicgrids;

import com.ixnodor.transform.runtime.dynamicgrids.DynamicGridsServlet;
import com.ixnodor.transform.runtime.external.client.execute.ServiceDeployer;

import java.net.URL;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class DynamicGridsDeployer implements ServiceDeployer {

	@Override
	public void deploy(String address) throws Exception {
		String addr = address;
		if (addr == null) {
			addr = "http://localhost:8200";
		}
		URL url = new URL(addr);
		int port = url.getPort();
		deploy(port);
	}

	private static void deploy(int port) throws Exception {
		Server server = new Server();
		ServerConnector socketConnector = new ServerConnector(server);
		socketConnector.setPort(port);
		server.setConnectors(new Connector[] { socketConnector });

		System.out.println("Use http://localhost:" + port + "/dynamicgrids");

		WebAppContext webapp = new WebAppContext();
		// For example, a property of /opt/w gives the WAR path /opt/w/dynamicgrids.war.
		String dynamicGridWarName = System.getProperty("dynamicgrids.war.location")+"/dynamicgrids.war";
		// If the system property is unset, string concatenation yields the path
		// null/dynamicgrids.war.
		webapp.setWar(dynamicGridWarName);
		webapp.setContextPath("/dynamicgrids");

		ServletContextHandler dynamicGridRestContext = new ServletContextHandler();
		dynamicGridRestContext.setContextPath("/");
		
		ServletHolder dynamicGridServletHolder = dynamicGridRestContext.addServlet(DynamicGridsServlet.class,
				"/dynamicgridshelper/*");
		// Init order 1 loads the servlet at server start instead of on its first request.
		dynamicGridServletHolder.setInitOrder(1);
		
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		// Handlers are matched by context path, so /dynamicgrids requests still reach the webapp
		// although the root context is listed first.
		contexts.setHandlers(new Handler[] { dynamicGridRestContext, new DefaultHandler(), webapp });
		server.setHandler(contexts);
		try {
			server.start();
			System.out.println("Press Enter key to stop the server...");
			// Blocks on standard input; the server is stopped once a byte is read.
			System.in.read();
			server.stop();
		} catch (Exception ex) {
			System.out.println("error");
			throw ex;
		}

		System.out.println("Server stopped");
	}

	public static void main(String[] args) throws Exception {
		deploy(8200);
	}
}
