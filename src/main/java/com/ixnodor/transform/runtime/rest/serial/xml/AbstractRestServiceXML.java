/*
 * Reads a REST service definition XML document into a tree of service defs, services, operations,
 * parameters and response parameters. read parses the document and fills the application info.
 * readRestServiceDefs then walks the service, operation, parameter and response-parameter
 * elements, and each reader builds its object through an abstract factory method and attaches it
 * to its parent. Subclasses supply the concrete objects, error handling through onError, and any
 * extra service-def and registry info. Runtime failures while walking the services are logged and
 * reported as error 105.
 */
package com.ixnodor.transform.runtime.rest.serial.xml;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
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

    public static final String TYPE_ATTR_TAG = "type";
    // Application info
    public static final String APPLICATION_INFO_TAG = "application-info";
    public static final String HOST_TAG = "host";
    public static final String BASE_PATH_TAG = "base-path";

    //Additional Service Def Info
    public static final String HANDLER_INFO = "handler-info";
    public static final String SERVICE_REGISTRY_INFO = "service-registry-info";

    // Service information
    public static final String REST_SERVICE_TAG = "service";
    public static final String PATH_TAG = "path";


    // Operation
    public static final String REST_OPERATION_TAG = "operation";
    public static final String RESPONSE_MESSAGE_TAG = "response-message";
    public static final String METHOD_TYPE_TAG = "method";
    public static final String REPEAT_TAG = "repeat";
    public static final String REQUIRED_TAG = "required";
    public static final String ALLOW_DERIVED_TYPES = "allow-derived-types";
    public static final String UNRECOGNIZED_FIELD_OPTION = "unrecognizedFieldOption";

    /* Common tags */
    public static final String SUMMARY_TAG = "summary";
    public static final String DEPRECATED_TAG = "deprecated";
    public static final String EXCLUDED_TAG = "excluded";

    // Parameter Information
    public static final String REST_PARAMETER_TAG = "parameter";
    public static final String BINDING_TYPE_TAG = "binding-type";
    public static final String BINDING_NAME_TAG = "binding-name";
    public static final String DESIGNER_TYPE_TAG = "designer-type";
    public static final String RAW_MESSAGE_TYPE = "rawmessagetype";
    public static final String MESSAGE_NAME_TAG = "message-name";

    // Response Parameter Information
    public static final String REST_RESPONSE_PARAMETER_TAG = "response-parameter";
    public static final String RESPONSE_CODE = "response-code";
    public static final String CG_MODE = "code generation mode";

    /**
     * Used by both read methods to log parse and walk failures before onError is called.
     */
    static Log logger = LogFactory.getLog(AbstractRestServiceXML.class);

    /**
     * A parse failure is logged and passed to onError with code 105. If onError returns instead of
     * throwing, node stays null, and the defs from getRestServiceDefs is returned with no content
     * read.
     */
    public AbstractRestServiceDefs read(String filename) throws RestException {
        Element node = null;

        try {
            Document document = createDocument(filename);
            node = document.getDocumentElement();
        } catch (Exception ex) {
            if(logger.isErrorEnabled()){
                logger.error(ex);
            }
            onError("105", null);
        }

        // The defs object is obtained even when parsing failed, so a defs object comes back unless
        // onError throws.
        AbstractRestServiceDefs restServiceDefs = getRestServiceDefs();

        if (node != null) {
            // Application info is optional; without it the application object keeps whatever state
            // getRestServiceDefs gave it.
            Element appInfoElement = getSingleChildElement(node, APPLICATION_INFO_TAG);

            if (appInfoElement != null) {
                AbstractRestApplication restApplication = restServiceDefs.getRestApplication();
                readRestApplicationInfo(restApplication, appInfoElement);
            }

            // Only runtime exceptions are caught here. That includes the NumberFormatException and
            // the IllegalArgumentException from enum valueOf that the element readers below can
            // raise.
            try {
                readRestServiceDefs(restServiceDefs, node);
            } catch (RuntimeException ex) {
                if(logger.isErrorEnabled()){
                    logger.error(ex);
                }
                onError("105", null);
            }
        }

        return restServiceDefs;
    }

    /**
     * Follows the same steps as read(String), and also calls readAdditionalServiceDefInfo and
     * readServiceRegistryInfo after the application info and before the services are read.
     */
    public AbstractRestServiceDefs read(InputStream stream) throws RestException {
        Element node = null;

        try {
            Document document = createDocument(stream);
            node = document.getDocumentElement();
        } catch (Exception ex) {
            if(logger.isErrorEnabled()){
                logger.error(ex);
            }
            onError("105", null);
        }

        AbstractRestServiceDefs restServiceDefs = getRestServiceDefs();

        if (node != null) {
            Element appInfoElement = getSingleChildElement(node, APPLICATION_INFO_TAG);

            if (appInfoElement != null) {
                AbstractRestApplication restApplication = restServiceDefs.getRestApplication();
                readRestApplicationInfo(restApplication, appInfoElement);
            }

            // These two calls sit outside the try, so a runtime exception from them is not turned
            // into error 105 and reaches the caller.
            readAdditionalServiceDefInfo(restServiceDefs, node);
            readServiceRegistryInfo(restServiceDefs, node);

            try {
                readRestServiceDefs(restServiceDefs, node);
            } catch (RuntimeException ex) {
                if(logger.isErrorEnabled()){
                    logger.error(ex);
                }
                onError("105", null);
            }
        }

        return restServiceDefs;
    }

    /**
     * Supplies the object that read fills and returns.
     */
    protected abstract AbstractRestServiceDefs getRestServiceDefs();

    /**
     * Called with code 105 on a parse or read failure, with params null; it may throw
     * RestException to end read.
     */
    protected abstract void onError(String errorCode, String[] params) throws RestException;

    protected abstract void readAdditionalServiceDefInfo(AbstractRestServiceDefs restServiceDefs, Element node);

    protected abstract void readServiceRegistryInfo(AbstractRestServiceDefs restServiceDefs, Element node);

    /**
     * Read the application info node
     */
    public void readRestApplicationInfo(AbstractRestApplication restApplication, Element appInfoNode) {
        // Reads the name, version, host, base-path and description children, so the application
        // object reflects only these five values.
        restApplication.setName(getSingleChildElementValue(appInfoNode, "name"));
        restApplication.setVersion(getSingleChildElementValue(appInfoNode, "version"));
        restApplication.setHost(getSingleChildElementValue(appInfoNode, HOST_TAG));
        restApplication.setBasePath(getSingleChildElementValue(appInfoNode, BASE_PATH_TAG));
        restApplication.setDescription(getSingleChildElementValue(appInfoNode, "description"));
    }

    /**
     * Read the service definitions node and its service nodes
     */
    public void readRestServiceDefs(AbstractRestServiceDefs restServiceDefs, Element restServiceDefNode) {
        // The defs name comes from the root element's name attribute; DOM getAttribute returns an
        // empty string when the attribute is absent.
        restServiceDefs.setName(restServiceDefNode.getAttribute("name"));

        // Services are read in document order. This literal is the same text as REST_SERVICE_TAG.
        NodeList restServices = getChildElementsByTagName(restServiceDefNode, "service");

        for (int i = 0; i < restServices.getLength(); i++) {
            Element restServiceElement = (Element) restServices.item(i);
            readRestService(restServiceDefs, restServiceElement);
        }
    }

    /**
     * Read the service node
     */
    public void readRestService(AbstractRestServiceDefs restServiceDef, Element serviceElement) {
        String name = serviceElement.getAttribute("name");
        String path = getSingleChildElementValue(serviceElement, PATH_TAG);
        // The subclass creates the service from its name and path. The deprecated and excluded
        // flags below default to false when their elements are absent.
        AbstractRestService service = getRestService(name, path, serviceElement);
        service.setDescription(getSingleChildElementValue(serviceElement, "description"));
        service.setDeprecated(getSingleChildElementBooleanValue(serviceElement, DEPRECATED_TAG, false));
        service.setExcluded(getSingleChildElementBooleanValue(serviceElement, EXCLUDED_TAG, false));
        NodeList restOperations = getChildElementsByTagName(serviceElement, REST_OPERATION_TAG);

        for (int i = 0; i < restOperations.getLength(); i++) {
            Element restOperationElement = (Element) restOperations.item(i);
            readRestOperation(service, restOperationElement);
        }

        // The service is linked to its defs and registered only after all its operations are read,
        // so an exception in an operation leaves this service out of the defs.
        service.setServiceDefs(restServiceDef);

        restServiceDef.addRestService(service);
    }

    public abstract AbstractRestService getRestService(String name, String path, Element serviceElement);

    /**
     * Read the operation node
     */
    public void readRestOperation(AbstractRestService restService, Element operationNode) {
        String name = operationNode.getAttribute("name");
        String path = getSingleChildElementValue(operationNode, PATH_TAG);
        String method = getSingleChildElementValue(operationNode, METHOD_TYPE_TAG);
        // The operation is built by the subclass from name, method and path. Its children are then
        // read in a fixed order: any legacy success response first, then parameter elements, then
        // response-parameter elements, so a legacy 200 response comes before the declared ones.
        AbstractRestOperation restOperation = getRestOperation(restService, name, method, path, operationNode);
        restOperation.setDescription(getSingleChildElementValue(operationNode, "description"));
        restOperation.setSummary(getSingleChildElementValue(operationNode, SUMMARY_TAG));
        restOperation.setDeprecated(getSingleChildElementBooleanValue(operationNode, DEPRECATED_TAG, false));
        restOperation.setExcluded(getSingleChildElementBooleanValue(operationNode, EXCLUDED_TAG, false));

        // For backward compatibility
        createSuccessResponseParameter(restOperation, operationNode);

        NodeList restParameters = getChildElementsByTagName(operationNode, REST_PARAMETER_TAG);

        for (int i = 0; i < restParameters.getLength(); i++) {
            Element restParameterElement = (Element) restParameters.item(i);
            readRestParameter(restOperation, restParameterElement);
        }

        NodeList restResponseParameters = getChildElementsByTagName(operationNode, REST_RESPONSE_PARAMETER_TAG);

        for (int i = 0; i < restResponseParameters.getLength(); i++) {
            Element restResponseParameterElement = (Element) restResponseParameters.item(i);
            readRestResponseParameter(restOperation, restResponseParameterElement);
        }

        // Like services, the operation joins its service only after all its children have been
        // read.
        restService.addRestOperation(restOperation);
    }

    @Deprecated
    private void createSuccessResponseParameter(AbstractRestOperation restOperation, Element operationNode) {
        String repeat = getSingleChildElementValue(operationNode, REPEAT_TAG);
        String messageName = getSingleChildElementValue(operationNode, RESPONSE_MESSAGE_TAG);

        // The legacy response is created only when a repeat element exists on the operation; its
        // presence decides, not its value. For example, <repeat>false</repeat> still gives a
        // non-repeating 200 response named after the successful category.
        if (repeat != null) {
            AbstractRestResponseParameter parameter = getRestResponseParameter(
                    HttpResponseCategory.SUCCESSFUL.getDescription(),
                    HttpStatusCode.OK.getCode(), operationNode);
            parameter.setRepeating(getSingleChildElementBooleanValue(operationNode, REPEAT_TAG, false));
            parameter
                    .setAllowDerivedTypes(getSingleChildElementBooleanValue(operationNode, ALLOW_DERIVED_TYPES, false));
            setUnrecognizedFieldOption(operationNode, parameter);
            parameter.setMessageName(messageName);
            parameter.setOperation(restOperation);
            restOperation.addRestResponseParameter(parameter);
        }
    }

    public abstract AbstractRestOperation getRestOperation(AbstractRestService restService, String name, String method,
            String path, Element operationElement);

    /**
     * Read the parameter node
     */
    public void readRestParameter(AbstractRestOperation restOperation, Element restParameterElement) {
        String name = restParameterElement.getAttribute("name");
        // The subclass creates the parameter, which is then filled from its child elements; the
        // boolean flags default to false when absent.
        AbstractRestParameter restParameter = getRestParameter(name, restParameterElement);
        restParameter.setDescription(getSingleChildElementValue(restParameterElement, "description"));
        restParameter.setBindingName(getSingleChildElementValue(restParameterElement, BINDING_NAME_TAG));
        restParameter.setBindingType(getSingleChildElementValue(restParameterElement, BINDING_TYPE_TAG));
        // The message name is first set through fixNull, and below it is replaced by the raw
        // element value when the designer type is the data object type.
        restParameter.setMessageName(StringUtils.fixNull(getSingleChildElementValue(restParameterElement,
                MESSAGE_NAME_TAG)));
        restParameter.setRequired(getSingleChildElementBooleanValue(restParameterElement, REQUIRED_TAG, false));
        restParameter.setAllowDerivedTypes(getSingleChildElementBooleanValue(restParameterElement,
                ALLOW_DERIVED_TYPES, false));
        String unrecognizedFieldOptionStr = getSingleChildElementValue(restParameterElement, UNRECOGNIZED_FIELD_OPTION);

        // An empty or absent option leaves the parameter's default. A value that is not the name
        // of an UnrecognizedFieldOption constant makes valueOf throw IllegalArgumentException.
        if (StringUtils.isNotEmpty(unrecognizedFieldOptionStr)) {
            UnrecognizedFieldOption unrecognizedFieldOption = UnrecognizedFieldOption.valueOf(unrecognizedFieldOptionStr);
            restParameter.setUnrecognizedFieldOption(unrecognizedFieldOption);
        }

        restParameter.setRestOperation(restOperation);
        // The parameter is added to the operation before its designer type is worked out; the
        // type-specific fields below are set on the object already added.
        restOperation.addRestParameter(restParameter);
        DesignerType designerType = getDesignerType(name, restParameterElement);

        // The repeat flag is read only for data object parameters; parameters of other types keep
        // their default.
        if (DataTypeConstants.DESIGNER_DATAOBJECT_TYPE.equals(designerType)) {
            restParameter.setRepeating(getSingleChildElementBooleanValue(restParameterElement, REPEAT_TAG, false));
            restParameter.setMessageName(getSingleChildElementValue(restParameterElement, MESSAGE_NAME_TAG));
        }

        restParameter.setDesignerType(designerType);
    }

    public DesignerType getDesignerType(String name, Element restParameterElement) {
        // The default depends on message-name. With a message name, an absent designer-type means
        // the data object type; without one, it means String.
        String defValue = StringUtils.isEmpty(getSingleChildElementValue(restParameterElement, MESSAGE_NAME_TAG)) ?
                DataTypeConstants.DESIGNER_STRING_TYPE.toString() :
                DataTypeConstants.DESIGNER_DATAOBJECT_TYPE.toString();
        String designerType = getSingleChildElementValue(
                restParameterElement, DESIGNER_TYPE_TAG, defValue);

        // A value that isDesignerType rejects is replaced by "String" and logged at trace level,
        // so valueOf below gets a name the check accepted.
        if (!DataTypeConstants.isDesignerType(designerType)) {
            designerType = "String";
            log.trace("Designer type of REST Parameter '" + name
                    + "' is empty or null. Changed to default type 'String'.");
        }

        return DesignerType.valueOf(designerType);
    }

    public abstract AbstractRestParameter getRestParameter(String name, Element restParameterElement);

    /**
     * Read the response parameter node
     */
    public void readRestResponseParameter(AbstractRestOperation restOperation,
            Element restResponseParameterElement) {
        String name = restResponseParameterElement.getAttribute("name");
        Integer responseCode = null;

        // An absent response-code defaults to RESPONSE_CODE_200. A non-numeric one such as "abc"
        // is thrown again as a NumberFormatException whose message names the bad value: Invalid
        // Response Code 'abc'.
        try {
            responseCode = getSingleChildElementIntValue(restResponseParameterElement, RESPONSE_CODE,
                    AbstractRestResponseParameter.RESPONSE_CODE_200);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("Invalid Response Code '"
                    + getSingleChildElementValue(restResponseParameterElement, RESPONSE_CODE) + "'.");
        }

        // The subclass creates the response parameter from its name and numeric code; the message
        // name is set even when it is null or empty.
        AbstractRestResponseParameter restResponseParameter = getRestResponseParameter(name, responseCode, restResponseParameterElement);
        restResponseParameter.setDescription(getSingleChildElementValue(restResponseParameterElement, "description"));

        String messageName = getSingleChildElementValue(restResponseParameterElement, MESSAGE_NAME_TAG);
        restResponseParameter.setMessageName(messageName);

        // The repeat, derived-type and unrecognized-field settings apply only when a message name
        // is given; a response without a message keeps their defaults.
        if (StringUtils.isNotEmpty(messageName)) {
            restResponseParameter
                    .setRepeating(getSingleChildElementBooleanValue(restResponseParameterElement, REPEAT_TAG, false));
            restResponseParameter.setAllowDerivedTypes(getSingleChildElementBooleanValue(restResponseParameterElement,
                    ALLOW_DERIVED_TYPES, false));
            setUnrecognizedFieldOption(restResponseParameterElement, restResponseParameter);
        }

        // The required flag defaults to false, and the parameter is linked to its operation both
        // ways before the method returns.
        restResponseParameter.setRequired(getSingleChildElementBooleanValue(restResponseParameterElement, REQUIRED_TAG, false));
        restResponseParameter.setOperation(restOperation);
        restOperation.addRestResponseParameter(restResponseParameter);
    }

    /**
     * Shared by the legacy success response and response-parameter elements. An empty option
     * leaves the default, and an unknown name throws IllegalArgumentException from valueOf.
     */
    private void setUnrecognizedFieldOption(Element restResponseParameterElement,
            AbstractRestResponseParameter restResponseParameter) {
        String unrecognizedFieldOptionStr;
        unrecognizedFieldOptionStr = getSingleChildElementValue(restResponseParameterElement, UNRECOGNIZED_FIELD_OPTION);

        if (StringUtils.isNotEmpty(unrecognizedFieldOptionStr)) {
            UnrecognizedFieldOption unrecognizedFieldOption = UnrecognizedFieldOption.valueOf(unrecognizedFieldOptionStr);
            restResponseParameter.setUnrecognizedFieldOption(unrecognizedFieldOption);
        }
    }

    public abstract AbstractRestResponseParameter getRestResponseParameter(String name, int code, Element parameterElement);

    /**
     * True only for the raw message designer type; any other value, including null, gives false.
     */
    protected boolean isRawMessageType(DesignerType designerType) {
        return DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType);
    }

}
