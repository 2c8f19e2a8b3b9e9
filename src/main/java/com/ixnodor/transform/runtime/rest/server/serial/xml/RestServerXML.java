/*
 * Reads the XML definition of a REST server and builds the server-side model objects from it,
 * extending the shared reader in AbstractRestServiceXML. Its overrides supply the root tag, a
 * RestServerServiceDefs container, and factory methods that turn service, operation, parameter and
 * response elements into their RestServer* types. Hook methods then copy handler class names,
 * access tags, service registry settings and contact details into objects that the definitions and
 * the application already hold. The casts in these hooks work only if the definitions and the
 * application are the server variants.
 */
package com.ixnodor.transform.runtime.rest.server.serial.xml;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestApplication;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;
import com.ixnodor.transform.runtime.rest.RawMessageTypeEnum;
import com.ixnodor.transform.runtime.rest.RestException;
import com.ixnodor.transform.runtime.rest.serial.xml.AbstractRestServiceXML;
import com.ixnodor.transform.runtime.rest.server.RestAccessTagDef;
import com.ixnodor.transform.runtime.rest.server.RestHandlerInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerException;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerResponseParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerService;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceRegistryInfo;
import com.ixnodor.transform.util.StringUtils;

import org.w3c.dom.Element;

public class RestServerXML extends AbstractRestServiceXML {
	
	public static final String REST_SERVER_TAG = "restserver";
	public static final String MESSAGE_FLOW_TAG = "messageFlow";
	public static final String CONTACT_NAME = "contact-name";
	public static final String CONTACT_URL = "contact-url";
	public static final String CONTACT_MAIL = "contact-mail";
	public static final String ERROR_HANDLER = "error-handler";
	public static final String AUTH_HANDLER = "auth-handler";
	public static final String HEALTH_CHECK_HANDLER = "health-check-handler";
	public static final String SERVLET_LISTENER_TAG="servlet-listener";
	public static final String SERVICE_REGISTRY_LISTENER_TAG="service-registry-listener";
	public static final String RESPONSE_PARAM_IGNORE_ADDITIONAL_FIELDS = "ignoreadditionalfields";
	/**
	 * This has the same element name as the response constant, so request and response parameters
	 * use one child tag for this flag.
	 */
	public static final String REQUEST_PARAM_IGNORE_ADDITIONAL_FIELDS = "ignoreadditionalfields";
	public static final String ACCESS_TAG = "access-tag";
	public static final String ACCESS_TAGS = "access-tags";
	public static final String DEFAULT_ACCESS_TAG = "default";
	public static final String SERVICES_REGISTRY_ENABLE = "services-registry-enable";
	public static final String SERVICES_MANAGER_NODE = "services-manager-node";
	public static final String SERVICE_REGISTRY_TYPE = "service-registry-type";
	public static final String SERVICE_REGISTRY_NAME = "service-registry-name";

	/**
	 * Supplies the server variant of the definitions container; the cast to RestServerServiceDefs
	 * in readAdditionalServiceDefInfo depends on the definitions object being of this type.
	 */
	protected AbstractRestServiceDefs getRestServiceDefs() {
	    return new RestServerServiceDefs();
    }

	@Override
    public AbstractRestService getRestService(String name, String path, Element node) {
		
	    // Only the access-tag child is read from the element; the name and path come from the
	    // caller.
	    RestServerService restService = new RestServerService(name, path);
	    restService.setAccessTags(getSingleChildElementValue(node, ACCESS_TAG));
	    return restService;
    }
	
	
	public AbstractRestOperation getRestOperation(AbstractRestService restService, String name, String method, String path, Element node) {
		
		RestServerOperation restOperation = new RestServerOperation(restService, name, method, path);
		restOperation.setMessageFlow(getSingleChildElementValue(node, MESSAGE_FLOW_TAG));
		restOperation.setAccessTags(getSingleChildElementValue(node, ACCESS_TAG));
		return restOperation;
    }

    public AbstractRestParameter getRestParameter(String name, Element node) {
    	
    	RestServerParameter restParameter = new RestServerParameter(name);
    	// The flag is read up front but kept only when a message name is present; otherwise the
    	// else branch forces false. A parameter without message-name therefore never ignores
    	// additional fields, even if the XML sets ignoreadditionalfields to true.
    	boolean isIgnoreAdditionalFields = getSingleChildElementBooleanValue(node, REQUEST_PARAM_IGNORE_ADDITIONAL_FIELDS, false);
    	String messageName = getSingleChildElementValue(node, "message-name");
    	
    	if (StringUtils.isNotEmpty(messageName)) {
    		// if a message name is available for a parameter, then set the value
    		restParameter.setRepeating(getSingleChildElementBooleanValue(node, "repeat", false));
    		restParameter.setIgnoreAdditionalFields(isIgnoreAdditionalFields);
    	}
    	else {
    		// message name is not defined for the parameter, then create the message without additionalFields
    		restParameter.setIgnoreAdditionalFields(false);
    	}
    	
    	DesignerType designerType = getDesignerType(name, node);

		// A raw message type is looked up only for designer types that isRawMessageType accepts,
		// and only when the rawmessagetype child is non-empty.
		if (isRawMessageType(designerType)) {
			String rawMessageType = getSingleChildElementValue(node, "rawmessagetype");
			if (StringUtils.isNotEmpty(rawMessageType)) {
				// Enum valueOf needs the exact constant name and throws IllegalArgumentException
				// for any other text, which propagates out of this reader.
				restParameter.setRawMessageType(RawMessageTypeEnum.valueOf(rawMessageType));
			}
		}
		
    	return restParameter;
    }

