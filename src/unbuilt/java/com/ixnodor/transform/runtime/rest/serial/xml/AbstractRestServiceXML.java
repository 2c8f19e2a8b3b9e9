/*
 * Builds an object tree from an XML REST service definition. The root's application-info child
 * fills the application object. Each service element becomes a service, each of its operation
 * elements an operation, and each parameter or response-parameter element a parameter of that
 * operation. Concrete subclasses create every object through the abstract factory methods and
 * decide in onError whether a failure aborts reading. Each child object is fully populated before
 * it is attached to its parent, and child text values come from the inherited DesignElementXML
 * helpers.
 */
package com.ixnodor.transform.runtime.rest.serial.xml;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestApplication;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.AbstractRestServiceDefs;
import com.ixnodor.transform.runtime.rest.HttpResponseCategory;
import com.ixnodor.transform.runtime.rest.HttpStatusCode;
import com.ixnodor.transform.runtime.rest.RestException;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractRestServiceXML extends DesignElementXML {

    // Attribute Tag
    public static final String TYPE_ATTR_TAG = "type";

    // Tags
    public static final String APPLICATION_INFO_TAG = "application-info";
    public static final String HOST_TAG = "host";
    public static final String BASE_PATH_TAG =  "base-path";
    public static final String HANDLER_INFO =  "handler-info";
    public static final String SERVICE_REGISTRY_INFO =  "service-registry-info";
    public static final String REST_SERVICE_TAG = "service";
    public static final String PATH_TAG = "path";
    public static final String REST_OPERATION_TAG = "operation";
    public static final String RESPONSE_MESSAGE_TAG = "response-message";
    public static final String METHOD_TYPE_TAG = "method";
    public static final String REPEAT_TAG =  "repeat";
    public static final String REQUIRED_TAG =  "required";
    public static final String SUMMARY_TAG = "summary";
    public static final String DEPRECATED_TAG = "deprecated";
    public static final String EXCLUDED_TAG = "excluded";
    public static final String REST_PARAMETER_TAG =  "parameter";
    public static final String BINDING_TYPE_TAG =  "binding-type";
    public static final String BINDING_NAME_TAG =  "binding-name";
    public static final String DESIGNER_TYPE_TAG =  "designer-type";// for simple parameters. 
    public static final String RAW_MESSAGE_TYPE =  "rawmessagetype";// for raw message parameters. 


    public static final String MESSAGE_NAME_TAG =  "message-name";
    public static final String REST_RESPONSE_PARAMETER_TAG =  "response-parameter";
    public static final String RESPONSE_CODE =  "response-code";
    public static final String CG_MODE =  "code generation mode";

    /**
     * Used for parse and tree-walk errors in read; getDesignerType logs through the inherited log
     * field instead.
     */
    static Log logger = LogFactory.getLog(AbstractRestServiceXML.class);

    /**
     * Parses the file, reads application info, then walks the services; unlike the stream variant
     * it does not call readAdditionalServiceDefInfo or readServiceRegistryInfo.
     */
    public AbstractRestServiceDefs read(String filename) throws RestException {
        // Read XML file
        Element node = null;
        try {
            Document document = createDocument(filename);
            node = document.getDocumentElement();
        } catch(Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            // If onError returns instead of throwing, node stays null, the tree walk is skipped
            // and the definitions object from getRestServiceDefs is returned unpopulated.
            onError("105", null);
        }

        // Obtained even after a parse failure, so callers get a non-null result whenever onError
        // does not throw.
        AbstractRestServiceDefs restServiceDefs = getRestServiceDefs();
        if(node != null) {
            Element applicationElement = getSingleChildElement(node, APPLICATION_INFO_TAG);
            if(applicationElement != null) {
                 AbstractRestApplication restApplication = restServiceDefs.getRestApplication();
                 readRestApplicationInfo(restApplication, applicationElement);
            }
            // Only RuntimeExceptions from the walk are caught, such as the NumberFormatException
            // raised for a bad response-code, and they are reported with the same code 105 as
            // parse failures.
            try {
                // At last start process each element......
                readRestServiceDefs(restServiceDefs, node);
            } catch(RuntimeException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e);
                }
                onError("105", null);
            }
        }
        return restServiceDefs;
    }

    /**
     * Same flow as read(String), plus the two subclass hooks between application info and the
     * service walk.
     */
    public AbstractRestServiceDefs read(InputStream inputStream) throws RestException {
        // Read XML inputStream
        Element node = null;
        try {
            Document document = createDocument(inputStream);
            node = document.getDocumentElement();
        } catch(Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            onError("105", null);
        }

        AbstractRestServiceDefs restServiceDefs = getRestServiceDefs();
        if(node != null) {
            Element applicationElement = getSingleChildElement(node, APPLICATION_INFO_TAG);
            if(applicationElement != null) {
                AbstractRestApplication restApplication = restServiceDefs.getRestApplication();
                readRestApplicationInfo(restApplication, applicationElement);
            }
            // These hooks run outside the try, so a RuntimeException from them propagates to the
            // caller without going through onError.
            readAdditionalServiceDefInfo(restServiceDefs, node);
            readServiceRegistryInfo(restServiceDefs, node);
            try {
                // At last start process each element......
                readRestServiceDefs(restServiceDefs, node);
            } catch(RuntimeException e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e);
                }
                onError("105", null);
            }
        }
        return restServiceDefs;
    }


    protected abstract AbstractRestServiceDefs getRestServiceDefs();
    /**
     * Called with code 105 and no parameters for every failure in read; reading continues after it
     * unless the implementation throws.
     */
    protected abstract void onError(String errorCode, String[] parameters) throws RestException;
    protected abstract void readAdditionalServiceDefInfo(AbstractRestServiceDefs restServiceDefs, Element node);
    protected abstract void readServiceRegistryInfo(AbstractRestServiceDefs restServiceDefs, Element node);

    /**
     * Each value comes from a same-named child element; an absent child passes along whatever
     * getSingleChildElementValue returns when nothing is found.
     */
    public void readRestApplicationInfo(AbstractRestApplication restApplication, Element applicationElement) {
    	restApplication.setName(getSingleChildElementValue(applicationElement, "name"));
    	restApplication.setVersion(getSingleChildElementValue(applicationElement, "version"));
        restApplication.setHost(getSingleChildElementValue(applicationElement, HOST_TAG));
        restApplication.setBasePath(getSingleChildElementValue(applicationElement, BASE_PATH_TAG));
        restApplication.setDescription(getSingleChildElementValue(applicationElement, "description"));
    }

    public void readRestServiceDefs(AbstractRestServiceDefs restServiceDefs, Element node) {
        // DOM getAttribute returns an empty string, not null, when the name attribute is missing.
        restServiceDefs.setName(node.getAttribute("name"));
        // Read each REST Service...
        NodeList restServices = getChildElementsByTagName(node, REST_SERVICE_TAG);
        for(int i = 0; i < restServices.getLength(); i++) {
            Element restServiceElement = (Element)restServices.item(i);
            readRestService(restServiceDefs, restServiceElement);
        }
    }

    /**
     * The service's name comes from its attribute and its path from a child element; the factory
     * also gets the raw element so subclasses can read extra tags.
     */
    public void readRestService(AbstractRestServiceDefs restServiceDefs, Element node) {
        String name = node.getAttribute("name");
        String path = getSingleChildElementValue(node, PATH_TAG);
        AbstractRestService restService = getRestService(name, path, node);

        restService.setDescription(getSingleChildElementValue(node, "description"));

        // Both flags default to false when their tag is absent.
        restService.setDeprecated(getSingleChildElementBooleanValue(node, DEPRECATED_TAG, false));
        restService.setExcluded(getSingleChildElementBooleanValue(node, EXCLUDED_TAG, false));

        // Each Service contains list of Operations so read it now. 
        NodeList restOperations = getChildElementsByTagName(node, REST_OPERATION_TAG);
        for(int i = 0; i < restOperations.getLength(); i++) {
            Element restOperationElement = (Element)restOperations.item(i);
            readRestOperation(restService, restOperationElement);
        }
        // Add this Service to Service Definitions.
        restService.setServiceDefs(restServiceDefs);
        restServiceDefs.addRestService(restService);
    }
  
    public abstract AbstractRestService getRestService(String name, String path, Element node);

    /**
     * Builds an operation from its name attribute and its path and method children, then reads
     * flags, the synthesized success response, request parameters and declared responses, in that
     * order.
     */
    public void readRestOperation(AbstractRestService restService, Element node) {
        String name = node.getAttribute("name");
        String path = getSingleChildElementValue(node, PATH_TAG);
        String method = getSingleChildElementValue(node, METHOD_TYPE_TAG);
        AbstractRestOperation restOperation = getRestOperation(restService, name, method, path, node);

        restOperation.setDescription(getSingleChildElementValue(node, "description"));
        restOperation.setSummary(getSingleChildElementValue(node, SUMMARY_TAG));

        restOperation.setDeprecated(getSingleChildElementBooleanValue(node, DEPRECATED_TAG, false));
        restOperation.setExcluded(getSingleChildElementBooleanValue(node, EXCLUDED_TAG, false));

        // Runs before the response-parameter loop, so a synthesized OK response is added to the
        // operation ahead of any declared response parameters.
        createSuccessResponseParameter(restOperation, node);
        
        // Each Operation contains list REST Parameters, so read it now.
        NodeList restParameters = getChildElementsByTagName(node, REST_PARAMETER_TAG);
        for(int i = 0; i < restParameters.getLength(); i++) {
            Element restParameterElement = (Element)restParameters.item(i);
            readRestParameter(restOperation, restParameterElement);
        }

        // Each Operation contains Response Parameters so read it...
        NodeList restResponseParameters = getChildElementsByTagName(node, REST_RESPONSE_PARAMETER_TAG);
        for(int i = 0; i < restResponseParameters.getLength(); i++) {
            Element restResponseParameterElement = (Element)restResponseParameters.item(i);
            readRestResponseParameter(restOperation, restResponseParameterElement);
        }

        // Now add to list of Operations.
        restService.addRestOperation(restOperation);
    }

    /**
     * Create the success response parameter from the operation's own repeat and response-message tags.
     */
    @Deprecated
    private void createSuccessResponseParameter(AbstractRestOperation operation, Element node) {
        // A repeat tag on the operation is enough to synthesize a response; response-message may
        // be missing, which leaves the message name null.
        String repeating = getSingleChildElementValue(node, REPEAT_TAG);
        String messageName = getSingleChildElementValue(node, RESPONSE_MESSAGE_TAG);
        // Example: repeat true and response-message Order yield a response named by SUCCESSFUL's
        // description, with code OK, repeating true and message name Order.
        if (repeating != null) {
            AbstractRestResponseParameter restResponseParameter = getRestResponseParameter(
                HttpResponseCategory.SUCCESSFUL.getDescription(), HttpStatusCode.OK.getCode(), node);
            restResponseParameter.setRepeating(getSingleChildElementBooleanValue(node, REPEAT_TAG, false));
            restResponseParameter.setMessageName(messageName);
            restResponseParameter.setOperation(operation);
            operation.addRestResponseParameter(restResponseParameter);
        }
    }

    public abstract AbstractRestOperation getRestOperation(AbstractRestService restService, String name, String method, String path, Element node);

    public void readRestParameter(AbstractRestOperation restOperation, Element node) {
        String name = node.getAttribute("name");
        AbstractRestParameter restParameter = getRestParameter(name, node);
        restParameter.setDescription(getSingleChildElementValue(node, "description"));
        restParameter.setBindingName(getSingleChildElementValue(node, BINDING_NAME_TAG));
        restParameter.setBindingType(getSingleChildElementValue(node, BINDING_TYPE_TAG));
        // The message name is normalized through fixNull here; DataObject parameters overwrite it
        // below with the raw value.
        restParameter.setMessageName(StringUtils.fixNull(getSingleChildElementValue(node, MESSAGE_NAME_TAG)));
        restParameter.setRequired(getSingleChildElementBooleanValue(node, REQUIRED_TAG, false));
        // Add this REST Parameter to REST Operation.
        restParameter.setRestOperation(restOperation);
        restOperation.addRestParameter(restParameter);
        DesignerType designerType = getDesignerType(name, node);
        // Only DataObject parameters read repeat; their message name is re-read without fixNull.
        if( DataTypeConstants.DESIGNER_DATAOBJECT_TYPE.equals(designerType)) {
            // For DataObject Model
            restParameter.setRepeating(getSingleChildElementBooleanValue(node,  REPEAT_TAG, false));
            restParameter.setMessageName(getSingleChildElementValue(node, MESSAGE_NAME_TAG));
        } 

        restParameter.setDesignerType(designerType);

    }

    /**
     * Returns design type from parameter. Default value is set according to message name.
     */
    public  DesignerType getDesignerType(String name, Element node) {
        // If message name has value, use it for DataObject type,
        // otherwise set to String type.
        String defaultDesignerType;
        // The default depends on message-name: message-name Customer with no designer-type gives
        // the DataObject type, and neither tag gives String.
        if (StringUtils.isEmpty(getSingleChildElementValue(node, MESSAGE_NAME_TAG))) {
            defaultDesignerType = DataTypeConstants.DESIGNER_STRING_TYPE.toString();
        } else {
            defaultDesignerType = DataTypeConstants.DESIGNER_DATAOBJECT_TYPE.toString();
        }

        // An explicit designer-type child overrides the default computed above.
        String designerTypeStr = getSingleChildElementValue(node, DESIGNER_TYPE_TAG, defaultDesignerType);
        // A value the constants do not recognize, such as designer-type Foo, is replaced by
        // "String" and traced.
        if (!DataTypeConstants.isDesignerType(designerTypeStr)) {
            designerTypeStr = "String";
            log.trace("Designer type of REST Parameter '" + name + "' is empty or null. Changed to default type 'String'.");
        }
        return DesignerType.valueOf(designerTypeStr);
    }

    public abstract AbstractRestParameter getRestParameter(String name, Element node);

    public void readRestResponseParameter(AbstractRestOperation restOperation, Element node) {
        String name = node.getAttribute("name");
        Integer responseCode;
        // An absent response-code falls back to RESPONSE_CODE_200.
        try {
            responseCode = getSingleChildElementIntValue(node, RESPONSE_CODE, AbstractRestResponseParameter.RESPONSE_CODE_200);
        } catch (NumberFormatException e) {
            // Rethrown with the raw text, so response-code 2xx gives "Invalid Response Code
            // '2xx'."; read catches it as a RuntimeException and reports code 105.
            throw new NumberFormatException("Invalid Response Code '" + getSingleChildElementValue(node, RESPONSE_CODE) + "'.");
        }
        AbstractRestResponseParameter restResponseParameter = getRestResponseParameter(name, responseCode, node);
        restResponseParameter.setDescription(getSingleChildElementValue(node, "description"));

        String messageName = getSingleChildElementValue(node, MESSAGE_NAME_TAG);
        restResponseParameter.setMessageName(messageName);
        // repeat is honoured only when message-name is non-empty; otherwise repeating stays as the
        // factory created it.
        if (StringUtils.isNotEmpty(messageName)) {
            restResponseParameter.setRepeating(getSingleChildElementBooleanValue(node, REPEAT_TAG, false));
        }
        restResponseParameter.setRequired(getSingleChildElementBooleanValue(node, REQUIRED_TAG, false));
        restResponseParameter.setOperation(restOperation);
        restOperation.addRestResponseParameter(restResponseParameter);
    }

    public abstract AbstractRestResponseParameter getRestResponseParameter(String name, int responseCode, Element node);

    /**
     * Helper for subclasses; a null designer type yields false because equals is called on the
     * constant.
     */
    protected boolean isRawMessageType(DesignerType designerType){
        return DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType);
    }
    
}
