/*
 * Overrides of the base REST XML reader supply the client-specific parts of a service definition.
 * They create client service, operation, parameter and response objects and read extra definition
 * data from named child elements. Operations gain a content type and a non-blocking flag that
 * defaults to false. Response parameters gain a repeat flag only for data-object types, and a raw
 * message type, defaulting to in-memory, only for raw types. Handler listeners, SSL connection
 * info and service-registry names are read into the definitions, and error codes are prefixed
 * before being thrown.
 */
package com.ixnodor.transform.runtime.rest.client.serial;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;
import com.ixnodor.transform.runtime.rest.RawMessageTypeEnum;
import com.ixnodor.transform.runtime.rest.RestException;
import com.ixnodor.transform.runtime.rest.client.RestClientException;
import com.ixnodor.transform.runtime.rest.client.RestClientHandlerInfo;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestClientParameter;
import com.ixnodor.transform.runtime.rest.client.RestClientResponseParameter;
import com.ixnodor.transform.runtime.rest.client.RestClientService;
import com.ixnodor.transform.runtime.rest.client.RestClientServiceDefs;
import com.ixnodor.transform.runtime.rest.client.RestClientServiceRegistryInfo;
import com.ixnodor.transform.runtime.rest.serial.xml.AbstractRestServiceXML;
import com.ixnodor.transform.util.ssl.SSLConnectionInfoXML;

import org.w3c.dom.Element;

/**
 * Reads the XML file for the RESTful service definition from which a
 * corresponding java based service definition can be built for the RESTful service.
 */
public class RestClientXML extends AbstractRestServiceXML {
    
    /**
     * Root element name, returned by getRootTag.
     */
    public static final String REST_CLIENT_TAG = "restclient";
    public static final String CONTENT_TYPE_TAG = "content-type";
    /**
     * Child element of an operation that holds its blocking mode; when it is absent, the operation
     * is blocking.
     */
    public static final String NON_BLOCKING_TAG = "non-blocking";
    public static final String ERROR_RESPONSE_TAG = "error-response";

    /**
     * Child elements of handler-info that name the listeners.
     */
    public static final String REST_CLIENT_LISTENER = "rest-client-listener";
    public static final String SERVICE_DISCOVERY_LISTENER = "service-discovery-listener";

    
    public static final String SERVICES_REGISTRY_ENABLE = "services-registry-enable";
    /**
     * The manager-node and registry-name keys are read from the service-registry-info element.
     */
    public static final String SERVICES_MANAGER_NODE = "services-manager-node";
    public static final String SERVICE_REGISTRY_TYPE = "service-registry-type";
    public static final String SERVICE_REGISTRY_NAME = "service-registry-name";

    public static final String SSL_CONNECTION_INFO = "connection-info";

    @Override
    protected void onError(String code, String[] args) throws RestException {
        // The code is prefixed before the formatted message is built, so a code of 12 becomes
        // RC12.
        code = "RC" + code;
        // A null argument array yields the message without arguments; a non-empty one supplies
        // arguments for formatting.
        if (args == null) {
            throw RestClientException.restClientExceptionFormatted(code);
        }
        if (args.length > 0) {
            throw RestClientException.restClientExceptionFormatted(code, args);
        }

    }

    @Override
    protected void readAdditionalServiceDefInfo(AbstractRestServiceDefs restServiceDefs, Element nd) {
        // These casts rely on the definitions having come from getRestServiceDefs, which creates
        // client definitions.
        RestClientServiceDefs restClientServiceDef = (RestClientServiceDefs)restServiceDefs;
        Element handlerElement =  getSingleChildElement(nd, "handler-info");
        // Without a handler-info element, both listeners stay unset.
        if (handlerElement != null) {
           RestClientHandlerInfo clientHandlerInfo = (RestClientHandlerInfo)restServiceDefs.getHandlerInfo();
           clientHandlerInfo.setRestClientListener(getSingleChildElementValue(handlerElement, REST_CLIENT_LISTENER));
           clientHandlerInfo.setServiceDiscoveryListener(getSingleChildElementValue(handlerElement, SERVICE_DISCOVERY_LISTENER));
        } 
        // The connection-info element is passed exactly as it was looked up, possibly null, and
        // SSLConnectionInfoXML.read decides how to handle it.
        SSLConnectionInfoXML.read(restClientServiceDef.getConnectionInfo(), getSingleChildElement(nd, SSL_CONNECTION_INFO));
    }

    @Override
    protected void readServiceRegistryInfo(AbstractRestServiceDefs restServiceDefs, Element nd) {
         Element serviceRegistryElement = getSingleChildElement(nd, "service-registry-info");
         // Without a service-registry-info element, the registry info is left untouched.
         if (serviceRegistryElement != null) {
        	     RestClientServiceRegistryInfo serviceRegistryInfo = 
        	              (RestClientServiceRegistryInfo)restServiceDefs.getServiceRegistryInfo();
        	     serviceRegistryInfo.setServicesManagerNodeName(getSingleChildElementValue(
        	    		 serviceRegistryElement, SERVICES_MANAGER_NODE));
        	     serviceRegistryInfo.setServiceRegistryName(getSingleChildElementValue(
        	    		 serviceRegistryElement, SERVICE_REGISTRY_NAME));
        	     
         }
    }

    @Override
    protected AbstractRestServiceDefs getRestServiceDefs() {
        // The definitions created here are client definitions, which is what the casts in the read
        // methods depend on.
        return new RestClientServiceDefs();
    }

    @Override
    public AbstractRestService getRestService(String name, String path, Element node) {
        RestClientService restService = new RestClientService(name, path);
        return restService;
    }
	
    @Override
    public AbstractRestOperation getRestOperation(AbstractRestService restService, String name, String method, String path, Element node) {
        RestClientOperation restOperation = new RestClientOperation(restService, name, method, path);
        restOperation.setContentType(getSingleChildElementValue(node, CONTENT_TYPE_TAG));
        // A missing non-blocking element yields false, so operations block unless the XML says
        // otherwise.
        restOperation.setNonBlocking(getSingleChildElementBooleanValue(node, NON_BLOCKING_TAG, false));
        return restOperation;
    }

    @Override
    public AbstractRestParameter getRestParameter(String name, Element node) {
        RestClientParameter restParameter = new RestClientParameter(name);
        return restParameter;
    }

    @Override
    public AbstractRestResponseParameter getRestResponseParameter(String name, int code, Element node) {
        // The status code identifies the response parameter; the name is kept only as its
        // description.
        RestClientResponseParameter responseParameter = new RestClientResponseParameter(code);
        responseParameter.setDescription(name);
        DesignerType designerType = getDesignerType(name, node);
        // The repeat flag is read only for data-object types; other types keep the parameter's
        // default.
        if (DesignerType.DESIGNER_DATAOBJECT_TYPE.equals(designerType)) {
            responseParameter.setRepeating(getSingleChildElementBooleanValue(node, "repeat", false));
        }
        responseParameter.setDesignerType(designerType);
        if (isRawMessageType(designerType)) {
            // valueOf needs an exact enum constant name and throws IllegalArgumentException on any
            // other; with no rawmessagetype element, the INMEMORY name is used.
            responseParameter.setRawMessageType(RawMessageTypeEnum.valueOf(getSingleChildElementValue(node, "rawmessagetype", RawMessageTypeEnum.INMEMORY.name())));
        }
        return responseParameter;
    }

    /**
     * Matches REST_CLIENT_TAG, the root element name of a REST client definition file.
     */
    public String getRootTag() {
        return REST_CLIENT_TAG;
    }
}