    public AbstractRestResponseParameter getRestResponseParameter(String name, int code, Element node) {
    	
	    // The status code goes to the constructor, and the element name is kept as the
	    // description.
	    RestServerResponseParameter responseParameter = new RestServerResponseParameter(code);
	    responseParameter.setDescription(name);
	    boolean isIgnoreAdditionalFields = getSingleChildElementBooleanValue(node, RESPONSE_PARAM_IGNORE_ADDITIONAL_FIELDS, false);
	    String messageName = getSingleChildElementValue(node, "message-name");
    	
	    // Same rule as for request parameters: without a message-name, the ignore flag is forced
	    // to false.
	    if (StringUtils.isNotEmpty(messageName)) {
    		responseParameter.setIgnoreAdditionalFields(isIgnoreAdditionalFields);
    	}
    	else {
    		responseParameter.setIgnoreAdditionalFields(false);
    	}
    	
    	return responseParameter;
    }

    protected void onError(String code, String[] args) throws RestException {
		// Error codes get the RS prefix before they are raised, so code "012" is raised as
		// "RS012".
		code = ("RS" + code);
		
		// A null args array raises the error with no arguments; a non-empty array is passed on for
		// message formatting.
		if (args == null) {
		    throw RestServerException.restServerExceptionFormatted(code);
		}
		if (args.length > 0) {
	        throw RestServerException.restServerExceptionFormatted(code, args);
        }
    }
	protected void readAdditionalServiceDefInfo(AbstractRestServiceDefs restServiceDefs, Element nd) {
		Element el = getSingleChildElement(nd, "handler-info");
		if (el != null) {
			// Handler class names are stored on the handler info object that the definitions
			// already hold, and each of the five children is read independently from handler-info.
			RestHandlerInfo handlerInfo = (RestHandlerInfo)restServiceDefs.getHandlerInfo();
			handlerInfo.setErrorHandler(getSingleChildElementValue(el, ERROR_HANDLER));
			handlerInfo.setAuthenticHandler(getSingleChildElementValue(el, AUTH_HANDLER));
			handlerInfo.setHealthCheckHandler(getSingleChildElementValue(el, HEALTH_CHECK_HANDLER));
			handlerInfo.setServletListener(getSingleChildElementValue(el,SERVLET_LISTENER_TAG));
			handlerInfo.setServiceRegistryListener(getSingleChildElementValue(el,SERVICE_REGISTRY_LISTENER_TAG));
		}
		
		el = getSingleChildElement(nd, ACCESS_TAGS);
		// The access tag definition is fetched even when access-tags is absent; in that case
		// nothing is set on it.
		RestAccessTagDef accessTagDef = ((RestServerServiceDefs)restServiceDefs).getAccessTagDef();
		
		if (el != null) {
			accessTagDef.setAccessTags(getSingleChildElementValue(el, ACCESS_TAG));
			// DOM getAttribute returns an empty string, not null, when the default attribute is
			// missing.
			accessTagDef.setDefaultTag(el.getAttribute(DEFAULT_ACCESS_TAG));
		}
	}
	
	@Override
	protected void readServiceRegistryInfo(AbstractRestServiceDefs restServiceDefs, Element nd) {
		// Only the manager node name and the registry name are read from service-registry-info,
		// and nothing is set when that element is absent.
		Element el = getSingleChildElement(nd, "service-registry-info");
		if (el != null) {
			RestServerServiceRegistryInfo serviceRegistryInfo = (RestServerServiceRegistryInfo)restServiceDefs.getServiceRegistryInfo();
			serviceRegistryInfo.setServicesManagerNodeName(getSingleChildElementValue(el, SERVICES_MANAGER_NODE));
			serviceRegistryInfo.setServiceRegistryName(getSingleChildElementValue(el, SERVICE_REGISTRY_NAME));
		}
	}

    public void readRestApplicationInfo(AbstractRestApplication restApplication, Element applicationElement) {
    	// The base implementation reads the shared application fields first; the contact details
    	// are then set on the server-side subclass.
    	super.readRestApplicationInfo(restApplication, applicationElement);
	    RestServerApplication serverApplication = (RestServerApplication) restApplication;
	    serverApplication.setContactName(getSingleChildElementValue(applicationElement, CONTACT_NAME));
	    serverApplication.setContactURL(getSingleChildElementValue(applicationElement, CONTACT_URL));
	    serverApplication.setContactMail(getSingleChildElementValue(applicationElement, CONTACT_MAIL));
    }
	
	/**
	 * Returns restserver as the root element name for server definitions.
	 */
	public String getRootTag() {
		return REST_SERVER_TAG;
	}
}
