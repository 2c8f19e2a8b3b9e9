/*
 * Servlet entry point that builds a RestServer for its context path and passes every GET, PUT,
 * POST, DELETE and HEAD request to it. During init it obtains the lookup context and creates the
 * RestServer. It then reads init parameters that name handler classes or registry mappings, loads
 * those classes reflectively through this class's loader, and installs the instances on the server
 * before starting it. The restServer field is the shared state: init must complete before any
 * request arrives, and destroy shuts down the same instance. Checked startup failures are logged
 * and rethrown as ServletException, so the container does not put the servlet into service.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RuntimeLicenseException;
import com.ixnodor.transform.runtime.rest.server.handler.RestAuthenticationHandler;
import com.ixnodor.transform.runtime.rest.server.handler.RestErrorHandler;
import com.ixnodor.transform.runtime.rest.server.handler.ServletListener;
import com.ixnodor.transform.runtime.rest.server.handler.health.HealthCheckHandler;
import com.ixnodor.transform.runtime.rest.server.validation.HeaderValidationRule;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VolanteRestServlet extends HttpServlet {

	/**
	 * Init-parameter names read from the ServletConfig. An absent parameter leaves the matching
	 * setter uncalled, except health.handler, whose two setters are always called.
	 */
	public static final String ERROR_HANDLER = "error.handler";
	public static final String AUTHENTICATION_HANDLER = "authentication.handler";
	public static final String SERVLET_LISTENER = "servlet.listener";
	public static final String HEALTH_CHECK_LISTENER = "health.handler";
	public static final String SERVICE_REGISTRY_NAME_GLOBAL = "service-registry-name-global";
	public static final String SERVICE_REGISTRY_NAME = "service-registry-name";


	protected static Log log = LogFactory.getLog(VolanteRestServlet.class);

	/**
	 * Created in init and used by every request and by destroy; handler setters must run between
	 * its construction and its init call.
	 */
	private RestServer restServer;

	@Override
	public void init() throws ServletException {
		super.init();
		
		ServletConfig servletConfig = getServletConfig();
		ServletContext servletContext = getServletContext();
		String contextPath = servletContext.getContextPath();
		log.info("Initializing REST Servlet at - " + contextPath);

		try {
			LookupContextFactory.getLookupContext(); // Initializes the Lookup
														// Context
			restServer = new RestServer(contextPath, servletConfig);

			// All handlers and registries are set on restServer before restServer.init() runs, so
			// they are in place when the server starts. A handler class that cannot be loaded or
			// instantiated is only logged, and init continues, except for the authentication
			// handler, whose failure aborts init.
			initializeServletListener(servletConfig);
			initializeServiceRegistry(servletConfig);
			initializeErrorHandler(servletConfig);
			initializeAuthenticationHandler(servletConfig);
			initializeHealthCheckHandler(servletConfig);

			// Header validation rules are set up statically from the same ServletConfig, after the
			// handlers and before the server starts.
			HeaderValidationRule.init(servletConfig);

			restServer.init();
		} catch (RestServerException | NamingException | RuntimeLicenseException e) {
			log.error(e);
			throw new ServletException(e);
		}
	}

	@Override
	public void destroy() {
		try {
			// A failure while stopping the server is only logged, so super.destroy still runs.
			restServer.destroy();
		} catch (RestServerException e) {
			log.error(e);
		}
		super.destroy();
	}

	private void initializeErrorHandler(ServletConfig servletConfig) {
		String errorHandler = servletConfig.getInitParameter(ERROR_HANDLER);
		if (errorHandler != null) {
			try {
				// The named class is loaded and initialized with this servlet's class loader, and
				// newInstance needs an accessible no-argument constructor. On a load or
				// instantiation failure the error is logged and setRestErrorHandler is not called.
				Class<?> aClass = Class.forName(errorHandler, true, VolanteRestServlet.class.getClassLoader());
				RestErrorHandler restErrorHandler = (RestErrorHandler) aClass.newInstance();
				restServer.setRestErrorHandler(restErrorHandler);
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				logErrorHanderInitProblem(e, errorHandler);
			}
		}
	}

	private void initializeAuthenticationHandler(ServletConfig servletConfig) {
		String authHandler = servletConfig.getInitParameter(AUTHENTICATION_HANDLER);
		if (authHandler != null) {
			try {
				Class<?> aClass = Class.forName(authHandler, true, VolanteRestServlet.class.getClassLoader());
				RestAuthenticationHandler restAuthenticationHandler = (RestAuthenticationHandler) aClass.newInstance();
				restServer.setRestAuthenticationHandler(restAuthenticationHandler);
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				// Loaded like the error handler, but after logging, the failure is rethrown with
				// the class name and the original cause attached.
				logAuthHandlerInitProblem(e, authHandler);
				throw new IllegalStateException("Authentication handler could not be initialized: " + authHandler, e);
			}
		}
	}

	private void initializeServletListener(ServletConfig servletConfig) throws RestServerException {
		String servletListenerStr = servletConfig.getInitParameter(SERVLET_LISTENER);
		if (servletListenerStr != null) {
			try {
				Class<?> aClass = Class.forName(servletListenerStr, true, VolanteRestServlet.class.getClassLoader());
				ServletListener servletListener = (ServletListener) aClass.newInstance();
				restServer.setServletListener(servletListener);
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				// Only the exception type and class name are logged; init continues without a
				// listener.
				log.error("Error initializing Servlet handler: " + e.getClass().getSimpleName() + " - " + servletListenerStr);
			}
		}

	}
	
    //init param name: service-registry-name
    //init param value: <serviceName>=<registryName>;<serviceName>=<registryName>
    //service-registry-name-global is for set a global custom service registry name
    private void initializeServiceRegistry(ServletConfig servletConfig) {
    	
    	//global custom service registry name
    	String serviceRegistryGlobalParameter = servletConfig.getInitParameter(SERVICE_REGISTRY_NAME_GLOBAL);
		// An empty or absent global name leaves the global registry unset.
		if (StringUtils.isNotEmpty(serviceRegistryGlobalParameter)) {
			restServer.setGlobalServiceRegistry(serviceRegistryGlobalParameter);
		}
		
		//service level custom service registry name
    	String serviceRegistryParameters = servletConfig.getInitParameter(SERVICE_REGISTRY_NAME);
		if(serviceRegistryParameters !=  null) {
			// Splitting on both ';' and '=' flattens the pairs into one array that is read two
			// tokens at a time. For example, "svcA=reg1;svcB=reg2" gives [svcA, reg1, svcB, reg2],
			// which leads to addServiceRegistry(svcA, reg1) and then addServiceRegistry(svcB,
			// reg2). Tokens are not trimmed.
			String[] serviceRegistryData = serviceRegistryParameters.split(";|=");
			for (int i = 0; i < serviceRegistryData.length;) {
				restServer.addServiceRegistry(serviceRegistryData[i++], serviceRegistryData[i++]);
			}
		}
	}
    

	private void initializeHealthCheckHandler(ServletConfig servletConfig) {
		// The value is a list of ';'-separated entries, each either "name=className" or a bare
		// className. An entry with more than one '=' matches neither branch and is skipped, while
		// "a=" splits to just ["a"] and is treated as a bare name.
		String healthCheckListenerStr = servletConfig.getInitParameter(HEALTH_CHECK_LISTENER);
		Set<HealthCheckHandler> healthCheckHandlers = new HashSet<>();
		Set<String> overrideHealthCheckHandlers = new HashSet<>();
		HealthCheckHandler healthCheckHandler = null;
		// With no parameter the loop does nothing, yet both setters still run, receiving a null
		// default handler and two empty sets.
		String[] handlers = new String[0];
		if (healthCheckListenerStr != null) {
			handlers = healthCheckListenerStr.split(";");
		}
		for (String healthCheckHandlerStr : handlers) {
			String[] split = healthCheckHandlerStr.split("=");
			// For "liveness=com.x.LiveCheck", the trimmed name "liveness" goes into the override
			// set and a new LiveCheck instance goes into the handler set.
			if (split.length == 2) {
				overrideHealthCheckHandlers.add(split[0].trim());
				updateHealthCheckHandler(healthCheckHandlers, split[1].trim());
			}else if(split.length == 1) {
				// Bare class names are not trimmed. The first one that loads becomes the default
				// handler, and a second, separate instance of it is also added to the set; later
				// bare entries only join the set.
				String className = split[0];
				if(healthCheckHandler == null)
					healthCheckHandler = createHealthCheckInstance(className);
				updateHealthCheckHandler(healthCheckHandlers, className);
			}
		}
		restServer.setHealthCheckHandler(healthCheckHandler);
		restServer.setHealthCheckHandlers(healthCheckHandlers, overrideHealthCheckHandlers);
	}

	private void updateHealthCheckHandler(Set<HealthCheckHandler> healthCheckHandlers, String className) {
		HealthCheckHandler healthCheckHandlerInstance = createHealthCheckInstance(className);
		// A null instance (load failure, already logged) is dropped. A rejected add means the set
		// already holds an equal handler, so a warning is logged instead.
		if (healthCheckHandlerInstance != null && !healthCheckHandlers.add(healthCheckHandlerInstance)) {
			log.warn("Duplicate health check handler '" + className + "' found.");
		}
	}

	private HealthCheckHandler createHealthCheckInstance(String className) {
		Object newInstance = null;
		try {
			Class<?> aClass = Class.forName(className, true, VolanteRestServlet.class.getClassLoader());
			// Any reflective failure yields null rather than an exception, so callers must handle
			// a null result.
			newInstance = aClass.newInstance();
		} catch (ReflectiveOperationException e) {
			logHealthCheckHandler(className, e);
		}
		return (HealthCheckHandler) newInstance;
	}

	private void logHealthCheckHandler(String className, ReflectiveOperationException e) {
		log.error("Error initializing health check handler: " + e.getClass().getSimpleName() + " - " + className);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handle(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handle(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handle(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handle(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doHead(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handle(req, resp);
	}

	/**
	 * Every overridden HTTP method funnels into this one call, leaving all routing to
	 * RestServer.handle. OPTIONS and TRACE are not overridden and keep HttpServlet's own handling.
	 */
	private void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		restServer.handle(req, resp);
	}

	private static void logErrorHanderInitProblem(Exception e, String errorHandler) {
		log.error("Error initializing Error handler: " + e.getClass().getSimpleName() + " - " + errorHandler);
	}

	private static void logAuthHandlerInitProblem(Exception e, String authHandler) {
		log.error("Error initializing authentication handler: " + e.getClass().getSimpleName() + " - " + authHandler);
	}

}
