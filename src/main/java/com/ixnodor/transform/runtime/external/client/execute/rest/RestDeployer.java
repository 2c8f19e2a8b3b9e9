package com.ixnodor.transform.runtime.external.client.execute.rest;

import com.ixnodor.transform.runtime.external.client.execute.ServiceDeployer;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.server.VolanteRestServlet;

import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletRegistration;

import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;

public class RestDeployer implements ServiceDeployer {

	public static void main(String[] args) throws Exception {
		deploy(8096);

	}

	private static void deploy(int port) throws Exception {
		final Server server = new Server();

		HttpConfiguration config = new HttpConfiguration();
		HttpConnectionFactory http1 = new HttpConnectionFactory(config);
		HTTP2CServerConnectionFactory http2c = new HTTP2CServerConnectionFactory(config);

		// One connector speaks both HTTP/1.1 and cleartext HTTP/2 on the same port, and both share
		// one HttpConfiguration.
		ServerConnector socketConnector = new ServerConnector(server, http1, http2c);
		
		socketConnector.setPort(port);
		server.setConnectors(new Connector[] { socketConnector });

		System.out.println("Use http://localhost:" + port + "/rest/<servicePath>");

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		ServletHolder servletHolder = context.addServlet(VolanteRestServlet.class, "/rest/*");
		servletHolder.setInitOrder(1);
		ServletRegistration.Dynamic registration = servletHolder.getRegistration();
		// The multipart config lets the servlet read multipart/form-data parts; a null location
		// leaves the storage location unset.
		MultipartConfigElement multipartConfig = new MultipartConfigElement((String) null);
		registration.setMultipartConfig(multipartConfig);

		FilterHolder filterHolder = new FilterHolder(new CrossOriginFilter());
		filterHolder.setInitParameter("allowedOrigins", "*");
		filterHolder.setInitParameter("allowedMethods", "GET,POST,HEAD,PUT,OPTIONS,DELETE");
		filterHolder.setInitParameter("allowCredentials", "false");

		context.addFilter(filterHolder, "/*", EnumSet.of(DispatcherType.REQUEST));

		HandlerCollection handlers = new HandlerCollection();
		handlers.setHandlers(new Handler[] { context, new DefaultHandler() });
		server.setHandler(handlers);

		// set up MBeanServer
		 MBeanContainer mbContainer = new MBeanContainer(ManagementFactory.getPlatformMBeanServer());
		 // The container is added both as an event listener and as a bean so that the server's
		 // components are registered as MBeans.
		 server.addEventListener(mbContainer);
		server.addBean(mbContainer);
		
		server.start();

		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					System.out.println("Un-deploying REST Services.");
					server.stop();
				} catch (Exception e) {
					LogFactory.getRuntimeLog().error(e.getMessage(), e);
				}
			}
		});
		// join blocks until the server has stopped, which here happens when the shutdown hook
		// calls stop.
		server.join();
	}

	@Override
	public void deploy(String address) throws Exception {
		String addr = address;
		if(addr == null){
			addr = "http://localhost:8180";
		}
		URL url = new URL(addr);
		// getPort gives -1 when the URL has no explicit port; a null address uses port 8180, not
		// the 8096 used by main.
		int port = url.getPort();
		deploy(port);
	}
}
