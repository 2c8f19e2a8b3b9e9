/*
 * Runs REST requests against message flows for a servlet. init loads service definitions from
 * every matching XML resource on the class path and from the remote-invocation reader, then
 * settles the error, authentication, listener, registry and health-check handlers, so handle must
 * only be called after it. Each request is routed by the path after context and servlet path: a
 * POST ending in /vrpc runs a remote flow call, fixed suffixes return API documents or the health
 * report, and otherwise the first matching operation binds request values into the flow input,
 * authenticates, runs the flow and serializes its output. Errors go through onError with an HTTP
 * status.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.design.conductor.remote.server.RemoteInvocationDef;
import com.ixnodor.transform.runtime.CachedMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.ValidationException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.runtime.remote.RemoteInvocationException;
import com.ixnodor.transform.runtime.remote.RemoteInvocationWrapper;
import com.ixnodor.transform.runtime.remote.VolanteFlowWrapperExt;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceRegistryInfo;
import com.ixnodor.transform.runtime.rest.HttpStatusCode;
import com.ixnodor.transform.runtime.rest.PathComponent;
import com.ixnodor.transform.runtime.rest.RestException;
import com.ixnodor.transform.runtime.rest.RestServiceDefManager;
import com.ixnodor.transform.runtime.rest.remote.server.RestRemoteInvocationGenerator;
import com.ixnodor.transform.runtime.rest.remote.server.serial.RemoteInvocationRESTReaderXML;
import com.ixnodor.transform.runtime.rest.server.handler.DefaultRestAuthenticationHandler;
import com.ixnodor.transform.runtime.rest.server.handler.DefaultRestErrorHandler;
import com.ixnodor.transform.runtime.rest.server.handler.RestAuthenticationHandler;
import com.ixnodor.transform.runtime.rest.server.handler.RestErrorHandler;
import com.ixnodor.transform.runtime.rest.server.handler.ServletListener;
import com.ixnodor.transform.runtime.rest.server.handler.health.AbstractHealthCheckHandler;
import com.ixnodor.transform.runtime.rest.server.handler.health.HealthCheckBuilder;
import com.ixnodor.transform.runtime.rest.server.handler.health.HealthCheckHandler;
import com.ixnodor.transform.runtime.rest.server.handler.health.HealthCheckManager;
import com.ixnodor.transform.runtime.rest.server.registry.ServiceRegistryListener;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.LookupScope;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml.RAML;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml.RAMLLookupScopeImpl;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.SwaggerLookupScopeImpl;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.json.SwaggerJSON;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger.yaml.SwaggerYAML;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.runtime.rest.server.serial.xml.RestServerXML;
import com.ixnodor.transform.runtime.rest.server.validation.HeaderValidationRule;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.owasp.encoder.Encode;

public class RestServer {
    /**
     * Prefix for context properties holding request query parameters, set by populateContext; for
     * a request with ?id=7 the context gets query.id with the value 7.
     */
    public static final String REQUEST_QUERY = "query.";

    /**
     * Prefix for request header properties in the context, under the header name as the container
     * reports it, such as header.Accept.
     */
    public static final String REQUEST_HEADER = "header.";

    /**
     * Prefix for request cookie properties in the context, one per cookie name.
     */
    public static final String REQUEST_COOKIE = "cookie.";

    /**
     * Context prefix read by handleContext after the flow runs: a property response.header.X-Trace
     * becomes the response header X-Trace.
     */
    public static final String RESPONSE_HEADER = "response.header";

    /**
     * Context prefix for cookies the flow wants sent: response.cookie.sid gives a cookie named
     * sid, and keys below it such as response.cookie.sid.maxAge set its attributes in addCookie.
     */
    public static final String RESPONSE_COOKIE = "response.cookie";

    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

    public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";

    public static final String CONTENT_TYPE_APPLICATION_RAML = "application/raml+yaml";

    public static final String CONTENT_TYPE_TEXT_JSON = "text/json";

    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";
    
    public static final String CONTENT_TYPE_TEXT_YAML = "text/yaml";

    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";

    public static final String CONTENT_DEFAULT_BINARY = "application/octet-stream";
    
    public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded";

    public static final String CONTENT_TYPE_FORM_MULTIPART = "multipart/form-data";
    
    public static final String CONTENT_TYPE_FORM_MIXED = "multipart/mixed";
    
    /**
     * Appended by getContentType so JSON and XML replies declare UTF-8.
     */
    public static final String CHARSET_SUFFIX_UTF8 = ";charset=UTF-8";

    public static final String HEADER_ACCEPT = "Accept";

    /**
     * Context property that Message.parse receives in parseBody and parse to pick the body format:
     * json, xml or plain.
     */
    public static final String MESSAGE_FORMAT = "message.format";

    public static final String MESSAGE_FORMAT_JSON = "json";
    
    public static final String MESSAGE_FORMAT_XML = "xml";
    
    public static final String MESSAGE_FORMAT_YAML = "yaml";

    public static final String MESSAGE_FORMAT_PLAIN = "plain";
    
    /**
     * Query parameter that picks the response format in getResponseFormat; when present it wins
     * over the Accept header.
     */
    public static final String REQUEST_QUERY_PARAM_FORMAT = "format";
    
    /**
     * Property read from a TransformException raised during handling or authentication to choose
     * the HTTP status; its value is a string such as 404.
     */
    public static final String RESPONSE_CODE = "response.code";

    /**
     * Error message a failing authentication handler can attach to its TransformException in place
     * of the default text.
     */
    public static final String RESPONSE_ERROR_MSG = "response.message";

    /**
     * Content types a body-bound parameter may arrive in and an Accept header may ask for;
     * text/plain is listed, but handleContentTypeRequestHeader still refuses it for a data object
     * or section field.
     */
    protected static final String[] BODY_CONTENT_TYPE_ALL = { CONTENT_TYPE_APPLICATION_JSON, CONTENT_TYPE_APPLICATION_XML,
        CONTENT_TYPE_TEXT_XML, CONTENT_TYPE_TEXT_JSON, CONTENT_TYPE_TEXT_PLAIN };

    protected static final String[] BODY_CONTENT_TYPES = { CONTENT_TYPE_APPLICATION_JSON, CONTENT_TYPE_APPLICATION_XML,
        CONTENT_TYPE_TEXT_XML, CONTENT_TYPE_TEXT_JSON };
    
    /**
     * Content types that may carry form-bound parameters; handleForm reads the first as request
     * parameters and the two multipart types as parts.
     */
    protected static final String[] FORM_CONTENT_TYPES = { CONTENT_TYPE_FORM_URLENCODED, CONTENT_TYPE_FORM_MULTIPART,
        CONTENT_TYPE_FORM_MIXED };
    
    /**
     * Suffixes of the remaining path that handleImpl answers with generated documents or the
     * health report before any operation lookup; they are matched with endsWith, so a deeper path
     * such as /orders/health is answered here too.
     */
    private static final String API_PATH_SWAGGER_JSON = "/swagger.json";
    
    private static final String API_PATH_OPENAPI_JSON = "/openapi.json";
    
    private static final String API_PATH_OPENAPI_YAML = "/openapi.yaml";
    
    private static final String API_PATH_RAML = "/api.raml";
    
    private static final String API_HEALTH_CHECK = "/health";
    
    private static final String ACCESS_TAG = "tag";
    
    /**
     * Formats getResponseFormat keeps; every other value becomes json.
     */
    private static final String[] SUPPORTED_FORMAT = { MESSAGE_FORMAT_XML, MESSAGE_FORMAT_JSON };

    protected static Log log = LogFactory.getLog(RestServer.class);

    /**
     * Class path resource read by readServices; every copy found in any jar or directory is loaded
     * as its own set of service definitions.
     */
    private static final String VOLANTE_REST_SERVICE_PATH = "META-INF/volante-rest-services.xml";

    static Log logger = LogFactory.getLog(RestServer.class);

    /**
     * Holds both the REST service definitions from XML and the remote-invocation definitions; it
     * is iterated when picking handlers and searched by findServiceOperation.
     */
    RestServiceDefManager serviceDefManager = new RestServiceDefManager();

    /**
     * Run in list order by applyFilters at the start of every request.
     */
    List<RequestFilter> filters = new ArrayList<RequestFilter>();

    RestErrorHandler restErrorHandler;

    RestAuthenticationHandler restAuthenticationHandler;

    /**
     * Created on first use by processRemoteInvocation or lookupMessage and then reused;
     * getMessageFlow does not use it.
     */
    LookupContext lookupContext;

    /**
     * Maps a service definition name to the registry name that replaces the one in its XML,
     * consulted only when no global registry is set.
     */
    Map<String,String> serviceRegistries = new HashMap<String,String>();
    
    /**
     * When non-empty, replaces the registry name of every loaded service definition that names
     * one.
     */
    String globalServiceRegistry;

    private ServletListener servletListener;
    
    private ServletListener serviceRegistryListener;
    
    private String contextPath;
    
    private ServletConfig servletConfig;
    
    /**
     * Insertion-ordered, so the built-in Application check added by the constructor comes first;
     * handed to the HealthCheckManager in init.
     */
    private Set<HealthCheckHandler> healthCheckHandlers = new LinkedHashSet<HealthCheckHandler>();
    
    /**
     * When set through the setter, prepareHealthCheckHandler loads none of the handler classes
     * named in the service XML.
     */
    private HealthCheckHandler healthCheckHandler;
    
    /**
     * Class names whose handlers addHealthCheckHandler drops without a warning.
     */
    private Set<String> overrideHealthCheckHandlers = new HashSet<String>();
    
    private HealthCheckManager healthCheckManager;
    
    // Remote Invocation Defs
    private List remoteInvocationDefs;

    /**
     * The built-in health check is registered here, while overrideHealthCheckHandlers is still
     * empty, so it cannot be dropped by class name.
     */
    public RestServer(String contextPath, ServletConfig servletConfig) {
        this.contextPath = contextPath;
        this.servletConfig = servletConfig;
        initApplicationHealthCheckHandler();
    }
    
    /**
     * Returns the response parameter declared for the given response code,
     * or the operation's default response parameter if none is declared.
     */
    public static RestServerResponseParameter getResponseParameter(int responseCode, RestServerOperation operation) {
        RestServerResponseParameter responseParameter = (RestServerResponseParameter) operation.getRestResponseParameter(responseCode);
        if (responseParameter == null) {
            responseParameter = (RestServerResponseParameter) operation.getRestResponseParameter(HttpStatusCode.DEFAULT.getCode());
        }
        return responseParameter;
    }
    
    private void initApplicationHealthCheckHandler() {
        // Always reports up, so the health report holds at least this entry whenever the servlet
        // answers.
        AbstractHealthCheckHandler applicationHealthCheckHandler = new AbstractHealthCheckHandler() {
            @Override
            public void doCheck(HealthCheckBuilder healthCheckBuilder) throws Exception {
                healthCheckBuilder.onUp();
            }
            
            @Override
            public String getName() {
                return "Application";
            }
        };
        addHealthCheckHandler(applicationHealthCheckHandler);
    }
    
    /**
     * The class is loaded through the servlet's class loader and needs a public no-argument
     * constructor. Any failure is logged and null is returned.
     */
    private RestAuthenticationHandler getAuthHandler(String className) {
        RestAuthenticationHandler handler = null;
        try {
            Class<?> handlerClass = Class.forName(className, true, VolanteRestServlet.class.getClassLoader());
            // A loaded class that does not implement RestAuthenticationHandler fails the cast and
            // is handled like a missing class.
            handler = (RestAuthenticationHandler) handlerClass.newInstance();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            log.error("Error initializing Custom Authentication handler: " + e.getClass().getSimpleName() + " - " + className);
        }
        return handler;
    }
    
    /**
     * Loads and instantiates the named error handler class with the servlet's class loader; any
     * failure, including a class of the wrong type, is logged and gives null, after which
     * initErrorHandler falls back to the default handler.
     */
    private RestErrorHandler getErrorHandler(String className) {
        RestErrorHandler handler = null;
        try {
            Class<?> handlerClass = Class.forName(className, true, VolanteRestServlet.class.getClassLoader());
            handler = (RestErrorHandler) handlerClass.newInstance();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            log.error("Error initializing Custom Error handler: " + e.getClass().getSimpleName() + " - " + className);
        }
        return handler;
    }

    
    /**
     * Same reflective loading for a servlet listener; a null result leaves servletListener empty,
     * so prepareServletListener tries the class named by the next service definition.
     */
    private ServletListener getServletListener(String className) {
        ServletListener handler = null;
        try {
            Class<?> handlerClass = Class.forName(className, true, VolanteRestServlet.class.getClassLoader());
            handler = (ServletListener) handlerClass.newInstance();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            log.error("Error initializing servlet listener: " + e.getClass().getSimpleName() + " - " + className);
        }
        return handler;
    }
    
    /**
     * Builds the registry listener directly from the registry info rather than from a class name;
     * a constructor failure is logged and gives null.
     */
    private ServletListener getServiceRegistryListener(RestServerServiceRegistryInfo registryInfo) {
        ServletListener registryListener = null;
        try {
            registryListener = new ServiceRegistryListener(registryInfo, this);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            log.error("Error initializing Service Registry listener: " + e.getClass().getSimpleName() + " - " + registryInfo.getServiceRegistryName());
        }
        return registryListener;
    }

    /**
     * Reflectively loads a health check handler class; null on failure, which
     * addHealthCheckHandler ignores.
     */
    private HealthCheckHandler getHealthCheckHandler(String className) {
        HealthCheckHandler handler = null;
        try {
            Class<?> handlerClass = Class.forName(className, true, VolanteRestServlet.class.getClassLoader());
            handler = (HealthCheckHandler) handlerClass.newInstance();
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            log.error("Error initializing health check handler: " + e.getClass().getSimpleName() + " - " + className);
        }
        return handler;
    }

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
        this.restErrorHandler = restErrorHandler;
    }

    public void setRestAuthenticationHandler(RestAuthenticationHandler restAuthenticationHandler) {
        this.restAuthenticationHandler = restAuthenticationHandler;
    }
    
    public void setHealthCheckHandler(HealthCheckHandler healthCheckHandler) {
        this.healthCheckHandler = healthCheckHandler;
    }
    
    public void setServletListener(ServletListener servletListener) {
        this.servletListener = servletListener;
    }
    
    /**
     * Adds the given health check handlers. Handlers added later whose class names
     * are contained in overrideHealthCheckHandlers are skipped.
     */
    public void setHealthCheckHandlers(Set<HealthCheckHandler> healthCheckHandlers, Set<String> overrideHealthCheckHandlers) {
        // Handlers passed here go in without the override check, and the override set is replaced,
        // not merged.
        this.healthCheckHandlers.addAll(healthCheckHandlers);
        this.overrideHealthCheckHandlers = overrideHealthCheckHandlers;
    }

    public void setServiceRegistryListener(RestServerServiceRegistryInfo registryInfo) {
        // The current listener is kept when the new one cannot be built.
        ServletListener registryListener = getServiceRegistryListener(registryInfo);
        if (registryListener != null) {
            setServiceRegistryListener(registryListener);
        }
    }
    
    public void setServiceRegistryListener(ServletListener serviceRegistryListener) {
        this.serviceRegistryListener = serviceRegistryListener;
    }
    
    public Map<String, String> getServiceRegistries() {
        return serviceRegistries;
    }

    public void setServiceRegistries(Map<String, String> serviceRegistries) {
        // Takes effect only if called before init, since readServices consults the map while
        // loading definitions.
        this.serviceRegistries = serviceRegistries;
    }
    
    public void addServiceRegistry(String serverName, String serviceRegistryName) {
        serviceRegistries.put(serverName, serviceRegistryName);
    }
    
    public String getGlobalServiceRegistry() {
       return globalServiceRegistry;
    }
    
    public void setGlobalServiceRegistry(String globalServiceRegistry) {
        // Takes effect only if called before init, because readServices applies it while loading
        // definitions.
        this.globalServiceRegistry = globalServiceRegistry;
    }

    /**
     * 
     * Initializes the server
     * 
     * @throws RestServerException
     */
    public void init() throws RestServerException {
        // Order matters: readServices fills the service list and collects listeners and health
        // handler classes from the XML, the health manager is built from the handler set after
        // that, and the error and auth handlers are chosen from the loaded definitions.
        try {
            readServices();
            initHealthCheckManager();
            // Remote definitions that fail to load give an empty list, so init continues with REST
            // services only.
            serviceDefManager.setRemoteService(readPrepareRemoteInvocationServices());
            List<RestServerServiceDefs> remoteService = serviceDefManager.getRemoteService();
            // A remote definition can supply the registry listener only if no REST definition or
            // setter already did.
            for(int i=0; i<remoteService.size(); i++) {
                RestServerServiceDefs restServerServiceDefs = remoteService.get(i);
                prepareServiceRegistryListener(restServerServiceDefs);
            }
            // Both handlers must exist before any request, since onError and authenticate call
            // them without a null check.
            initErrorHandler();
            initAuthHandler();
            initServletListener();
            initServiceRegistryListener();
            log.info("Deployed REST Services:");
            RestServerHelper.dumpServices(serviceDefManager.getRestService(), contextPath);
            log.info("Deployed Remote Flows:");
            RestServerHelper.dumpRemoteFlows(remoteService);
        } catch (IOException e) {
            // Only I/O failures while listing or opening the XML resources reach here; a single
            // unparseable file is skipped inside readServices.
            throw new RestServerException(e);
        }
    }
    
    private void initErrorHandler() {
        if(restErrorHandler != null) {
            return;
        }
        
        // The first definition naming a class decides; if that class cannot be loaded the loop has
        // already stopped and the default handler is used.
        for (RestServerServiceDefs serviceDefs : serviceDefManager) {
            String errorHandler = ((RestHandlerInfo) serviceDefs.getHandlerInfo()).getErrorHandler();
            // During server initialization, we assume all the services will have same error handler
            // So as soon as we get it, we will break the loop
            if(errorHandler != null) {
                setRestErrorHandler(getErrorHandler(errorHandler));
                break;
            }
        }
        
        // A default implementation will be used for a service if none given in XML
        if (restErrorHandler == null) {
            setRestErrorHandler(new DefaultRestErrorHandler());
        }
    }

    /**
     * Same rules as initErrorHandler: a handler set through the setter is kept, otherwise the
     * first configured class is used, but a configured class that fails to load aborts init.
     */
    private void initAuthHandler() throws RestServerException {
        if(restAuthenticationHandler != null) {
            return;
        }
        
        for (RestServerServiceDefs serviceDefs : serviceDefManager) {
            String authHandler = ((RestHandlerInfo) serviceDefs.getHandlerInfo()).getAuthenticHandler();
            // During server initialization, we assume all the services will have same authentication handler
            // So as soon as we get it, we will break the loop
            if(authHandler != null) {
                setRestAuthenticationHandler(getAuthHandler(authHandler));
                if (restAuthenticationHandler == null) {
                    throw new RestServerException("Authentication handler could not be initialized: " + authHandler);
                }
                break;
            }
        }
        
        // A default implementation will be used for a service if none given in XML
        if (restAuthenticationHandler == null) {
            setRestAuthenticationHandler(new DefaultRestAuthenticationHandler());
        }
    }
    
    private void initServletListener() throws RestServerException {
        if(servletListener != null) {
            // Started only after the error and auth handlers are in place, with the full set of
            // definitions.
            servletListener.onStart(serviceDefManager, servletConfig);
        }
    }
    
    private void initServiceRegistryListener() throws RestServerException {
        if(serviceRegistryListener != null) {
            serviceRegistryListener.onStart(serviceDefManager, servletConfig);
        }
    }
    
    private void initHealthCheckManager() {
        // Built after readServices so handler classes named in the XML are already in the set.
        healthCheckManager = new HealthCheckManager(healthCheckHandlers);
    }

    /**
     * 
     * Read remote invocation information
     */
    private List<RestServerServiceDefs> readPrepareRemoteInvocationServices() {
        RemoteInvocationRESTReaderXML remoteInvocationReaderXML = new RemoteInvocationRESTReaderXML();
        try {
            // Kept in the field so processRemoteInvocation can check that a requested flow is
            // allowed to be called remotely.
            remoteInvocationDefs = remoteInvocationReaderXML.getRemoteInvocationDefs();
            return RestRemoteInvocationGenerator.prepareRestServiceDef(remoteInvocationDefs);
        } catch (Exception e) {
            // Any failure is logged and yields an empty list; the field keeps whatever was
            // assigned before the failure.
            log.error(e);
        }
        return new ArrayList<RestServerServiceDefs>();
    }

    private void readServices() throws IOException {
        // getResources returns one URL per jar or directory containing the resource, so several
        // modules can each contribute services.
        Enumeration resources = getClass().getClassLoader().getResources(VOLANTE_REST_SERVICE_PATH);
        while (resources.hasMoreElements()) {
            URL url = (URL) resources.nextElement();
            InputStream inputStream = url.openStream();
            RestServerXML serverXML = new RestServerXML();
            RestServerServiceDefs serviceDefs;
            try {
                serviceDefs = (RestServerServiceDefs) serverXML.read(inputStream);
            } catch (RestException e) {
                // A file that fails to parse is logged and skipped; the remaining files still
                // load.
                log.error(e.getMessage(), e);
                continue;
            }
            
            AbstractRestServiceRegistryInfo serviceRegistryInfo = serviceDefs.getServiceRegistryInfo();
            
            // Renaming applies only when the XML already names a registry: the global name wins,
            // else the per-server map keyed by definition name; a definition named orders with a
            // map entry orders to reg-b and no global name ends up with reg-b.
            if((serviceRegistryInfo != null) && StringUtils.isNotEmpty(serviceRegistryInfo.getServiceRegistryName())) {
            	if(StringUtils.isNotEmpty(globalServiceRegistry)) {
            		serviceRegistryInfo.setServiceRegistryName(getGlobalServiceRegistry());
            	} else {
                	String serviceRegistryName = serviceRegistries.get(serviceDefs.getName());
                	if(serviceRegistryName != null) {
                		serviceRegistryInfo.setServiceRegistryName(serviceRegistryName);
                	}
            	}
            }
            // Each definition may supply a servlet listener, registry listener and health handler;
            // the two listeners come from the first definition that names one.
            prepareServletListener(serviceDefs);
            prepareServiceRegistryListener(serviceDefs);
            prepareHealthCheckHandler(serviceDefs);
            serviceDefManager.getRestService().add(serviceDefs);
        }
    }
    
    private void prepareServletListener(RestServerServiceDefs serviceDefs) {
        if(servletListener == null) {
            String servletListenerClass = ((RestHandlerInfo) serviceDefs.getHandlerInfo()).getServletListener();
            if(servletListenerClass != null) {
                setServletListener(getServletListener(servletListenerClass));
            }
        }
    }
    
    private void prepareServiceRegistryListener(RestServerServiceDefs serviceDefs) {
        // Expects registry info on every definition passed in; only the first one with a non-empty
        // registry name creates the listener, unless one was already set.
        if(serviceRegistryListener == null) {
            RestServerServiceRegistryInfo serviceRegistryInfo = (RestServerServiceRegistryInfo) serviceDefs.getServiceRegistryInfo();
            if (StringUtils.isNotEmpty(serviceRegistryInfo.getServiceRegistryName())) {
                setServiceRegistryListener(getServiceRegistryListener(serviceRegistryInfo));
            }
        }
    }
    
    private void prepareHealthCheckHandler(RestServerServiceDefs serviceDefs) {
        RestHandlerInfo restHandlerInfo = ((RestHandlerInfo) serviceDefs.getHandlerInfo());
        String healthCheckHandlerStr = restHandlerInfo.getHealthCheckHandler();
        // Every definition naming a handler class adds one, unless a single handler was set
        // through setHealthCheckHandler.
        if (healthCheckHandler == null && StringUtils.isNotEmpty(healthCheckHandlerStr)) {
            addHealthCheckHandler(healthCheckHandlerStr);
        }
    }
    
    private void addHealthCheckHandler(String healthCheckHandlerClassName) {
        HealthCheckHandler healthCheckHandlerInstance = getHealthCheckHandler(healthCheckHandlerClassName);
        addHealthCheckHandler(healthCheckHandlerInstance);
    }

    /**
     * Null is ignored. A handler whose class name is in overrideHealthCheckHandlers is dropped
     * silently; otherwise the set's add decides, and a handler equal to one already held is
     * rejected with a warning, keeping the first.
     */
    public void addHealthCheckHandler(HealthCheckHandler healthCheckHandler) {
        if (healthCheckHandler != null) {
            String healthCheckHandlerClassName = healthCheckHandler.getClass().getName();
            if ((overrideHealthCheckHandlers.contains(healthCheckHandlerClassName)) || healthCheckHandlers.add(healthCheckHandler)) {
                return;
            }
            log.warn("Duplicate health check handler '" + healthCheckHandlerClassName + "' found.");
        }
    }

    /**
     * Stops the servlet listener before the registry listener; either may be absent when none was
     * configured.
     */
    public void destroy() throws RestServerException {
        if(servletListener != null) {
            servletListener.onStop(serviceDefManager);
        }
        
        if(serviceRegistryListener != null) {
        	serviceRegistryListener.onStop(serviceDefManager);
        }
    }

    /**
     * Delegates to the error handler chosen in init, so init must have run before any request
     * reaches here.
     */
    public void onError(RestErrorInfo restErrorInfo) throws IOException {
        restErrorHandler.onError(restErrorInfo);
    }
    
    /**
     * Maps failures escaping handleImpl to statuses: a TransformException may carry its own code
     * in response.code, with 400 passed to prepareResponseCode as fallback; a NamingException from
     * the flow or message lookups gives 500; anything else gives 400. The error handler runs
     * before the failure is logged.
     */
    public void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        RestInvocationInfo restInvocationInfo = new RestInvocationInfo(req, resp, null);
        
        try {
            handleImpl(restInvocationInfo);
        } catch (TransformException e) {
            int responseCode = RestServerHelper.getResponseCode((String)e.getProperty(RESPONSE_CODE));
            RestErrorInfo  restErrorInfo = new RestErrorInfo(restInvocationInfo, RestServerHelper.prepareResponseCode(responseCode, HttpServletResponse.SC_BAD_REQUEST), e.getMessage(), e);
            onError(restErrorInfo);
            log.error(e);
        } catch (NamingException e) {
            RestErrorInfo  restErrorInfo = new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e);
            onError(restErrorInfo);
            log.error(e);
        } catch (Exception e) {
            RestErrorInfo  restErrorInfo = new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_BAD_REQUEST, e.getMessage(), e);
            onError(restErrorInfo);
            log.error(e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    void handleImpl(RestInvocationInfo restInvocationInfo) throws IOException, TransformException, NamingException,
        ServletException {
        HttpServletRequest req = restInvocationInfo.getHttpServletRequest();
        HttpServletResponse resp = restInvocationInfo.getHttpServletResponse();
        
        if (!applyFilters(restInvocationInfo)) {
            return;
        }
        String servletPath = req.getServletPath();
        String requestURI = req.getRequestURI();
        info("REST RequestURI=" + requestURI);
        // The path used for matching is the request URI minus context and servlet path; for URI
        // /app/rest/orders/42 with context /app and servlet /rest, remainingPath is /orders/42.
        String pathPrefix = req.getContextPath() + (servletPath == null ? "" : servletPath);
        // A URI not starting with that prefix is rejected with 400 before any routing.
        if (!requestURI.startsWith(pathPrefix)) {
            onError(new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_BAD_REQUEST, null));
            return;
        }
        String remainingPath = StringUtils.rightStr(requestURI, pathPrefix);
        String method = req.getMethod();
        // The context is built for every request, documentation and health included, and carries
        // query, header and cookie values into the flow.
        TransformContext cxt = populateContext(req);
        restInvocationInfo.setTransformContext(cxt);
        // Fixed here from the format query parameter or the Accept header, and used for health
        // replies and operation content types.
        String format = getResponseFormat(req);
        
        // Checked on the full URI before the documentation and health suffixes, so a POST ending
        // in /vrpc is always treated as a remote call.
        if (isRemoteInvocationCall(requestURI, method)) {
            processRemoteInvocation(restInvocationInfo);
            return;
        }
        
        if (remainingPath.endsWith(API_PATH_SWAGGER_JSON)) {
            generateAPIDocumentation(req, resp, API_PATH_SWAGGER_JSON);
            return;
        }
        
        if (remainingPath.endsWith(API_PATH_OPENAPI_JSON)) {
            generateAPIDocumentation(req, resp, API_PATH_OPENAPI_JSON);
            return;
        }

        if (remainingPath.endsWith(API_PATH_OPENAPI_YAML)) {
            generateAPIDocumentation(req, resp, API_PATH_OPENAPI_YAML);
            return;
        }
        
        if (remainingPath.endsWith(API_PATH_RAML)) {
            generateAPIDocumentation(req, resp, API_PATH_RAML);
            return;
        }
        
        if (remainingPath.endsWith(API_HEALTH_CHECK)) {
            // Always answers 200 with the manager's report in the requested format; a HEAD request
            // gets headers only, because sendResponse writes no body for HEAD.
            DataObject healthCheckDetails = healthCheckManager.getHealthCheckDetails();
            resp.setStatus(HttpServletResponse.SC_OK);
            RestServerResponseParameter responseParameter = new RestServerResponseParameter(HttpServletResponse.SC_OK);
            RawMessage result = RestServerHelper.outputToString(healthCheckDetails, format, responseParameter, resp);
            resp.setContentType(getContentType(format));
            sendResponse(resp, method, result);
            return;
        }
        
        // For HEAD the first lookup is discarded and the GET operation is used, so HEAD runs the
        // same flow as GET but sendResponse writes no body.
        RestServerOperation restOperation = findServiceOperation(remainingPath, method);
        if (method.equals("HEAD")) {
            restOperation = findServiceOperation(remainingPath, "GET");
        }
        restInvocationInfo.setRestOperation(restOperation);
        log.debug("Matching operation " + restOperation);
        // When no service prefix plus operation path covers the whole path for this method, the
        // reply is 400, not 404.
        if (restOperation == null) {
            onError(new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_BAD_REQUEST, "Bad Request. No matching operation"));
            return;
        }
        // Collects path variable values, which getBindingValue reads for uri bindings and for
        // input fields that have no matching parameter.
        Map values = new LinkedHashMap();
        bindRestOperation(restOperation, remainingPath, values);
        String messageFlowName = restOperation.getMessageFlow();
        // The operation names the flow; the flow's empty input object defines which fields must be
        // bound.
        MessageFlow messageFlow = getMessageFlow(messageFlowName);
        DataObject inputDataObject = messageFlow.createInputDataObject();
        
        List<RawMessage> inputParamRawMessageList = new ArrayList<RawMessage>();
        
        // Stored before validation so the content-type check can read the input field designer
        // types from it.
        restInvocationInfo.setMessageFlowInput(inputDataObject);
        // A failed check has already passed 415 or 406 to onError.
        if (!validateRequestHeader(restInvocationInfo, messageFlow)){
            return;
        }
        try {
            DataObjectMetaInfo metaInfo = inputDataObject.getMetaInfo();
            // Each input field is matched to the operation parameter of the same name; a required
            // field left without a value raises a TransformException, which handle turns into 400.
            for (int fieldIndex = 0; fieldIndex < inputDataObject.getFieldCount(); fieldIndex++) {
                FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(fieldIndex);
                String fieldName = fieldMetaInfo.getName();
                RestServerParameter parameter = (RestServerParameter) restOperation.getRestParameter(fieldName);
                Object value = getBindingValue(parameter, fieldMetaInfo, req, values);
                if (value == null && !fieldMetaInfo.isOptional()) {
                    throw new TransformException("Missing value for parameter " + fieldMetaInfo.getName());
                }
                // Strings from query, header, cookie, uri and fixed bindings are converted to the
                // field type, with data object and section fields parsed as JSON.
                if (value instanceof String) {
                    value = stringToValue(parameter, fieldMetaInfo, (String) value);
                }
                
                // Raw messages may hold request streams or buffers, so they are collected here for
                // disposal in the finally block.
                if(value instanceof RawMessage) {
                    log.trace("Param Value = " + value.getClass());
                    inputParamRawMessageList.add((RawMessage)value);
                } else {
                    log.trace("Param Value = " + value);
                }
                
                inputDataObject.setField(fieldIndex, value);
            }
            
            // Authentication runs only after every field is bound, so the handler can inspect the
            // populated input; on failure the error has already gone to onError.
            if (!authenticate(restInvocationInfo)) {
                return;
            }
            
            fireOnRequest(restInvocationInfo);
            
            // Uses the input and context held by the invocation info, the objects request
            // listeners were given in fireOnRequest.
            DataObject output = messageFlow.run(restInvocationInfo.getMessageFlowInput(), restInvocationInfo.getTransformContext());

            // Response headers and cookies from the context are added before any body is written,
            // since the servlet response ignores them once output is committed.
            handleContext(restInvocationInfo, cxt);
            // The content type must be set before handleResponse, which derives the serialization
            // format from it.
            handleResponseContentType(restInvocationInfo.getHttpServletResponse(), format, output);
            
            RestResponseInfo restResponseInfo = new RestResponseInfo(restInvocationInfo.getHttpServletRequest(),
                restInvocationInfo.getHttpServletResponse(), restInvocationInfo.getTransformContext(), restInvocationInfo.getRestOperation(), output);
            fireOnResponse(restResponseInfo);
            handleResponse(method, restResponseInfo);
        } finally {
            // Bound raw messages are disposed whether the flow succeeded or threw.
            for(int rawIndex=0;rawIndex<inputParamRawMessageList.size();rawIndex++) {
                inputParamRawMessageList.get(rawIndex).dispose();
            }
        }
    }

    private void handleResponseContentType(HttpServletResponse httpServletResponse, String format,
        DataObject messageFlowOutput) {
        // Only the first output field decides: a raw message uses its own content-type property,
        // defaulting to octet-stream when binary and text/plain otherwise; any other non-null
        // value gets the JSON or XML type of the requested format; a null field or an empty output
        // leaves the type unset.
        if(messageFlowOutput.getFieldCount() > 0) {
            Object field = messageFlowOutput.getField(0);
            if(field instanceof RawMessage) {
                RawMessage rawMessage = (RawMessage) field;
                final String defaultMimeType = rawMessage.isBinary() ? CONTENT_DEFAULT_BINARY : CONTENT_TYPE_TEXT_PLAIN;
                httpServletResponse.setContentType(rawMessage.getStringProperty("content-type", defaultMimeType));
            } else if(field != null) {
                String contentType = getContentType(format);
                httpServletResponse.setContentType(contentType);
            }
        }
    }

    /**
     * The servlet listener is notified before the registry listener; a RestServerException from
     * either aborts the request.
     */
    private void fireOnRequest(RestInvocationInfo invocationInfo) throws RestServerException {
        if(servletListener != null) {
            servletListener.onRequest(invocationInfo);
        }
        
        if(serviceRegistryListener != null) {
            serviceRegistryListener.onRequest(invocationInfo);
        }
    }
    
    private void fireOnResponse(RestResponseInfo responseInfo) throws RestServerException {
        if(servletListener != null) {
            servletListener.onResponse(responseInfo);
        }
        
        if(serviceRegistryListener != null) {
            serviceRegistryListener.onResponse(responseInfo);
        }
    }
    
    /**
     * Remote calls carry their protocol in vrpc_ request headers and are authenticated first; the
     * flow named by vrpc_FlowName must be among the remote invocation definitions. Input arrives
     * either wrapped as a whole or as one field's text, and output goes back with vrpc_ response
     * headers. Every failure after authentication becomes a response body built by
     * prepareOutputWrapper.
     */
    private void processRemoteInvocation(RestInvocationInfo restInvocationInfo) throws TransformException, IOException {
        if (!authenticate(restInvocationInfo)) {
            return;
        }
        HttpServletRequest req = restInvocationInfo.getHttpServletRequest();
        HttpServletResponse resp = restInvocationInfo.getHttpServletResponse();
        TransformContext cxt = restInvocationInfo.getTransformContext();
        String remoteFlowResponse = null;
        RemoteInvocationWrapper invocationWrapper = RemoteInvocationWrapper.getRemoteInvocationWrapper();
        try {
            final String msgFlowName =  req.getHeader("vrpc_FlowName");
            Object remoteInvocationDef = ListUtil.findIf(remoteInvocationDefs, new Predicate() {
                
                public boolean evaluate(final Object o) {
                    final RemoteInvocationDef remoteInvocationDef = (RemoteInvocationDef) o;
                    final String name = remoteInvocationDef.getName();
                    // Exact, case-sensitive match; the matching definition only serves to allow
                    // the call.
                    return name.equals(msgFlowName);
                }
            });
            if (remoteInvocationDef == null) {
                throw new RemoteInvocationException("Message flow '" + msgFlowName + "' cannot be invoked remotely");
            }

            if(lookupContext == null) {
                lookupContext = LookupContextFactory.getLookupContext();
            }
            
            MessageFlow messageFlow = lookupContext.lookupMessageFlow(msgFlowName);
            DataObject inputDataObject = messageFlow.createInputDataObject();
            int fieldCount = 0;
            try {
                // A missing or non-numeric field count is logged and left at 0 for the count check
                // below.
                fieldCount = Integer.parseInt(req.getHeader("vrpc_fldCount"));
            } catch (Exception e) {
                log.error("Error Reading Header vrpc_fldCount");
            }

            // Compares the caller's field count with the flow's input field count.
            invocationWrapper.ensureVariableCount(msgFlowName, fieldCount, inputDataObject.getFieldCount());

            boolean wrappedInput = Boolean.parseBoolean(req.getHeader("vrpc_wrapper"));
            ServletInputStream inputStream = req.getInputStream();
            // Wrapped input holds every field in one body; otherwise at most one field is set, at
            // vrpc_index, parsed from the UTF-8 body using the format, encoding, designer type,
            // message name and repeating flag given in headers.
            if (wrappedInput) {
                RawMessage rawMessage = invocationWrapper.toRawMessage(inputStream);
                invocationWrapper.unWrapInputWrapper(rawMessage, inputDataObject, cxt);
            } else {
                // vrpc_input_null set to true leaves the input fields as created.
                boolean inputIsNull = Boolean.parseBoolean(req.getHeader("vrpc_input_null"));
                if (!inputIsNull) {
                    int index = Integer.parseInt(req.getHeader("vrpc_index"));
                    String formatStr = req.getHeader("vrpc_format");
                    String encodingStr = req.getHeader("vrpc_encoding");
                    String designerTypeStr = req.getHeader("vrpc_designer-type");
                    String messageName = req.getHeader("vrpc_message-name");
                    boolean isRepeating = Boolean.parseBoolean(req.getHeader("vrpc_repeating"));
                    DesignerType designerType = DesignerType.valueOf(designerTypeStr);
                    String value = (String) readStreamAsString(inputStream, "utf-8");
                    Object object = invocationWrapper.fromText(value, inputDataObject, index, formatStr, encodingStr, messageName, designerType, isRepeating, cxt);
                    inputDataObject.setField(index, object);
                }
            }
            // run2 returns the output together with any exceptions, which are passed on in the
            // response instead of being thrown here.
            Result<DataObject> result = messageFlow.run2(inputDataObject, cxt);
            DataObject output = result.getOutput();
            // The field count reported back comes from a fresh output object of the flow, not from
            // the result.
            DataObject outputDataObject = messageFlow.createOutputDataObject();
            fieldCount = outputDataObject.getFieldCount();
            addHeader(resp, "vrpc_fldCount", Integer.toString(fieldCount));
            // With no output fields and no exceptions only headers are sent, vrpc_fldCount 0 and
            // vrpc_output_null true, with no body.
            if (fieldCount == 0 && !result.hasException()) {
                addHeader(resp, "vrpc_output_null", "true");
                return;
            }
            
            VolanteFlowWrapperExt.FieldInfo fieldInfo = invocationWrapper.prepareOutputContent(output, result.getExceptions(), cxt);
            remoteFlowResponse = fieldInfo == null ? null : fieldInfo.getFieldValue();
            String[] attributes = fieldInfo == null ? null : fieldInfo.getAttributes();
            
            // No attributes from prepareOutputContent means the content is in wrapped form.
            boolean wrapped = attributes == null;
            // Whenever remoteFlowResponse is null then wrapper property will be false, indicating that response can't be unwrapped
            addHeader(resp, "vrpc_wrapper", Boolean.toString(wrapped && remoteFlowResponse != null));
            
            if(!wrapped) {
                // Attributes are name-value pairs, each sent as a vrpc_ header; attributes format
                // and json give the header vrpc_format with value json.
                for(int i = 0;i < attributes.length; i+=2) {
                    addHeader(resp, "vrpc_" + attributes[i], attributes[i+1]);
                }
            }
            
            resp.setCharacterEncoding("utf-8");
            // A single output field with no content is reported as vrpc_output_null true.
            if (remoteFlowResponse == null && fieldCount == 1) {
                addHeader(resp, "vrpc_output_null", "true");
            }
        } catch (NamingException e) {
            // Lookup failures are wrapped with a note that they occurred remotely; each caught
            // failure is turned into the response body by prepareOutputWrapper.
            remoteFlowResponse = invocationWrapper.prepareOutputWrapper(null, new RemoteInvocationException(e.getMessage() + " Remotely", e), cxt);
        } catch (RemoteInvocationException e) {
            remoteFlowResponse = invocationWrapper.prepareOutputWrapper(null, e, cxt);
        } catch (Exception e) {
            remoteFlowResponse = invocationWrapper.prepareOutputWrapper(null, new RemoteInvocationException(e), cxt);
        }
        // Nothing is written when there is no content, leaving only the headers.
        if (remoteFlowResponse != null) {
            sendResponse(resp, req.getMethod(), new StringInputSource(remoteFlowResponse));
        }
    }
    
    /**
     * Only POST qualifies; a GET to a path ending in /vrpc goes on to the documentation, health
     * and operation checks.
     */
    private boolean isRemoteInvocationCall(String requestURI, String method) {
        return requestURI.endsWith("/vrpc") && "POST".equals(method);
    }
    
    private boolean validateRequestHeader(RestInvocationInfo restInvocationInfo, MessageFlow messageFlow) throws TransformException {
        // Content-Type is checked first and Accept only if it passes, so at most one error reaches
        // onError.
        return (handleContentTypeRequestHeader(restInvocationInfo) && handleAcceptRequestHeader(restInvocationInfo, messageFlow));
    }
    
    private boolean handleContentTypeRequestHeader(RestInvocationInfo restInvocationInfo) throws TransformException {
        try {
            HttpServletRequest req = restInvocationInfo.getHttpServletRequest();
            DataObject messageFlowInput = restInvocationInfo.getMessageFlowInput();
            DataObjectMetaInfo metaInfo = messageFlowInput.getMetaInfo();
    
            // When no mime type can be taken from Content-Type the request passes, even if the
            // operation has body or form parameters.
            String contentType = RestServerHelper.getMimeType(req.getContentType());
            if (contentType == null){
                return true;
            }

            boolean isBody = ArrayUtils.contains(BODY_CONTENT_TYPE_ALL, contentType);
            boolean isForm = ArrayUtils.contains(FORM_CONTENT_TYPES, contentType);
            List<AbstractRestParameter> restParameters = restInvocationInfo.getRestOperation().getRestParameters();
            boolean isMatched = true;
            String bindingType;

            // A body parameter needs one of BODY_CONTENT_TYPE_ALL unless its field is a raw
            // message, and text/plain cannot feed a data object or section field; a form parameter
            // needs a form type. Multipart form data with a body-bound data object field gives
            // 415. Other binding types are not checked.
            for (AbstractRestParameter restParameter : restParameters) {
                bindingType = restParameter.getBindingType();
                if ("body".equals(bindingType)) {
                    int fieldIndex = metaInfo.getFieldIndex(restParameter.getName());
                    DesignerType type = metaInfo.getFieldDesignerType(fieldIndex);
                    if (!isBody && type != DesignerType.DESIGNER_RAW_MESSAGE_TYPE) {
                        isMatched = false;
                    } else if (CONTENT_TYPE_TEXT_PLAIN.equalsIgnoreCase(contentType) && 
                        (DesignerType.DESIGNER_DATAOBJECT_TYPE.equals(type) || 
                        DesignerType.DESIGNER_SECTION_TYPE.equals(type))) {
                        isMatched = false;
                    }
                } else if ("form".equals(bindingType) && !isForm) {
                    isMatched = false;
                }
                if (!isMatched) {
                    onError(new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE, 
                        "Unsupported Media Type. Content-type '" + contentType + "' is not supported by the binding-type '" + bindingType + "'."));
                    return false;
                }
            }
        } catch (Exception e) {
            // Any unexpected failure while checking becomes a TransformException and so a 400 from
            // handle.
            throw new TransformException("Request-header 'Content-Type' validation is failed.", e);
        }
        return true;
    }
    
    private boolean handleAcceptRequestHeader(RestInvocationInfo restInvocationInfo, MessageFlow messageFlow) throws TransformException {
        try {
            String accept = restInvocationInfo.getHttpServletRequest().getHeader(HEADER_ACCEPT);
            DataObject outputDataObject = messageFlow.createOutputDataObject();
            // Only the first output field's type matters; a flow without output fields has none.
            DesignerType outputDesignerType = outputDataObject.getFieldCount() > 0 ? outputDataObject.getFieldDesignerType(0) : null;
            String mimeType  = RestServerHelper.getMimeType(accept);
            if (mimeType == null || accept == null || accept.contains("*/*") || 
                    ArrayUtils.contains(BODY_CONTENT_TYPE_ALL, mimeType) || 
                    DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(outputDesignerType)) {
                return true;
            }
            
            onError(new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_NOT_ACCEPTABLE, "Not Acceptable. Accept-header '" + mimeType + "' is not supported."));
            
        } catch (Exception e) {
            throw new TransformException("Request-header 'Accept' validation is failed.", e);
        }
        return false;
    }
    
    /**
     * Returns true only when the handler accepts. A false result sends 401; a TransformException
     * may carry its own status in response.code and message in response.message, defaulting to 401
     * and Authentication failure. In both failure cases the error has gone to onError and the
     * caller must stop.
     */
    private boolean authenticate(RestInvocationInfo restInvocationInfo) throws IOException {
        try {
            boolean success = restAuthenticationHandler.authenticate(restInvocationInfo);
            if (success) {
                return true;
            }
            onError(new RestErrorInfo(restInvocationInfo, HttpServletResponse.SC_UNAUTHORIZED, "Authentication failure"));
        } catch (TransformException e) {
            Object temp = e.getProperty(RESPONSE_CODE);
            int responseCode = RestServerHelper.getResponseCode(temp != null ? (String)temp : String.valueOf(HttpServletResponse.SC_UNAUTHORIZED));
            temp = e.getProperty(RESPONSE_ERROR_MSG);
            String errorMsg = temp != null ? (String)temp : "Authentication failure";
            onError(new RestErrorInfo(restInvocationInfo, responseCode, errorMsg, e));
        }
        return false;
    }
    
    /**
     * The format query parameter wins; without it, an Accept of application/xml selects xml.
     * Unsupported or absent values, compared in lower case, fall back to json, so format=yaml
     * gives json.
     */
    private String getResponseFormat(HttpServletRequest req) {
        String format = req.getParameter(REQUEST_QUERY_PARAM_FORMAT);
        if(format == null) {
            String accept = req.getHeader(HEADER_ACCEPT);
            String mimeType = RestServerHelper.getMimeType(accept);
            if(CONTENT_TYPE_APPLICATION_XML.equals(mimeType)) {
                format = MESSAGE_FORMAT_XML;
            }
        }
        
        if((format == null) || (!ArrayUtils.contains(SUPPORTED_FORMAT, format.toLowerCase()))){
            format = MESSAGE_FORMAT_JSON;
        }
        return format;
    }

    private void info(String s) {
        log.info(s);
    }

    /**
     * The base URL passed to the generator is the request URL cut before the document suffix and
     * then before the servlet path; for a request to /app/rest/swagger.json with servlet path
     * /rest it ends at /app. swagger.json and openapi.json both produce the JSON form.
     */
    private void generateAPIDocumentation(HttpServletRequest req, HttpServletResponse resp, String filePath) throws IOException,
            APIDocException {
        log.debug("Context path = " + req.getContextPath());
        String servletPath = req.getServletPath();
        log.debug("servlet path = " + servletPath);
        String requestURL = req.getRequestURL().toString();
        log.debug("URL = " + requestURL);

        requestURL = StringUtils.leftStr(requestURL, filePath);
        requestURL = StringUtils.leftStr(requestURL, servletPath);

        AbstractDocGenerator apiDocGenerator;
        LookupScope lookupScope = null;
        if ((API_PATH_SWAGGER_JSON.equals(filePath)) || (API_PATH_OPENAPI_JSON.equals(filePath))) {
            apiDocGenerator = new SwaggerJSON(requestURL, servletPath);
            lookupScope = new SwaggerLookupScopeImpl();
            resp.setContentType(CONTENT_TYPE_APPLICATION_JSON);
        } else if (API_PATH_OPENAPI_YAML.equals(filePath)) {
            apiDocGenerator = new SwaggerYAML(requestURL, servletPath);
            lookupScope = new SwaggerLookupScopeImpl();
            resp.setContentType(CONTENT_TYPE_TEXT_YAML);
        } else if (API_PATH_RAML.equals(filePath)) {
            apiDocGenerator = new RAML(requestURL, servletPath);
            lookupScope = new RAMLLookupScopeImpl();
            resp.setContentType(CONTENT_TYPE_APPLICATION_RAML);
        } else {
            log.error("Unable to generate OpenAPI document for a requested format - " + StringUtils.rightStr(filePath, "."));
            return;
        }
        
        // The access tags taken from the request are handed to the generator together with every
        // loaded REST definition.
        Set<RestAccessTagInfo> accessTagSet = generateAccessTagSet(req);
        apiDocGenerator.setAccessTagSet(accessTagSet);
        String generate = apiDocGenerator.generate(this.serviceDefManager.getRestService(), lookupScope);
        // Written as text through the writer, so this path does not go through sendResponse.
        PrintWriter writer = resp.getWriter();
        writer.write(generate);
        writer.flush();
    }
    
    /**
     * Reads every tag parameter, each possibly comma-separated, trimming entries; default in any
     * case adds the definitions' default tags instead of a tag of that name. Without a tag
     * parameter, or when it yields no other tag, only defaults are used: tag=admin,default gives
     * admin plus the defaults, and an empty tag gives the defaults.
     */
    private Set<RestAccessTagInfo> generateAccessTagSet(HttpServletRequest req) {
        boolean addDefault = false;
        Set<RestAccessTagInfo> tagSet = new HashSet<RestAccessTagInfo>();
        //read tag(s) from request parameter
        String[] multiTags = req.getParameterValues(ACCESS_TAG);
        if(multiTags != null) {
            for (String commaTags : multiTags) {
                if(StringUtils.isNotEmpty(commaTags)) {
                    for (String tag : commaTags.split(",")) {
                        if(StringUtils.isNotEmpty(tag)) {
                            if("default".compareToIgnoreCase(tag.trim()) == 0) {
                                addDefault = true;
                            } else {
                                tagSet.add(new RestAccessTagInfo(tag.trim()));
                            }
                        }
                    }
                }
            }
            if(tagSet.isEmpty()) {
                addDefault = true;
            }
        } else {
            addDefault = true;
        }
        
        if(addDefault) {
            tagSet.addAll(getDefaultAccessTagList());
        }
        return tagSet;
    }

    /**
     * Collects each definition's default access tag whose name is not empty; the caller's set
     * collapses entries equal under RestAccessTagInfo equality.
     */
    private List<RestAccessTagInfo> getDefaultAccessTagList() {
        
        List<RestAccessTagInfo> tagList = new ArrayList<RestAccessTagInfo>();
        for (RestServerServiceDefs restServiceDef : this.serviceDefManager.getRestService()) {
            if(StringUtils.isNotEmpty(restServiceDef.getAccessTagDef().getDefaultAccessTag().getName())) {
                tagList.add(restServiceDef.getAccessTagDef().getDefaultAccessTag());
            }
        }
        
        return tagList;
    }
    
    private boolean checkIfAnyAccessTagIsConfigured() {
        for (RestServerServiceDefs restServiceDef : this.serviceDefManager.getRestService()) {
            for (AbstractRestService restService : restServiceDef.getRestServices()) {
                if(!((RestServerService) restService).getAccessTags().isEmpty()) {
                    return true;
                }
                //check for methods
                for (AbstractRestOperation restOperation : restService.getRestOperations()) {
                    if(!((RestServerOperation) restOperation).getAccessTags().isEmpty()) {
                        return true;
                    }
                }
                
            }
        }
        
        return false;
    }

    private List<RestAccessTagInfo> getAllAccessTagList() {
        List<RestAccessTagInfo> tagList = new ArrayList<RestAccessTagInfo>();
        for (RestServerServiceDefs restServiceDef : this.serviceDefManager.getRestService()) {
            tagList.addAll(restServiceDef.getAccessTagDef().getAccessTags());
        }
        return tagList;
    }

    /**
     * The status comes from the response info. A body is written only when one exists; its format
     * follows the content type set earlier by handleResponseContentType, xml for application/xml
     * or text/xml and json otherwise, and the response parameter for that status, or the default
     * one, is passed to the serializer.
     */
    private void handleResponse(String requestMethod, RestResponseInfo responseInfo) throws IOException,
            TransformException {
        HttpServletResponse response = responseInfo.getHttpServletResponse();
        int responseCode = responseInfo.getResponseCode();
        Object responseBody = responseInfo.getResponseBody();
        response.setStatus(responseCode);
        
        if (responseBody != null) {
            RestServerResponseParameter responseParameter = getResponseParameter(responseCode, responseInfo.getRestOperation());
            String contentType = response.getContentType();
            String format = contentType.startsWith(CONTENT_TYPE_APPLICATION_XML) || contentType.startsWith(CONTENT_TYPE_TEXT_XML) 
                    ? MESSAGE_FORMAT_XML : MESSAGE_FORMAT_JSON;
           RawMessage result = RestServerHelper.outputToString(responseBody, format, responseParameter, response);
           sendResponse(response, requestMethod, result);
        }
    }
    
    private void handleResponse(String requestMethod, String format, RestResponseInfo responseInfo, DataObject output) throws IOException, TransformException {
        HttpServletResponse resp = responseInfo.getHttpServletResponse();
        TransformContext cxt = responseInfo.getTransformContext();
        int responseCode = RestServerHelper.getResponseCode((String) cxt.getProperty(RESPONSE_CODE));
        if (output.getFieldCount() == 0) {
            // The message flow has no output fields
            if (requestMethod.equalsIgnoreCase("GET")) {
                resp.setStatus(RestServerHelper.prepareResponseCode(responseCode, HttpServletResponse.SC_NOT_FOUND));
                resp.getWriter().flush();
            } else {
                resp.setStatus(RestServerHelper.prepareResponseCode(responseCode, HttpServletResponse.SC_NO_CONTENT));
            }
        } else {
            Object value = output.getField(0);
            if (value == null) {
                if (requestMethod.equalsIgnoreCase("GET")) {
                    resp.setStatus(RestServerHelper.prepareResponseCode(responseCode, HttpServletResponse.SC_NOT_FOUND));
                } else {
                    resp.setStatus(RestServerHelper.prepareResponseCode(responseCode, HttpServletResponse.SC_NO_CONTENT));
                }
            } else {
                int code;
                if (requestMethod.equalsIgnoreCase("POST"))
                    code = HttpServletResponse.SC_CREATED;
                else
                    code = HttpServletResponse.SC_OK;
                int respCode = RestServerHelper.prepareResponseCode(responseCode, code);
                resp.setStatus(respCode);
                RestServerResponseParameter responseParameter = getResponseParameter(respCode, responseInfo.getRestOperation());
                RawMessage result = RestServerHelper.outputToString(value, format, responseParameter, resp);
                resp.setContentType(getContentType(format));
                sendResponse(resp, requestMethod, result);
            }
        }
    }

    /**
     * Only a TransformContextImpl can list keys under a prefix, so other context types send no
     * headers or cookies.
     */
    private void handleContext(RestInvocationInfo restInvocationInfo, TransformContext cxt) {
        HttpServletRequest request = restInvocationInfo.getHttpServletRequest();
        HttpServletResponse resp = restInvocationInfo.getHttpServletResponse();
        if (cxt instanceof TransformContextImpl) {
            TransformContextImpl transformContext = (TransformContextImpl) cxt;
            // Every key under response.header becomes a header; a name or value that fails
            // validation is left out by addHeader.
            StringList headerPropertyNames = transformContext.getKeySet(RESPONSE_HEADER);
            for (int i = 0; i < headerPropertyNames.size(); i++) {
                String headerName = headerPropertyNames.getValue(i);
                String headerValue = transformContext.getStringProperty(RESPONSE_HEADER + '.' + headerName, null);
                addHeader(resp, headerName, headerValue);
            }
            StringList cookiePropertyNames = transformContext.getKeySet(RESPONSE_COOKIE);
            for (int i = 0; i < cookiePropertyNames.size(); i++) {
                String cookieName = cookiePropertyNames.getValue(i);
                // Names containing a dot are attribute keys such as sid.maxAge rather than
                // cookies, and are skipped.
                if (cookieName.indexOf('.') == -1) {
                    String qCookieName = RESPONSE_COOKIE + '.' + cookieName;
                    String cookieValue = transformContext.getStringProperty(qCookieName, null);
                    addCookie(request, resp, cookieName, cookieValue, transformContext);
                }
            }
        }
    }
    
    /**
     * Name and value are validated and then Java-escaped; a validation failure is logged and no
     * cookie is sent.
     */
    private void addCookie(HttpServletRequest request, HttpServletResponse response, String cookieName, String cookieValue, TransformContextImpl transformContext) {
        try {
            String qCookieName = RESPONSE_COOKIE + '.' + cookieName;
            String validName = Encode.forJava(HeaderValidationRule.Rules.COOKIENAME.getValidInput(cookieName));
            String validValue = Encode.forJava(HeaderValidationRule.Rules.COOKIEVALUE.getValidInput(cookieValue));
            StringList cookieSubProperties = transformContext.getKeySet(qCookieName);
            Cookie cookie = new Cookie(validName, validValue);
            boolean secure = request.isSecure();
            // A cookie set on a secure request is always secure; on a plain request the .secure
            // property can still set the flag.
            cookie.setSecure(secure || transformContext.getBooleanProperty(qCookieName + ".secure", secure));
            // Attributes are read only when the cookie has sub-keys; then maxAge defaults to -1,
            // which the servlet API treats as a cookie kept only for the browser session, version
            // defaults to 0, and domain is set only when given.
            if (!cookieSubProperties.isEmpty()) {
                cookie.setComment(transformContext.getStringProperty(qCookieName + ".comment", null));
                cookie.setMaxAge(transformContext.getIntProperty(qCookieName + ".maxAge", -1));
                String domain = transformContext.getStringProperty(qCookieName + ".domain", null);
                if (domain != null) {
                    cookie.setDomain(domain);
                }
                cookie.setPath(transformContext.getStringProperty(qCookieName + ".path", null));
                cookie.setVersion(transformContext.getIntProperty(qCookieName + ".version", 0));
            }
            response.addCookie(cookie);
        } catch (ValidationException e) {
            log.error(e);
        }

    }
    
    /**
     * Used for every header this class sets from flow data or the remote protocol; an invalid name
     * or value is logged and the header is left out instead of failing the request.
     */
    private void addHeader(HttpServletResponse response, String headerName, String headerValue) {
        try {
            String validName = Encode.forJava(HeaderValidationRule.Rules.HEADERNAME.getValidInput(headerName));
            String validValue = Encode.forJava(HeaderValidationRule.Rules.HEADERVALUE.getValidInput(headerValue)); 
            response.addHeader(validName, validValue);
        } catch (ValidationException e) {
            log.error(e);
        }
    }
    
    /**
     * Writes nothing for HEAD. Binary results are streamed in buffer-sized chunks and then
     * disposed; text results are encoded with the response's character encoding, or UTF-8 when
     * none is set, written whole and sized with Content-Length.
     */
    private void sendResponse(HttpServletResponse resp, String requestMethod, RawMessage result)
            throws IOException, TransformException {
        if (!isHeadMethod(requestMethod)) {
            ServletOutputStream outputStream;
            String characterEncoding = resp.getCharacterEncoding();
            characterEncoding = characterEncoding != null ? characterEncoding : "UTF-8";
            if (result.isBinary()) {
                outputStream = resp.getOutputStream();
                try {
                    // Binary content is copied in chunks of the response buffer size
                    copyToOutputStream(result, outputStream, resp);
                    outputStream.close();
                } finally {
                    result.dispose();
                }
            } else {
                outputStream = resp.getOutputStream();
                // Setting the encoding before getAsBytes makes the bytes match the response's
                // character encoding.
                result.setEncoding(characterEncoding);
                byte[] bytes = result.getAsBytes();
                resp.setContentLength(bytes.length);
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
        }
    }
    
    /**
     * Reads from the raw message at a growing offset into a buffer the size of the servlet
     * response buffer, flushing after each chunk, until getBytes returns 0 or less, and returns
     * the byte count; 20000 bytes with an 8192-byte buffer are written as 8192, 8192 and 3616.
     */
    public static long copyToOutputStream(RawMessage input, ServletOutputStream output, HttpServletResponse servletResponse)
            throws IOException, TransformException {
        int bufferSize = servletResponse.getBufferSize();
        byte[] buffer = new byte[bufferSize];
        long count = 0;
        int n = 0;
        while ((n = input.getBytes(count, buffer, 0, bufferSize)) > 0) {
            output.write(buffer, 0, n);
            count += n;
            output.flush();
        }
        return count;
    }

    private boolean isHeadMethod(String method) {
        return "HEAD".equalsIgnoreCase(method);
    }

    /**
     * Data object and section fields are parsed as JSON messages of the parameter's message name;
     * other types use their designer type's parser. Failures other than TransformException are
     * wrapped in one, so handle answers 400.
     */
    private Object stringToValue(RestServerParameter parameter, FieldMetaInfo fieldMetaInfo, String valueStr)
            throws TransformException {
        Object value;
        if (isDataObjectType(fieldMetaInfo)) {
            try {
                Object parsedObject = parse(parameter, valueStr);
                value = parsedObject;
            } catch (TransformException e) {
                throw e;
            } catch (Exception e) {
                throw new TransformException(e.getMessage(), e);
            }

        } else {
            value = fieldMetaInfo.getDesignerType().parse(valueStr);
        }
        return value;
    }

    /**
     * Runs each filter in order for its effect on the invocation info; the result is always true.
     */
    private boolean applyFilters(RestInvocationInfo restInvocationInfo) {
        for (int i = 0; i < filters.size(); i++) {
            RequestFilter requestFilter = filters.get(i);
            requestFilter.filter(restInvocationInfo);
        }
        return true;
    }
    
    /**
     * Obtains a lookup context from the factory on every call; the lookupContext field is not used
     * here.
     */
    private MessageFlow getMessageFlow(String messageFlowName) throws NamingException {
        return LookupContextFactory.getLookupContext().lookupMessageFlow(messageFlowName);
    }
    
    /**
     * Any format other than xml, plain included, gets the JSON type.
     */
    private String getContentType(String format) {
        if(format.equals(MESSAGE_FORMAT_XML)){
            return CONTENT_TYPE_APPLICATION_XML + CHARSET_SUFFIX_UTF8;
        }
        
        return CONTENT_TYPE_APPLICATION_JSON + CHARSET_SUFFIX_UTF8;
    }

    /**
     * A field without a matching parameter takes the path variable of the field's name, or null.
     * Otherwise the binding type decides: uri reads the path variable under the binding name,
     * fixed returns the binding name itself as the value, query, cookie and header read by
     * parameter name, and form and body read the request content. An unknown binding type gives
     * null.
     */
    private Object getBindingValue(RestServerParameter parameter, FieldMetaInfo fieldMetaInfo, HttpServletRequest req,
            Map values) throws TransformException, IOException, ServletException {
        if (parameter == null) {
            return values.get(fieldMetaInfo.getName());
        }
        String bindingType;
        String name;
        String bindingName;
        name = parameter.getName();
        bindingType = parameter.getBindingType();
        bindingName = parameter.getBindingNameOrName();
        log.trace("Param name =" + name + ", type = " + bindingType + ", bindName = " + bindingName);
        if (bindingType.equals("uri")) {
            return values.get(bindingName);
        } else if (bindingType.equals("fixed")) {
            return bindingName;
        } else if (bindingType.equals("query")) {
            return req.getParameter(name);
        } else if (bindingType.equals("form")) {
            return handleForm(parameter, name, fieldMetaInfo, req);
        } else if (bindingType.equals("cookie")) {
            // Returns the value of the first cookie with that name; a request without cookies
            // gives null.
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (int i = 0; i < cookies.length; i++) {
                    Cookie cookie = cookies[i];
                    if (cookie.getName().equals(name)) {
                        return cookie.getValue();
                    }
                }
            }
            return null;
        } else if (bindingType.equals("header")) {
            return req.getHeader(name);
        } else if (bindingType.equals("body")) {
            return parseBody(parameter, fieldMetaInfo, req);
        }
        return null;
    }
    
    /**
     * Reads a form parameter for the following content types:
     * 
     * <p>a. application/x-www-form-urlencoded (the value is read as a request parameter)</p>
     * <p>b. multipart/form-data (the value is read from the named part)</p>
     * <p>c. multipart/mixed (the value is read from the named part)</p>
     */
    private Object handleForm(RestServerParameter parameter, String name, FieldMetaInfo fieldMetaInfo,
        HttpServletRequest req) throws IOException, ServletException, TransformException {
        
        String contentType = RestServerHelper.getMimeType(req.getContentType());
        // "application/x-www-form-urlencoded"
        if(CONTENT_TYPE_FORM_URLENCODED.equals(contentType)) {
            String valueAsParams = req.getParameter(name);
            DesignerType designerType = fieldMetaInfo.getDesignerType();
            // A raw message field gets the string wrapped as a raw message; a missing parameter
            // stays null so the required-field check in handleImpl can catch it.
            if (DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType) && valueAsParams != null) {
                return new StringInputSource(valueAsParams);
            } else {
                return valueAsParams;
            }
        
        // "multipart/form-data" || "multipart/mixed"
        } else if(CONTENT_TYPE_FORM_MULTIPART.equals(contentType) || CONTENT_TYPE_FORM_MIXED.equals(contentType)) {
            // A multipart request without parts, or without the named part, gives null.
            if (req.getParts().isEmpty()) {
                return null;
            }
            Part part = req.getPart(name);
            if(part == null) {
                return null;
            }
            
            DesignerType designerType = fieldMetaInfo.getDesignerType();
            InputStream partInputStream = part.getInputStream();
            // Uses the part's own charset, UTF-8 when it declares none.
            String encoding = RestServerHelper.getCharset(part.getContentType(), "UTF-8");
            if(DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType)) {
                RawMessage rawMessage = prepareRawMessage(parameter, encoding, partInputStream);
                // The raw message keeps the part's mime type and submitted file name as its
                // content-type and file.name properties.
                updateFormHeader(part, rawMessage);
                return rawMessage;
            } else {
                String value = IOUtil.readStreamAsString(partInputStream, encoding);
                // Converted with the parameter's designer type rather than the field's.
                return parameter.getDesignerType().parse(value);
            }
        // None of the above
        } else {
            return null;
        }
    }

    private void updateFormHeader(Part part, RawMessage rawMessage) {
        String contentType = part.getContentType();
        rawMessage.setProperty("content-type", RestServerHelper.getMimeType(contentType));
        rawMessage.setProperty("file.name", part.getSubmittedFileName());
    }

    private Object parseBody(RestServerParameter parameter, FieldMetaInfo fieldMetaInfo, HttpServletRequest req)
            throws TransformException {
        String contentType = req.getContentType();
        // A request without Content-Type is read as JSON, and its encoding falls back to UTF-8
        // below.
        if (StringUtils.isEmpty(contentType)) {
            contentType = CONTENT_TYPE_APPLICATION_JSON;
        }
        String contentTypeLowerCase = contentType.toLowerCase();
        // The encoding is the text after charset= in the lowercased header, UTF-8 if empty; for
        // text/xml; charset=iso-8859-1 the encoding is iso-8859-1 and the mime type kept for
        // getFormat is text/xml.
        String encodingPart = StringUtils.rightStrExact(contentTypeLowerCase, ";");
        String encoding = StringUtils.rightStrExact(encodingPart, "charset=");
        if (StringUtils.isEmpty(encoding)) {
            encoding = "UTF-8";
        }
        contentTypeLowerCase = StringUtils.leftStr(contentTypeLowerCase, ";");
        InputStreamRawMessage streamInputSource= null;
        try {
            ServletInputStream inputStream = req.getInputStream();

            // Data object and section fields are parsed from the stream with the message named by
            // the parameter; the format follows the mime type and is null for types other than
            // JSON, XML or text/plain.
            if (isDataObjectType(fieldMetaInfo)) {
                String format = getFormat(contentTypeLowerCase);
                String messageName = parameter.getMessageName();
                Message message = lookupMessage(messageName);
                
                streamInputSource = new InputStreamRawMessage(inputStream, true);
                streamInputSource.setEncoding(encoding);
                // A single message is parsed with the format set in a fresh context; a repeating
                // parameter fills the section of a one-section wrapper named after the message
                // from JSON or XML and returns that section.
                if (!parameter.isRepeating()) {
                    TransformContext cxt = new TransformContextImpl();
                    
                    cxt.setProperty(MESSAGE_FORMAT, format);
                    return message.parse(streamInputSource, cxt);
                } else {
                    SimpleGenericDataObject wrapperDataObject = getWrapperDataObject((InternalMessage) message, messageName);
                    DataObjectSection section = wrapperDataObject.getSection(messageName);
                    if (MESSAGE_FORMAT_JSON.equalsIgnoreCase(format)) {
                        DataObjectFunctions.fromJSON(section, streamInputSource);
                    } else if (MESSAGE_FORMAT_XML.equalsIgnoreCase(format)) {
                        DataObjectFunctions.fromText(section, streamInputSource);
                    }
                    return section;
                }
            } else if (fieldMetaInfo.getDesignerType().equals(DesignerType.DESIGNER_RAW_MESSAGE_TYPE)) {
                // A raw message field takes the stream itself, in the form the parameter chooses,
                // and handleImpl disposes it after the flow.
                return prepareRawMessage(parameter, encoding, inputStream);
            } else {
                // Any other field gets the whole body as a string, converted afterwards by
                // stringToValue.
                return readStreamAsString(inputStream, encoding);
            }
        } catch (RemoteException | NamingException| TransformRuntimeException e) {
            throw new TransformException(e.getMessage(), e);
        } catch (IOException e) {
            throw new TransformException(e.getMessage(), e);
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        } finally {
            // The parsing wrapper is disposed as soon as the data object is built, so the parsed
            // result must not depend on it.
            if(streamInputSource != null) {
                streamInputSource.dispose();
            }
        }
    }

    /*
     * Wraps the input stream in a raw message according to the parameter's raw message type.
     */
    private RawMessage prepareRawMessage(RestServerParameter parameter, String encoding, InputStream inputStream)
        throws TransformException, IOException {
        // CACHED appends the stream's content to a CachedMessage created with the encoding;
        // STREAMED wraps the stream in an InputStreamRawMessage and any other type in a
        // StreamInputSource, each with the encoding set.
        switch(parameter.getRawMessageType()) {
            case CACHED:
                final CachedMessage cachedMessage = new CachedMessage(encoding);
                cachedMessage.append(inputStream);
                return cachedMessage;
            case STREAMED:
                final InputStreamRawMessage streamRawMessage = new InputStreamRawMessage(inputStream, false);
                streamRawMessage.setEncoding(encoding);
                return streamRawMessage;
            default:
                RawMessage rawMessage = new StreamInputSource(inputStream, true);
                rawMessage.setEncoding(encoding);
                return rawMessage;
        }
    }
    
    /**
     * Maps a lowercased mime type without parameters to a message format: application/xml and
     * text/xml to xml, application/json and text/json to json, text/plain to plain, and anything
     * else to null.
     */
    private String getFormat(String content) {
        String format = null;
        if (content.equals(CONTENT_TYPE_APPLICATION_XML) || content.equals(CONTENT_TYPE_TEXT_XML)) {
            format = MESSAGE_FORMAT_XML;
        } else if (content.equals(CONTENT_TYPE_APPLICATION_JSON) || content.equals(CONTENT_TYPE_TEXT_JSON)) {
            format = MESSAGE_FORMAT_JSON;
        } else if (content.equals(CONTENT_TYPE_TEXT_PLAIN)) {
            format = MESSAGE_FORMAT_PLAIN;
        }
        return format;
    }

    /**
     * Builds a data object named messageName plus List with one section field named messageName
     * whose element layout is the message's normalized object, so Order gives OrderList holding
     * section Order. Each new section element is a fresh normalized object; if creating one
     * throws, it is logged and null returned.
     */
    private SimpleGenericDataObject getWrapperDataObject(final InternalMessage internalMessage, String messageName)
            throws RemoteException {
        NormalizedObject normalizedObject = internalMessage.createNormalizedObject();
        DataObjectMetaInfo info = new DataObjectMetaInfoImpl(messageName + "List",
                new FieldMetaInfo[] { new SectionMetaInfoImpl(normalizedObject.getMetaInfo(), messageName) });

        return new SimpleGenericDataObject(info) {
            public DataObject createSectionElement(int secIndex, DataObjectSection dataObjectSection)
                    throws FieldNotFoundException {
                try {
                    return internalMessage.createNormalizedObject();
                } catch (RemoteException e) {
                    logger.error(e.getMessage(), e);
                }
                return null;
            }
        };
    }

    /**
     * Looks up the named message through a lookup context created once and then reused.
     */
    private Message lookupMessage(String messageName) throws NamingException {
        if(lookupContext == null) {
            lookupContext = LookupContextFactory.getLookupContext();
        }
        
        Message message = lookupContext.lookupMessage(messageName);
        return message;
    }

    /**
     * Reads the whole stream as text; a null encoding uses the platform default charset.
     */
    private Object readStreamAsString(ServletInputStream inputStream, String encoding) throws IOException {
        InputStreamReader in;
        if (encoding != null) {
            in = new InputStreamReader(inputStream, encoding);
        } else {
            in = new InputStreamReader(inputStream);
        }

        return IOUtil.readString(new BufferedReader(in));
    }
    
    private boolean isDataObjectType(FieldMetaInfo fieldMetaInfo) {
        return fieldMetaInfo.getDesignerType() == DesignerType.DESIGNER_DATAOBJECT_TYPE
                || fieldMetaInfo.getDesignerType() == DesignerType.DESIGNER_SECTION_TYPE;

    }
    
    /**
     * Always parses as JSON, whatever the request content type; used for data object fields
     * supplied as text, such as a query value holding a JSON object.
     */
    private DataObject parse(RestServerParameter parameter, String data) throws IOException, NamingException,
            TransformException {
        String messageName = parameter.getMessageName();
        Message message = lookupMessage(messageName);
        StringInputSource streamInputSource = new StringInputSource(data);
        TransformContext cxt = new TransformContextImpl();
        cxt.setProperty(MESSAGE_FORMAT, MESSAGE_FORMAT_JSON);
        return message.parse(streamInputSource, cxt);
    }
    
    /**
     * Binds service path components from the first element and operation components from where the
     * service components end; for path /orders/42 with service component orders and one operation
     * component, that component receives 42.
     */
    private void bindRestOperation(RestServerOperation restOperation, String fullPath, Map values) {
        String[] pathElements = RestServerHelper.toPathElements(fullPath);
        RestServerService restService = (RestServerService) restOperation.getRestService();
        PathComponent[] pathComponents = restService.getPathComponents();
        int matchIndex = bind(pathElements, 0, pathComponents, values);
        bind(pathElements, matchIndex, restOperation.getPathComponents(), values);
    }
    
    /**
     * Returns the first operation, in definition order, whose service components match a prefix of
     * the path and whose own components, matched after that prefix, end exactly at the last
     * element, with the method compared case-insensitively; definition order therefore decides
     * between overlapping paths.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private RestServerOperation findServiceOperation(String fullPath, String operation) {
        String[] pathElements = RestServerHelper.toPathElements(fullPath);
        for(int k=0; k < serviceDefManager.size(); k++) {
            RestServerServiceDefs serviceDefs = serviceDefManager.get(k);
            for (int i = 0, l = serviceDefs.getRestServices().size(); i < l; i++) {
                RestServerService restService = (RestServerService) serviceDefs.getRestServices().get(i);
                int matchIndex = RestServerHelper.getMatchIndex(pathElements, 0, restService.getPathComponents());
                if (matchIndex == -1) {
                    continue;
                }
                for (int j = 0, m = restService.getRestOperations().size(); j < m; j++) {
                    RestServerOperation restOperation = (RestServerOperation) restService.getRestOperations().get(j);
                    if (restOperation.getMethod().equalsIgnoreCase(operation)) {
                        PathComponent[] operationPathComponents = restOperation.getPathComponents();
                        int operationMatch = RestServerHelper
                                .getMatchIndex(pathElements, matchIndex, operationPathComponents);
                        if (operationMatch != -1 && operationMatch == pathElements.length) {
                            return restOperation;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Hands each path element to its component from startIndex until elements or components run
     * out; the result is startIndex plus the component count even when fewer elements were
     * present, so start 1 with 2 components and 2 elements binds one element and returns 3.
     */
    private int bind(String[] pathElements, int startIndex, PathComponent[] pathComponents, Map values) {
        int j = startIndex;
        while (true) {
            if (j >= pathElements.length) {
                break;
            }
            String pathElement = pathElements[j];
            if ((j-startIndex) == pathComponents.length) {
                break;
            }
            PathComponent pathComponent = pathComponents[j-startIndex];
            pathComponent.bindValue(pathElement, values);
            j++;
        }
        return startIndex + pathComponents.length;
    }

    /**
     * Copies request data into a new context under fixed prefixes: the first value of each
     * parameter, each header through getHeader, and each cookie, a later cookie with the same name
     * replacing an earlier one; a=1&a=2 stores query.a as 1.
     */
    private TransformContext populateContext(HttpServletRequest req) {
        TransformContext cxt = new TransformContextImpl();
        for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String[] parameterValues = req.getParameterValues(name);
            if (parameterValues != null && parameterValues.length > 0) {
                String paramValue = parameterValues[0];
                cxt.setProperty(REQUEST_QUERY + name, paramValue);
            }
        }
        for (Enumeration e = req.getHeaderNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            String value = req.getHeader(name);
            if (value != null) {
                String paramValue = value;
                cxt.setProperty(REQUEST_HEADER + name, paramValue);
            }
        }
        Cookie[] cookies = req.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie cookie = cookies[i];
                cxt.setProperty(REQUEST_COOKIE + cookie.getName(), cookie.getValue());
            }
        }
        return cxt;
    }
}
