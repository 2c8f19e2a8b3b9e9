/*
 * Servlet listener that registers the REST server's service definitions with a registry bootstrap
 * loaded by class name, and deregisters them on stop. The two-argument constructor creates the
 * bootstrap and adds a health check that reports its status. onStart and onStop use that
 * bootstrap, so the listener must be built with that constructor before they run. On start it
 * chooses the application details and resolves host, scheme, port and base path from layered
 * sources. It then reads registry settings from two init parameters into a context, builds one
 * info tree for each definitions set that names a registry, and passes them all to register.
 */
package com.ixnodor.transform.runtime.rest.server.registry;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.common.IRegistryBootStrap;
import com.ixnodor.transform.runtime.common.IServiceDefsInfo;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.server.RestInvocationInfo;
import com.ixnodor.transform.runtime.rest.server.RestResponseInfo;
import com.ixnodor.transform.runtime.rest.server.RestServer;
import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerException;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceRegistryInfo;
import com.ixnodor.transform.runtime.rest.server.handler.ApplicationProperties;
import com.ixnodor.transform.runtime.rest.server.handler.ApplicationPropertyHandler;
import com.ixnodor.transform.runtime.rest.server.handler.DefaultApplicationPropertyHandler;
import com.ixnodor.transform.runtime.rest.server.handler.ServletListener;
import com.ixnodor.transform.runtime.rest.server.handler.health.AbstractHealthCheckHandler;
import com.ixnodor.transform.runtime.rest.server.handler.health.HealthCheckBuilder;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ServiceRegistryListener implements ServletListener {

    protected static Log log = LogFactory.getRuntimeLog("RESTServer.service-registry");

    /**
     * Set only by the two-argument constructor; the health check and both lifecycle methods read
     * it.
     */
    IRegistryBootStrap registryBootStrap;

    public ServiceRegistryListener() {

    }

    public ServiceRegistryListener(RestServerServiceRegistryInfo registryInfo, RestServer restServer) throws RestServerException {

        try {
            // Loads the implementation reflectively with this class's loader, initialising it,
            // then builds it through its no-argument constructor. A missing class or failed
            // construction surfaces as RestServerException.
            Class<?> bootStrapClass = Class.forName("com.ixnodor.transform.runtime.servicesmanager.registry.RegistryBootStrapImpl", true, getClass().getClassLoader());
            registryBootStrap = (IRegistryBootStrap) bootStrapClass.newInstance();
            AbstractHealthCheckHandler healthCheckHandler = new AbstractHealthCheckHandler() {

                @Override
                public String getName() {

                    return "Services Manager";
                }

                @Override
                public void doCheck(HealthCheckBuilder healthCheckBuilder) throws Exception {

                    try {
                        // On each check, reads the bootstrap's current status map and reports it
                        // as the details of an up result. Any exception from the bootstrap is
                        // passed to onException instead of escaping the check.
                        Map<String, List> status = registryBootStrap.getStatus();
                        healthCheckBuilder.onUp().addDetails(status);


                    } catch (Exception e) {
                        healthCheckBuilder.onException(e);
                    }
                }
            };
            // The check is added at construction, so it exists before onStart has registered
            // anything.
            restServer.addHealthCheckHandler(healthCheckHandler);

        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            throw new RestServerException(e);
        } catch (Exception e) {
            throw new RestServerException(e);
        }

    }

    public void onStart(List<RestServerServiceDefs> restServiceDefs, ServletConfig servletConfig) throws RestServerException {

        try {
            RestServerApplication restApplicationInfo = null;


            // Uses the first definitions set whose application has a non-empty name and ignores
            // the rest. For example, [no app, app "", app "orders", app "billing"] picks "orders".
            for (int i = 0; i < restServiceDefs.size(); i++) {
                RestServerApplication restApplication = (RestServerApplication) restServiceDefs.get(i).getRestApplication();

                if (restApplication != null) {
                    String appName = restApplication.getName();

                    if (StringUtils.isNotEmpty(appName)){
                        restApplicationInfo = restApplication;
                        break;

                    }
                }
            }
            // If no set qualifies, an application with a fixed name, version 1.0.0 and an empty
            // description is built instead, so later steps always have a name.
            if (restApplicationInfo == null) {

                log.warn("Unable to find REST Service Details in REST Server. Using default name 'Volante Application'.");
                restApplicationInfo = new RestServerApplication();
                restApplicationInfo.setName("Volante Application");
                restApplicationInfo.setVersion("1.0.0");
                restApplicationInfo.setDescription("");

            }
            // Must run before the info list is built, because the WarName metadata it records can
            // replace the application name there.
            ApplicationProperties applicationProperties = getApplicationProperties(servletConfig, restApplicationInfo);

            // Receives the key/value pairs from both registry init parameters and is passed to
            // register along with the info list.
            TransformContext cxt = new TransformContextImpl();
            // Parameters are given as "key=value;key=value"
            String serviceRegistryURLParamters = servletConfig.getInitParameter(SERVICE_REGISTRY_URL);


            if (serviceRegistryURLParamters != null) {
                // Pairs are split on ';' and each pair at its first '=': "a=1;b=2" sets a=1 and
                // b=2. A value holding ';' breaks the pairing, and a pair without '=' throws,
                // which is wrapped below.
                String[] serviceRegistryData = serviceRegistryURLParamters.split(";");
                for (int i = 0; i < serviceRegistryData.length; i++) {
                    int eq = serviceRegistryData[i].indexOf('=');
                    cxt.setProperty(serviceRegistryData[i].substring(0, eq), serviceRegistryData[i].substring(eq + 1));
                }
            }

            // Parsed the same way as the URL parameter and written into the same context after it.
            String serviceRegistryDataSourceParamters = servletConfig.getInitParameter(SERVICE_REGISTRY_DATASOURCE);
            if (serviceRegistryDataSourceParamters != null) {
                String[] serviceRegistryData = serviceRegistryDataSourceParamters.split(";");
                for (int i = 0; i < serviceRegistryData.length; i++) {
                    int eq = serviceRegistryData[i].indexOf('=');
                    cxt.setProperty(serviceRegistryData[i].substring(0, eq), serviceRegistryData[i].substring(eq + 1));
                }
            }

            // Only definitions sets that name a registry are included; the chosen application's
            // name serves as the fallback application name.
            List<IServiceDefsInfo> serviceDefsInfoList = getServiceDefsInfoList(restServiceDefs, applicationProperties, restApplicationInfo.getName());

            registryBootStrap.register(serviceDefsInfoList, cxt);

        } catch (RestServerException e) {
            // A RestServerException from the helpers passes through unchanged; every other
            // exception is wrapped once.
            throw e;
        } catch (TransformException e) {
            throw new RestServerException(e);
        } catch (Exception e) {
            throw new RestServerException(e);
        }
    }

    /**
     * Does no per-request work; registry activity happens only in onStart and onStop.
     */
    public void onRequest(RestInvocationInfo invocationInfo) throws RestServerException {

    }

    public void onResponse(RestResponseInfo responseInfo) throws RestServerException {

    }

    public void onStop(List<RestServerServiceDefs> restServiceDefs) throws RestServerException {

        try {
            // Undoes the registration made in onStart; any failure is wrapped as
            // RestServerException.
            registryBootStrap.deRegister();
        } catch (TransformException e){
            throw new RestServerException(e);
        } catch (Exception e) {
            throw new RestServerException(e);
        }

    }

    private List<IServiceDefsInfo> getServiceDefsInfoList(List<RestServerServiceDefs> restServiceDefs, ApplicationProperties appProps, String name) {
        List<IServiceDefsInfo> serviceDefsInfoList = new ArrayList<IServiceDefsInfo>();
        for (int i = 0; i < restServiceDefs.size(); i++) {
            RestServerServiceDefs restServiceDef = restServiceDefs.get(i);
            RestServerServiceRegistryInfo serviceRegistryInfo = (RestServerServiceRegistryInfo) restServiceDef.getServiceRegistryInfo();

            // Definitions whose registry name is empty are skipped and get no info tree.
            if (StringUtils.isNotEmpty(serviceRegistryInfo.getServiceRegistryName())) {
                String appName = name;
                // The WarName entry, written by updateAppPropsFromWebXML, replaces the application
                // name when it is non-empty. A context "/orders" gives appName "orders"; the root
                // context gives "", so the application name is kept.
                String warName = (String) appProps.getMetaData().get("WarName");
                if (StringUtils.isNotEmpty(warName)) appName = warName;
                // A new AppInfoImpl is built for each definitions set, each from the same
                // ApplicationProperties object.
                AppInfoImpl appInfo = new AppInfoImpl(appProps, appName);
                ServiceDefsInfoImpl serviceDefsInfo = new ServiceDefsInfoImpl(restServiceDef, appInfo);
                // Attached after construction, because ServiceDefsInfoImpl takes no service
                // manager info in its constructor.
                serviceDefsInfo.setServiceManagerInfo(new ServiceManagerInfoImpl(serviceRegistryInfo));
                serviceDefsInfoList.add(serviceDefsInfo);
            }

        }
        return serviceDefsInfoList;
    }

    private ApplicationProperties getApplicationProperties(ServletConfig servletConfig, RestServerApplication restApplication) throws RestServerException {
        // Compute host, basePath, port and scheme from the REST application, the handler and web.xml, then defaults

        ApplicationProperties prop = new ApplicationProperties();
        // Later sources override earlier ones: the REST application first, then the property
        // handler, then init parameters. For example, application host "a", handler host "b" and
        // no host init parameter give "b".
        updateAppPropsFromRestApplication(restApplication, prop);

        ApplicationPropertyHandler appPropHandler = getApplicationPropertyHandler(servletConfig);

        updateAppPropsFromHandler(appPropHandler, prop);

        updateAppPropsFromWebXML(servletConfig, prop);

        // Defaults run only when host, scheme or port is still unset, and they fill only the
        // missing fields. Host "api", an empty scheme and port 0 become api, http and 8080. The
        // base path gets no default.
        if (StringUtils.isEmpty(prop.getHost()) || StringUtils.isEmpty(prop.getScheme()) || prop.getPort() == 0) {

            updateAppPropsToDefault(prop);
        }
        return prop;
    }


    private void updateAppPropsFromWebXML(ServletConfig servletConfig, ApplicationProperties appProps) throws RestServerException {
        String warName = "WarName";
        try {

            // getProperty returns null for empty parameters, so an empty init parameter never
            // overwrites an earlier value.
            String host = (String) getProperty(servletConfig, "host");
            String scheme = (String) getProperty(servletConfig, "scheme");
            String _port = (String) getProperty(servletConfig, "port");

            String basePath = (String) getProperty(servletConfig, "basepath");
            if (StringUtils.isNotEmpty(scheme)) {
                appProps.setScheme(scheme);
            }
            if (StringUtils.isNotEmpty(host)) {
                appProps.setHost(host);
            }
            if (StringUtils.isNotEmpty(_port)) {
                // A non-numeric port makes parseInt throw, which is reported as
                // RestServerException.
                appProps.setPort(Integer.parseInt(_port));
            }
            // The base path is always set here, from the basepath parameter or else from the
            // servlet mappings. This replaces any value from the earlier sources, even with an
            // empty string when no mapping yields one.
            if (StringUtils.isEmpty(basePath)) {
                basePath = getBasePathFromServlet(servletConfig);
            }
            appProps.setBasePath(basePath);

            // Stores the context path with every slash removed: "/orders" gives "orders", "/a/b"
            // gives "ab", and the root context gives "".
            appProps.getMetaData().put(warName, servletConfig.getServletContext().getContextPath().replace("/", ""));

        } catch (Exception e) {
            throw new RestServerException(e);
        }
    }

    private String getBasePathFromServlet(ServletConfig servletConfig) throws RestServerException {

        StringBuilder urlMappings = new StringBuilder();
        String servletName = servletConfig.getServletName();
        ServletContext servletContext = servletConfig.getServletContext();

        try {
            // Servlet mappings from ServletRegistration, available with j2ee 1.6 and above
            Collection<String> mappings = servletContext.getServletRegistration(servletName).getMappings();

            log.debug("Runtime environment contains 1.6 or above version of j2ee.jar available. So, started to find basepath dynamically.");

            Iterator<String> iterator = mappings.iterator();
            while(iterator.hasNext()){
                String url = iterator.next();
                int wildcard = url.lastIndexOf("/*");
                url = wildcard >= 0 ? url.substring(0, wildcard) : "";
                urlMappings.append(servletContext.getContextPath());
                urlMappings.append(url);
                if(iterator.hasNext()){
                    urlMappings.append(",");
                }
            }

        } catch (NoSuchMethodError e1) {

            // Older servlet APIs lack this call and fail with NoSuchMethodError before anything is
            // appended, so an empty string is returned.
            log.debug("Could not read Servlet URL Mappings. Runtime environment contains lower version of j2ee.jar. version 1.6 or above required to pick basepath dynamically.");

        } catch (Exception e) {
            throw new RestServerException(e);
        }

        return urlMappings.toString();
    }


    // Update appProps with properties from input appPropHandler object
    private void updateAppPropsFromHandler(ApplicationPropertyHandler handler, ApplicationProperties appProps) throws RestServerException {
        try {

            // Handler values override only when present: non-empty strings, and a port above zero.
            // A port of 0 or below leaves the earlier port unchanged.
            ApplicationProperties handlerProp = handler.getApplicationProperty();
            // Update appProps
            String scheme = handlerProp.getScheme();
            String host = handlerProp.getHost();
            int port = handlerProp.getPort();
            String basePath = handlerProp.getBasePath();
            if (StringUtils.isNotEmpty(scheme)) {
                appProps.setScheme(scheme);
            }
            if (StringUtils.isNotEmpty(host)) {
                appProps.setHost(host);
            }
            if (port > 0) {
                appProps.setPort(port);
            }
            if (StringUtils.isNotEmpty(basePath)) {
                appProps.setBasePath(basePath);
            }
        } catch (Exception e) {
            throw new RestServerException(e);
        }

    }

    // update appProps with RestService information available with restApplication
    private void updateAppPropsFromRestApplication(RestServerApplication restApplication,
                                                   ApplicationProperties appProps)
            throws RestServerException {
        try {
            if (restApplication != null) {
                if (StringUtils.isNotEmpty(restApplication.getScheme())) {
                    appProps.setScheme(restApplication.getScheme());
                }

                if (StringUtils.isNotEmpty(restApplication.getHostName())) {
                    appProps.setHost(restApplication.getHostName());
                }

                // Ports -1 and -2 are skipped and leave the port unchanged; any other value, 0
                // included, is copied.
                if (-1 != restApplication.getPort() && -2 != restApplication.getPort()) {
                    appProps.setPort(restApplication.getPort());
                }

                if (StringUtils.isNotEmpty(restApplication.getBasePath())) {
                    appProps.setBasePath(restApplication.getBasePath());
                }
            }
        } catch (Exception e) {
            throw new RestServerException(e);
        }
    }

    // update defaults
    private void updateAppPropsToDefault(ApplicationProperties appProps) {

        // Each default is applied on its own, and only to a field that is empty or zero.
        if (StringUtils.isEmpty(appProps.getHost())) {
            appProps.setHost("localhost");
        }
        if (StringUtils.isEmpty(appProps.getScheme())) {
            appProps.setScheme("http");
        }
        if (appProps.getPort() == 0) {
            appProps.setPort(8080);
        }

    }

    // get value for property 'propertyName' from ServletConfig, or null if it is not set
    private Object getProperty(ServletConfig servletConfig, String propertyName) {
        // Returns null when the parameter is missing or empty.
        return getProperty(servletConfig, propertyName, null);
    }

    // get the init parameter 'propertyName', or defaultValue if it is empty
    private Object getProperty(ServletConfig servletConfig, String propertyName, Object defaultValue) {
        // Init Parameters
        String initParameter = servletConfig.getInitParameter(propertyName);

        // An empty string is treated like a missing parameter and yields the default.
        if (StringUtils.isNotEmpty(initParameter)) {
            return initParameter;
        }
        return defaultValue;
    }

    /**
     * Init parameter names read in onStart. Each value is a ';'-separated list of key=value pairs.
     */
    public final static String SERVICE_REGISTRY_DATASOURCE = "service-registry-datasource";
    public final static String SERVICE_REGISTRY_URL = "service-registry-url";

    /*
    * Creates the application property handler named in the servlet config, or the default handler.
    *
    */
    private ApplicationPropertyHandler getApplicationPropertyHandler(ServletConfig servletConfig) throws RestServerException {

        final String APP_PROP_HANDLER = "application-property-handler";

        String appPropHandlerName = servletConfig.getInitParameter(APP_PROP_HANDLER);
        ApplicationPropertyHandler appPropHandler = null;
        // A named class is loaded with this class's loader and built through its no-argument
        // constructor, and loading or access failures become RestServerException. A class that
        // does not implement ApplicationPropertyHandler fails the cast, and onStart wraps that
        // failure. Without the parameter, the default handler is used.
        if (appPropHandlerName != null) {

							/* Create the custom handler specified */
            try {
                Class<?> handlerClass = Class.forName(appPropHandlerName, true, ServiceRegistryListener.class
                        .getClassLoader());
                appPropHandler = (ApplicationPropertyHandler) handlerClass.newInstance();

            } catch (ClassNotFoundException e) {
                throw new RestServerException(e);
            } catch (IllegalAccessException e) {
                throw new RestServerException(e);
            } catch (InstantiationException e) {
                throw new RestServerException(e);
            }

        } else {
            appPropHandler = new DefaultApplicationPropertyHandler();
        }
        return appPropHandler;
    }
}
