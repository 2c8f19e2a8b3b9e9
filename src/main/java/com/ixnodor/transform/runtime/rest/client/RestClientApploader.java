/*
 * Builds one shared REST client registry when the class is first initialized, from resources found
 * on the classpath. The constructor reads every service properties file: each entry names a
 * definition XML, which RestClientXML parses into a RestClientServiceDefs stored by its name,
 * along with that service's listener list. It then feeds every restclient-settings.xml into
 * connectionInfo and loads connection settings from all collected definitions. Callers then look
 * up listeners, definitions, operations and the application by client node name. For
 * DEFAULT_REMOTE_INVOKABLE_NODE, services are created on demand by cloning the first defined
 * service.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.client.config.RestClientConnectionInfo;
import com.ixnodor.transform.runtime.rest.client.discovery.ServiceDiscoveryListener;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientListener;
import com.ixnodor.transform.runtime.rest.client.serial.RestClientXML;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This is Apploader class for REST client.
 * Sets up the REST client at initialization according to configured resources
 */
public class RestClientApploader {

    public static final String REST_SERVICE_FILE_PATH = "com/evsano/rest/client/Service.properties";
    public static final String REST_CLIENT_SETTINGS_PATH = "restclient-settings.xml";
    public static final String REST_CLIENT_USE_SERVICE_MANAGER = "restclient.useservicemanager";

    public static final String DEFAULT_REMOTE_INVOKABLE_NODE = "VRPCRestClient";

    /**
     * Static fields initialize in textual order, so log must stay declared above the singleton;
     * the constructor logs, and it runs while the singleton field is being initialized.
     */
    protected static Log log = LogFactory.getRuntimeLog("RESTClient");

    // Singleton instance
    private static RestClientApploader apploader = new RestClientApploader();

    /**
     * Package-private, and replaceable through setConnectionInfo; filled by readRestClientSettings
     * and then by loadConnectionConfiguration.
     */
    RestClientConnectionInfo connectionInfo = new RestClientConnectionInfo();
    /**
     * Keyed by service definition name and written only by prepareListeners during construction,
     * so a definition whose listener setup failed has no entry here.
     */
    private Map<String, List<RestClientListener>> restListenerManager = new HashMap<>();
    /**
     * Keyed by definition name; a later definition with the same name replaces the earlier one.
     */
    private Map<String, RestClientServiceDefs> serviceDefs = new HashMap<>();
    /**
     * Returned by getRestClientListener for the remote node when the context flag is set; never
     * null after construction.
     */
    private List<RestClientListener> remoteInvocationListeners;

    /**
     * Order matters: loadConnectionConfiguration receives serviceDefs.values(), so updateResource
     * must have filled the map first, and connectionInfo has already read the settings files by
     * then.
     */
    private RestClientApploader() {
        RestClientXML clientXML = new RestClientXML();
        updateResource(clientXML);
        readRestClientSettings();
        connectionInfo.loadConnectionConfiguration(serviceDefs.values());
        initRemoteClient();
    }

    /**
     * The instance is created eagerly during class initialization, so every caller gets the same
     * fully loaded registry.
     */
    public static RestClientApploader getInstance() {
        return apploader;
    }

    /**
     * If the named class loads, the list holds one ServiceDiscoveryListener. If loading fails,
     * Class.forName throws: an Exception is logged at debug level and an Error is swallowed.
     * Either way the field ends as an empty list rather than null.
     */
    private void initRemoteClient() {
        remoteInvocationListeners = new ArrayList<>();
        String className = "com.ixnodor.transform.runtime.common.IAppInfo";
        try {
            Class<?> serviceManagerApplicationInterface = Class.forName(className);
            if (serviceManagerApplicationInterface != null) {
                remoteInvocationListeners.add(new ServiceDiscoveryListener());
                return;
            }
            log.info("Service Manager is not supported.");
        } catch (Exception e) {
            log.debug("Error while initializing Service Discovery Listener. ", e);
        } catch (Error e) {
        }
        remoteInvocationListeners = new ArrayList<>();
    }

