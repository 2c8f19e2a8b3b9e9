/*
 * Reads a restclient XML definition into REST client model objects. It supplies the
 * client-specific factories for service defs, services, operations, parameters and response
 * parameters, and reads the client-only parts of a definition: handler listener names, service
 * registry names and SSL connection info. These methods override hooks of AbstractRestServiceXML,
 * so the base class decides when each one runs. Error codes reported through onError are raised
 * with an RC prefix.
 */
package com.ixnodor.transform.runtime.rest.client.serial;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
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
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.ssl.SSLConnectionInfoXML;

import org.w3c.dom.Element;

public class RestClientXML extends AbstractRestServiceXML {

    public static final String REST_CLIENT_TAG = "restclient";
    public static final String CONTENT_TYPE_TAG = "content-type";
    public static final String NON_BLOCKING_TAG = "non-blocking";
    public static final String ERROR_RESPONSE_TAG = "error-response";
    public static final String REST_CLIENT_LISTENER = "rest-client-listener";
    public static final String SERVICE_DISCOVERY_LISTENER = "service-discovery-listener";
    public static final String SERVICES_REGISTRY_ENABLE = "services-registry-enable";
    public static final String SERVICES_MANAGER_NODE = "services-manager-node";
    public static final String SERVICE_REGISTRY_TYPE = "service-registry-type";
    public static final String SERVICE_REGISTRY_NAME = "service-registry-name";
    public static final String SSL_CONNECTION_INFO = "connection-info";

    /**
     * Prefixes the code with RC and throws a RestClientException: without formatting arguments
     * when args is null, and with them when args has entries.
     */
    @Override
    protected void onError(String code, String[] args) throws RestException{
        code = "RC" + code;
        if(args == null){
            throw RestClientException.restClientExceptionFormatted(code);
        }
        else if(args.length > 0){
            throw RestClientException.restClientExceptionFormatted(code, args);
        }
    }

    @Override
    protected void readAdditionalServiceDefInfo(AbstractRestServiceDefs restServiceDefs, Element nd){
        // The cast holds for defs created by getRestServiceDefs below, which always returns a
        // RestClientServiceDefs.
        RestClientServiceDefs restClientServiceDef = (RestClientServiceDefs)restServiceDefs;

        // handler-info is optional; when it is absent the handler info is left untouched.
        Element handlerElement = getSingleChildElement(nd, "handler-info");
        if(handlerElement != null){
            RestClientHandlerInfo clientHandlerInfo = (RestClientHandlerInfo)restServiceDefs.getHandlerInfo();
            clientHandlerInfo.setRestClientListener(getSingleChildElementValue(handlerElement, REST_CLIENT_LISTENER));
            clientHandlerInfo.setServiceDiscoveryListener(getSingleChildElementValue(handlerElement, SERVICE_DISCOVERY_LISTENER));
        }

        // Runs whether or not a connection-info child exists, so a missing element is handled
        // inside SSLConnectionInfoXML.read.
        SSLConnectionInfoXML.read(restClientServiceDef.getConnectionInfo(), getSingleChildElement(nd, SSL_CONNECTION_INFO));
    }

    @Override
    protected void readServiceRegistryInfo(AbstractRestServiceDefs restServiceDefs, Element nd){
        // Only the services manager node and the registry name are read from
        // service-registry-info; without that element the registry info is not touched.
        Element serviceRegistryElement = getSingleChildElement(nd, "service-registry-info");
        if(serviceRegistryElement != null){
            RestClientServiceRegistryInfo serviceRegistryInfo = (RestClientServiceRegistryInfo)restServiceDefs.getServiceRegistryInfo();
            serviceRegistryInfo.setServicesManagerNodeName(getSingleChildElementValue(serviceRegistryElement, SERVICES_MANAGER_NODE));
            serviceRegistryInfo.setServiceRegistryName(getSingleChildElementValue(serviceRegistryElement, SERVICE_REGISTRY_NAME));
        }
    }

    @Override
    protected AbstractRestServiceDefs getRestServiceDefs(){
        return new RestClientServiceDefs();
    }

    @Override
    public AbstractRestService getRestService(String name, String path, Element node){
        RestClientService restService = new RestClientService(name, path);
        return restService;
    }

    @Override
    public AbstractRestOperation getRestOperation(AbstractRestService restService, String name, String method, String path, Element node){
        // Besides name, method and path, the operation takes its content-type text and a
        // non-blocking flag that defaults to false.
        RestClientOperation restOperation = new RestClientOperation(restService, name, method, path);
        restOperation.setContentType(getSingleChildElementValue(node, CONTENT_TYPE_TAG));
        restOperation.setNonBlocking(getSingleChildElementBooleanValue(node, NON_BLOCKING_TAG, false));
        return restOperation;
    }

    @Override
    public AbstractRestParameter getRestParameter(String name, Element node){
        RestClientParameter restParameter = new RestClientParameter(name);
        return restParameter;
    }

    @Override
    public AbstractRestResponseParameter getRestResponseParameter(String name, int code, Element node){
        // The response parameter is keyed by its status code; the name is kept only as its
        // description.
        RestClientResponseParameter responseParameter = new RestClientResponseParameter(code);
        responseParameter.setDescription(name);
        DesignerType designerType = getDesignerType(name, node);
        // Data-object responses also read repeat and allow-derived-types, both false by default,
        // and an optional unrecognizedFieldOption.
        if(DesignerType.DESIGNER_DATAOBJECT_TYPE.equals(designerType)){
            responseParameter.setRepeating(getSingleChildElementBooleanValue(node, "repeat", false));
            responseParameter.setAllowDerivedTypes(getSingleChildElementBooleanValue(node, "allow-derived-types", false));
            String value = getSingleChildElementValue(node, "unrecognizedFieldOption");
            if(StringUtils.isNotEmpty(value)){
                // Enum valueOf needs the exact constant name and throws IllegalArgumentException
                // for any other text, which propagates out of this method.
                responseParameter.setUnrecognizedFieldOption(UnrecognizedFieldOption.valueOf(value));
            }
        }
        // The designer type is set on every response parameter, data object or not.
        responseParameter.setDesignerType(designerType);
        if(isRawMessageType(designerType)) {
            // Raw message types also get a storage type from rawmessagetype, with INMEMORY when no
            // value is given; valueOf again rejects text that is not a constant name.
            responseParameter.setRawMessageType(RawMessageTypeEnum.valueOf(getSingleChildElementValue(node, "rawmessagetype", RawMessageTypeEnum.INMEMORY.name())));
        }
        return responseParameter;
    }
    
    /**
     * Name of the document's root element, restclient.
     */
    public String getRootTag(){
        return REST_CLIENT_TAG;
    }
}
