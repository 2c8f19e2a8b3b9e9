/*
 * Supplies the Axis SOAP engine for this servlet, built from a VolanteConfigProvider that loads
 * the Volante server WSDD, and shares it with other servlets through ServletContext attributes.
 * The instance getEngine caches the engine in the superclass field after the first call. The
 * static getEngine takes a lock on the ServletContext, looks for an engine already registered
 * under a servlet-specific key or the shared "AxisEngine" key, and otherwise creates one and
 * registers it. storeEngine and retrieveEngine own the attribute keys, and getEngineEnvironment
 * gathers the settings that Axis reads from the servlet.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis.servlet;

import com.ixnodor.transform.runtime.external.handler.soap.axis.extensions.VolanteConfigProvider;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.configuration.EngineConfigurationFactoryFinder;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.http.AxisServlet;

/**
 * Axis servlet whose engine is configured through a {@link VolanteConfigProvider}.
 */
public class VolanteAxisServlet extends AxisServlet {

	protected static Log log = LogFactory.getLog(VolanteAxisServlet.class);
	/**
	 * Name of the WSDD configuration handed to VolanteConfigProvider each time a new engine is
	 * created.
	 */
	public static final String DEFAULT_VOLANTE_AXIS_SERVER_CONFIG ="volante-axis-server-config.wsdd";
    public VolanteAxisServlet() {
		super();
		
	}

    /**
     * Get the AxisServer for this servlet.
     * @return AxisServer proper axis server for our servlet
     * @throws AxisFault when server fails
     */
    public AxisServer getEngine() throws AxisFault {
        System.out.println("Get engine called");
        // axisServer is inherited from AxisServlet. The first call resolves it through the shared
        // context lookup, and later calls return the cached instance without taking the context
        // lock.
        if (axisServer == null) {
            axisServer = getEngine(this);
            System.out.println("++++ VolanteAxisServlet Obtained azis server " + axisServer);
        }
        return axisServer;
    }


	public static AxisServer getEngine(HttpServlet servlet) throws AxisFault {
	    log.info("Enter: getEngine()");
        AxisServer server = null;

        ServletContext context = servlet.getServletContext();

		// The lookup and the store run under one lock on the ServletContext, so servlets in the
		// same web application that ask at the same time create at most one engine between them.
		synchronized (context) {
            server = retrieveEngine(servlet);

            if (server == null) {

                getEngineEnvironment(servlet);

				log.info("Creating new engine " + servlet.getServletName());

                // The engine is always named "AxisServlet" and stored under that name, so it lands
                // at "AxisServletAxisEngine" and, if that slot is free, at the shared
                // "AxisEngine".
                VolanteConfigProvider serverProviderImpl = new VolanteConfigProvider(DEFAULT_VOLANTE_AXIS_SERVER_CONFIG);
                server = new AxisServer(serverProviderImpl);
                server.setName("AxisServlet");
				storeEngine(servlet, "AxisServlet", server);
			}
		}
		return server;
    }

	/**
	 * Builds the engine from the environment map through AxisServer.getServer and names it after
	 * the servlet, but still stores it under the fixed "AxisServlet" key.
	 */
	public static AxisServer getEngineOld(HttpServlet servlet)
		throws AxisFault {
		log.info("Enter: getEngine()");

		AxisServer server = null;

		ServletContext context = servlet.getServletContext();

		synchronized (context) {
			server = retrieveEngine(servlet);

			if (server == null) {

				Map environment = getEngineEnvironment(servlet);

                log.info("Creating new engine " + servlet.getServletName());
                server = AxisServer.getServer(environment);

				server.setName(servlet.getServletName());

				storeEngine(servlet, "AxisServlet", server);
			}
		}

		return server;
	}

	/**
	 * A null server unregisters: it removes "<name>AxisEngine" and clears the shared slot only if
	 * the engine there has this name. Otherwise the first engine stored keeps the shared slot,
	 * while the named slot is always overwritten.
	 */
	private static void storeEngine(
		HttpServlet servlet,
		String axisServletName,
		AxisServer server) {
		ServletContext context = servlet.getServletContext();

		if (server == null) {
			context.removeAttribute(axisServletName + "AxisEngine");

			AxisServer tmpServer = (AxisServer) context.getAttribute("AxisEngine");

			if ((tmpServer != null)
					&& axisServletName.equals(tmpServer.getName())) {
				context.removeAttribute("AxisEngine");
			}
		} else {
			if (context.getAttribute("AxisEngine") == null) {
				context.setAttribute("AxisEngine", server);
			}

			context.setAttribute(axisServletName + "AxisEngine", server);
		}
	}

	/**
	 * Tries "<servletName>AxisEngine" first, then the shared "AxisEngine". A value that is not an
	 * AxisServer counts as absent, so the caller builds a new engine.
	 */
	private static AxisServer retrieveEngine(HttpServlet servlet) {
		Object ret = servlet.getServletContext().getAttribute(
				servlet.getServletName() + "AxisEngine");

		if (ret == null) {
			ret = servlet.getServletContext().getAttribute("AxisEngine");
		}

		if (ret instanceof AxisServer) {
			AxisServer tempServer = (AxisServer) ret;

			log.info("Returning exisiting engine " + tempServer.getName());

			return tempServer;
		} else {
			return null;
		}
	}

	/**
	 * Collects the optional attachments directory init parameter, the ServletContext, a
	 * WEB-INF/attachments path and any server EngineConfiguration into a map keyed the way Axis
	 * expects.
	 */
	protected static Map getEngineEnvironment(HttpServlet servlet) {
		Map environment = new HashMap();

		// Find the attachments dir location
		String attdir = servlet.getInitParameter("axis.attachments.Directory");
		if (attdir != null) {
		    environment.put("axis.attachments.Directory", attdir);
		    }
		// Store the servlet context
		ServletContext servletCtx = servlet.getServletContext();

		environment.put("servletContext", servletCtx);

		// Attachments directory under WEB-INF
		String path = servletCtx.getRealPath("/WEB-INF");
		// getRealPath returns null when the application has no directory on disk, and then no
		// attachments path is added.
		if (path != null) {
			environment.put("servlet.realpath",
					path + File.separator + "attachments");
		}

		// Give the servlet the chance to influence this too
		EngineConfiguration config = EngineConfigurationFactoryFinder.newFactory(servlet).getServerEngineConfig();
		if (config != null) {
		    environment.put("engineConfig", config);
		}

		return environment;
	}

}