    /**
     * Uses getResources, so every settings file with this name on the classpath is read in loader
     * order into the same connectionInfo. A file that fails to open or parse is logged and
     * skipped, and the remaining files are still read. If the lookup itself fails, nothing is
     * read.
     */
    private void readRestClientSettings() {
        Enumeration<URL> resources = null;
        try {
            resources = getClass().getClassLoader().getResources(REST_CLIENT_SETTINGS_PATH);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

        if (resources != null) {
            while (resources.hasMoreElements()) {
                URL url = resources.nextElement();
                try {
                    InputStream inputStream = url.openStream();
                    Document document = XMLUtils.createDocument(inputStream);
                    Element docElement = document.getDocumentElement();

                    connectionInfo.read(docElement);
                } catch (IOException | SAXException | ParserConfigurationException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Each properties entry's value is a classpath path to one definition XML, and the key is not
     * used. Paths that resolve to nothing are skipped silently. A failed properties load is logged
     * and leaves props with whatever was read, possibly nothing. Properties iterates in hash
     * order, so if two files define the same name, which one wins is not fixed.
     */
    private void updateResource(RestClientXML clientXML) {
        Enumeration resource = null;
        try {
            resource = getClass().getClassLoader().getResources(REST_SERVICE_FILE_PATH);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

        if (resource != null) {
            while (resource.hasMoreElements()) {
                URL restClientPackagePath = (URL) resource.nextElement();
                Properties props = new Properties();
                try {
                    props.load(restClientPackagePath.openStream());
                } catch (IOException e) {
                    log.error(e.getMessage(), e);
                }
                Iterator<Object> iterator = props.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String path = (String) props.get(key);
                    URL serviceFile = getClass().getClassLoader().getResource(path);
                    if (serviceFile != null) {
                        try {
                            RestClientServiceDefs restServiceDefs = (RestClientServiceDefs) clientXML
                                    .read(serviceFile.openStream());

                            // Registered before listeners are prepared. If prepareListeners
                            // throws, the definition stays usable but has no listener entry, and
                            // getRestClientListener returns an empty list for it.
                            addServiceDefs(restServiceDefs.getName(), restServiceDefs);

                            prepareListeners(restServiceDefs);
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * The remote node is skipped and gets no entry, because its listeners come from
     * remoteInvocationListeners. The casts rely on the RestClientServiceDefs constructor
     * installing the client-specific registry and handler info. Example: a registry name "orders"
     * and a listener class gives [ServiceDiscoveryListener, listener instance], in that order.
     * With no registry name and no listener, an empty list is stored.
     */
    private void prepareListeners(RestClientServiceDefs serviceDefs) throws RestClientException {
        if ("VRPCRestClient".equals(serviceDefs.getName())) {
            return;
        }

        List<RestClientListener> listeners = new ArrayList<>();

        // ------------ prepare ServiceRegistry listener
        RestClientServiceRegistryInfo serviceRegistryInfo = (RestClientServiceRegistryInfo) serviceDefs
                .getServiceRegistryInfo();

        if (StringUtils.isNotEmpty(serviceRegistryInfo.getServiceRegistryName())) {
            RestClientListener serviceDiscoveryListener = new ServiceDiscoveryListener();
            if (serviceDiscoveryListener != null) {
                listeners.add(serviceDiscoveryListener);
            }
        }

        // ------------ prepare listeners
        RestClientHandlerInfo handlerInfo = (RestClientHandlerInfo) serviceDefs.getHandlerInfo();

        String restListener = handlerInfo.getRestClientListener();

        prepareRestClientListener(listeners, restListener);

        restListenerManager.put(serviceDefs.getName(), listeners);
    }

    /**
     * Adds nothing when the class name is null or empty, or when instantiation fails and returns
     * null.
     */
    private void prepareRestClientListener(List<RestClientListener> listeners, String restListener) {
        if (StringUtils.isNotEmpty(restListener)) {
            RestClientListener handler = getRestClientListenerClass(restListener);
            if (handler != null) {
                listeners.add(handler);
            }
        }
    }

    /**
     * The context property must hold a Boolean, since it is cast directly. When the flag is false,
     * the remote node falls through to the map, finds no entry (prepareListeners skips it) and
     * gets a new empty list. For known names, the stored list itself is returned.
     */
    public List<RestClientListener> getRestClientListener(String restServiceDefName, TransformContext cxt) {
        boolean useServiceManager = (Boolean) cxt.getProperty(REST_CLIENT_USE_SERVICE_MANAGER, false);
        if (DEFAULT_REMOTE_INVOKABLE_NODE.equals(restServiceDefName) && useServiceManager) {
            return remoteInvocationListeners;
        }

        if (restListenerManager.containsKey(restServiceDefName)) {
            return restListenerManager.get(restServiceDefName);
        }

        return new ArrayList<>();
    }

    public void addServiceDefs(String name, RestClientServiceDefs restServiceDefs) {
        serviceDefs.put(name, restServiceDefs);
    }

    /**
     * Returns null for a name that was never registered.
     */
    public RestClientServiceDefs getRestServiceDefs(String clientNodeName) {
        return serviceDefs.get(clientNodeName);
    }

    /**
     * The remote path expects definitions to be registered under that name, because
     * getRemoteClientOperation uses restServiceDefs without a null check.
     */
    public RestClientOperation getRestOperation(String clientNodeName, String serviceName, String operationName)
            throws RestClientException {
        RestClientServiceDefs restServiceDefs = getRestServiceDefs(clientNodeName);

        if (DEFAULT_REMOTE_INVOKABLE_NODE.equals(clientNodeName)) {
            return getRemoteClientOperation(clientNodeName, serviceName, operationName, restServiceDefs);
        } else {
            return getRestOperation(clientNodeName, serviceName, operationName, restServiceDefs);
        }
    }

    /**
     * Checks each level in turn and fails at the first one missing: RC100 carries the node name,
     * RC101 the service name, and RC102 the operation name.
     */
    private RestClientOperation getRestOperation(String clientNodeName, String serviceName, String operationName,
            RestClientServiceDefs restServiceDefs) throws RestClientException {

        if (restServiceDefs != null) {
            AbstractRestService restService = restServiceDefs.getRestService(serviceName);
            if (restService != null) {
                AbstractRestOperation restOperation = restService.getRestOperation(operationName);
                if (restOperation != null) {
                    return (RestClientOperation) restOperation;
                } else {
                    throw RestClientException.restClientExceptionFormatted("RC102", operationName);
                }
            } else {
                throw RestClientException.restClientExceptionFormatted("RC101", serviceName);
            }
        } else {
            throw RestClientException.restClientExceptionFormatted("RC100", clientNodeName);
        }
    }

    /**
     * The first request for an unknown service name clones the first defined service, renames it
     * to serviceName, and renames the clone's first operation to operationName. The clone is then
     * added, so later requests find it. Example: ("VRPCRestClient", "svcA", "opX") with no svcA
     * yields the clone's operation named opX. The definitions need at least one service with at
     * least one operation, or get(0) throws.
     */
    private RestClientOperation getRemoteClientOperation(String clientNodeName, String serviceName,
            String operationName, RestClientServiceDefs restServiceDefs) throws RestClientException {
        if (restServiceDefs.getRestService(serviceName) != null) {
            return getRestOperation(clientNodeName, serviceName, operationName, restServiceDefs);
        } else { // double-checked locking
            synchronized (this) {
                // Rechecked under the lock so that two threads that both missed above do not each
                // add a clone for the same service name.
                if (restServiceDefs.getRestService(serviceName) != null) {
                    return getRestOperation(clientNodeName, serviceName, operationName, restServiceDefs);
                } else {
                    List<AbstractRestService> restServices = restServiceDefs.getRestServices();
                    AbstractRestService abstractRestService = restServices.get(0);
                    abstractRestService = (AbstractRestService) abstractRestService.clone();

                    List<AbstractRestOperation> restOperations = abstractRestService.getRestOperations();
                    AbstractRestOperation restOperation = restOperations.get(0);
                    restOperation.setName(operationName);

                    abstractRestService.setName(serviceName);
                    restServiceDefs.addRestService(abstractRestService);

                    return (RestClientOperation) restOperation;
                }
            }
        }
    }

    /**
     * The name must be registered; a null lookup result is dereferenced directly.
     */
    public RestClientApplication getRestApplication(String clientNodeName) {
        RestClientServiceDefs restServiceDefs = getRestServiceDefs(clientNodeName);
        //TODO: check if it is better to throw an exception if restServiceDefs not exist.
        return ((RestClientApplication) restServiceDefs.getRestApplication());

    }

    public RestClientConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Replaces the loaded object; the new instance gets none of the constructor's settings
     * reading.
     */
    public void setConnectionInfo(RestClientConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    /**
     * Loads and initializes the class through this class's loader, then calls its no-argument
     * constructor. Any failure, including a class that is not a RestClientListener, is logged
     * twice (the exception, then a summary with the class name) and yields null.
     */
    private RestClientListener getRestClientListenerClass(String className) {
        RestClientListener obj = null;

        try {
            Class<?> aClass = Class.forName(className, true, RestClientApploader.class.getClassLoader());
            obj = (RestClientListener) aClass.newInstance();
        } catch (Exception e) {
            if (RestClientApploader.log.isErrorEnabled()) {
                RestClientApploader.log.error(e);
            }
            RestClientApploader.log
            .error("Error initializing Custom Rest Client Listener : " + e.getClass().getSimpleName() + " - "
                    + className);
        }
        return obj;
    }

}
