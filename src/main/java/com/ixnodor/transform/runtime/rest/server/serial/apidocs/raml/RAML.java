/*
 * Generates a RAML 1.0 API description as YAML text from REST service definitions and the message
 * flows they bind to. Both generate methods build one root block in a fixed order: the header and
 * info fields, a fixed annotationTypes section, an (x-tags-definition) array, one resource block
 * per path, and a types block of exported messages. The first generate method joins sections that
 * were already rendered, while the second renders them from the definitions. For each path, URI
 * parameters are first gathered across all its operations. Each operation then becomes a method
 * block, with its request parameters grouped into query, header, cookie and body sections and its
 * responses keyed by status code. Message names found in bodies and responses are registered
 * through addExportMessage, and most writes go through the shared documentWriter, whose indent
 * level the methods raise and lower in matched pairs.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.AbstractRestService;
import com.ixnodor.transform.runtime.rest.HttpStatusCode;
import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerResponseParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerService;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Fld;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.LookupScope;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.MFlow;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Vars;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.writer.AbstractWriter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * RAML document generator.
 */
public class RAML extends AbstractDocGenerator<RAMLWriter> {
    
    /**
     * Host name marking that the host, scheme and base path of the application are to be used.
     */
    public static final String DEFAULT_HOST_NAME = "www.vendor.example";
    
    /**
     * Display name of the Host associated with the Mocking URL Server.<br>
     * <b>Note:</b> If the <code>hostName</code> equals {@link #DEFAULT_HOST_NAME}, then the host name specified 
     * in the application will be exposed as the <b>baseUri</b> value.
     */
    protected final String hostName;
    
    /**
     * Mocking URL Server base path.
     */
    protected final String basePath;
    
    /**
     * Initialise RAML document Generator.
     * @param hostName Mocking URL Server Host name.
     * It should start with <code>"http://"</code> or <code>"https://"</code>.
     * @param basePath Mocking URL Server base path
     */
    public RAML(String hostName, String basePath) {
        // hostName is compared with DEFAULT_HOST_NAME in writeBaseURI, so passing exactly that
        // value makes baseUri use the application's own host, scheme and base path instead of this
        // pair.
        this.hostName = hostName;
        this.basePath = basePath;
        // documentWriter is the inherited writer used by nearly every method here, and its indent
        // level is the state that all the start, end, increment and decrement calls below depend
        // on.
        documentWriter = new RAMLWriter();
    }
    
    
    /**
     * Update type and format property of the field in output stream.
     * @param designerType the field's designerType.
     * @param documentWriter output stream writer.
     * @return <code>true</code> type property updated successfully, else <code>false</code>.
     */
    public static boolean updateTypeProperty(DesignerType designerType, AbstractWriter documentWriter, StringBuilder toRet) {
        // A null mapping for the designer type makes getTypeProperty return false and write
        // nothing, which writeFieldProperty turns into a RAMLException.
        final RAMLDataTypeMapper type = RAMLDataTypeMapper.getRAMLType(designerType);
        return getTypeProperty(type, documentWriter, toRet);
    }
    
    /**
     * Update type and format property of the field in output stream.
     * @param designerType the field's designerType.
     * @param documentWriter output stream writer.
     * @return <code>true</code> type property updated successfully, else <code>false</code>.
     */
    public static boolean updateFormTypeProperty(DesignerType designerType, AbstractWriter documentWriter, StringBuilder toRet) {
        final RAMLDataTypeMapper type = RAMLDataTypeMapper.getRAMLType(designerType);
        // Raw message fields are written with the FILE mapping instead of their normal one; every
        // other designer type takes the mapping computed above, so for those types this method
        // behaves like updateTypeProperty.
        if(DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType)) {
            return getTypeProperty(RAMLDataTypeMapper.FILE, documentWriter, toRet);
        }
        return getTypeProperty(type, documentWriter, toRet);
    }
    
    private static boolean getTypeProperty(final RAMLDataTypeMapper type, AbstractWriter documentWriter, 
            StringBuilder toRet) {
        // The type line is written first, then format and the (x-format) annotation only when the
        // mapping has them, so a plain mapping yields a single line; (x-format) relies on the
        // annotation type declared in generateAnnotation.
        if(type != null) {
            documentWriter.writeField("type", type.getType(), toRet);
            if (type.hasFormat()) {
                documentWriter.writeField("format", type.getFormat(), toRet);
            }
            if (type.hasVendorExt()) {
                documentWriter.writeField("(x-format)", type.getVendorExt(), toRet);
            }
            return true;
        }
        // false means no RAML type is known for the designer type and nothing has been appended to
        // toRet.
        return false;
    }
    
    @Override
    public String generate(StringBuilder info, StringBuilder tags, StringBuilder paths, StringBuilder defs) {
        // Assembles a document from sections rendered beforehand, wrapping them in the same root,
        // (x-tags-definition) and types structure as the other generate method; only the
        // annotation types are produced here rather than taken from the inputs.
        final StringBuilder toRet = new StringBuilder();
        
        documentWriter.startBlock(toRet); // Root block
        
        // info is appended verbatim, so it must already hold the RAML header line and the
        // root-level title, version and baseUri fields.
        toRet.append(info);
        
        generateAnnotation(toRet);
        
        documentWriter.startArray("(x-tags-definition)", toRet);
        toRet.append(tags);
        documentWriter.endArray("(x-tags-definition)", toRet);

        toRet.append(paths);
        
        // defs goes inside the types block, so its entries must already be indented one level
        // deeper than the root keys.
        documentWriter.startBlock("types", toRet);
        
        toRet.append(defs);
        
        documentWriter.endBlock("types", toRet);
        
        documentWriter.endBlock(toRet); // Root block

        // The trailing fix is applied only after every block, including the root, has been closed,
        // so it sees the end of the complete document.
        documentWriter.fixTrailingEnd(toRet);

        return toRet.toString();
     }

    @Override
    public String generate(List<RestServerServiceDefs> restServiceDefs, LookupScope cartridge) 
            throws APIDocException {
        
        // Renders every section from the definitions into one buffer; the calls must stay in this
        // order because each appends at the writer's current position and indent.
        final StringBuilder toRet = new StringBuilder();
        
        documentWriter.startBlock(toRet); // Root block
        
        // getApplicationInfo may yield no application, and generateInfo0 handles a null
        // application by substituting sample name and version values.
        RestServerApplication restApplication =  getApplicationInfo(restServiceDefs);
        generateInfo(restApplication, toRet);
        
        generateAnnotation(toRet);
        
        documentWriter.startArray("(x-tags-definition)", toRet);
        // Tags are written between startArray and endArray, which is why resetTagIndent places
        // them one level in.
        generateTags(restServiceDefs, toRet);
        documentWriter.endArray("(x-tags-definition)", toRet);
        
        // Paths must be written before exportMessages runs, since writeMethod and writeContentType
        // register body and response messages through addExportMessage during this step.
        generatePaths(restServiceDefs, cartridge, toRet);
        
        documentWriter.startBlock("types", toRet);
        exportMessages(cartridge, toRet);
        documentWriter.endBlock("types", toRet);
        
        documentWriter.endBlock(toRet); // Root block

        documentWriter.fixTrailingEnd(toRet);
        return toRet.toString();
    }
    
    /**
     * Add Annotations for <i>x-tags-definition</i>, <i>x-info</i>, <i>x-summary</i>, <i>x-cookie</i>,
     * <i>x-tags</i>, <i>x-deprecated</i>, <i>x-alias</i> and <i>x-format</i>.
     * @param toRet RAML document output.
     */
    private void generateAnnotation(StringBuilder toRet) {
        // The annotation types are emitted as literal YAML with fixed two-space indentation,
        // without going through documentWriter; RAML requires an annotation to be declared before
        // a key such as (x-tags) or (x-summary) is used, so each parenthesised key written
        // elsewhere here must appear in this list.
        String defaultAnnotation 
        = "annotationTypes:\n"
        + "  x-tags-definition:\n"
        + "    type: array\n"
        + "    items:\n"
        + "      properties:\n"
        + "        name: string\n"
        + "        description?: string\n"
        + "    allowedTargets: API\n"
        + "  x-info:\n"
        + "    properties:\n"
        + "      termsOfService?: string\n"
        + "      contact?:\n"
        + "        properties:\n"
        + "          name?: string\n"
        + "          url?: string\n"
        + "          email?: string\n"
        + "      license?:\n"
        + "        properties:\n"
        + "          name?: string\n"
        + "          url?: string\n"
        + "    allowedTargets: API\n"
        + "  x-summary:\n"
        + "    type: string\n"
        + "    allowedTargets: Method\n"
        + "  x-cookie:\n"
        + "    type: object\n"
        + "    properties:\n"
        + "      // :\n"
        + "         type: object\n"
        + "         properties: \n"
        + "            type: \n"
        + "              enum: [string]\n"
        + "              required: true\n"
        + "            description?:\n"
        + "              type: string\n"
        + "    allowedTargets: Method\n"
        + "  x-tags:\n"
        + "    type: 'string[]'\n"
        + "    allowedTargets: Method\n"
        + "  x-deprecated:\n"
        + "    type: boolean\n"
        + "    allowedTargets: Method\n"
        + "  x-alias:\n"
        + "    type: string\n"
        + "    allowedTargets: TypeDeclaration\n"
        + "  x-format:\n"
        + "    type: string\n"
        + "    allowedTargets: TypeDeclaration";
        
        // The literal has no line break after its last line, so writeFieldTerminator ends it
        // before the next section is appended.
        toRet.append(defaultAnnotation);
        documentWriter.writeFieldTerminator(toRet);
    }


    @Override
    public void writeTags(RestServerServiceDefs restServiceDefs, StringBuilder toRet) {
        // Tag / Resource Group
        final List restServices = restServiceDefs.getRestServices();
        // Each writable service becomes one array item named after the service, with its
        // description; services failing isServiceWritable are left out, so the array can be
        // shorter than getRestServices.
        for(int i=0; i < restServices.size(); i++) {
            // The raw list is cast element by element, so every entry must be a RestServerService
            // or a ClassCastException is thrown.
            RestServerService service = (RestServerService) restServices.get(i);
            if (isServiceWritable(service)) {
                final String tag = service.getName();
                documentWriter.startBlockInArray("name", tag, toRet);
                documentWriter.writeField("description", StringUtils.fixNull(service.getDescription()), toRet);
                documentWriter.endBlockInArray(toRet);
            }
        }
    }
    
    @Override
    protected void writePath(String path, LookupScope cartridge, List pathOperations,
            StringBuilder toRet) throws RAMLException {
        // Methods are rendered into a scratch buffer first, so that the path block is opened only
        // when a method or URI parameter was produced; a path whose operations are all filtered
        // out leaves nothing in the output.
        final StringBuilder toRetMethods = new StringBuilder();
        // URI parameters are written once per path, before any method, and apply to every method
        // on it; writeURIParameter applies the same operation filter as the loop below.
        writeURIParameter(pathOperations, cartridge, documentWriter, toRetMethods);
        for(int k=0; k<pathOperations.size(); k++) {
            RestServerOperation operation = (RestServerOperation)pathOperations.get(k);
            AbstractRestService service = operation.getRestService();
            String tag = service.getName();
            // Because && binds tighter than ||, an operation is skipped when it is not writable,
            // or when tagging applies to its service and the service is not in accessTagStatusMap
            // with a non-empty access-tag set; for example, with tagging applied and an empty
            // access-tag set, every operation of that service is skipped.
            if(isTaggingApplied(service) 
                && !(!isAccessTagSetEmpty() && accessTagStatusMap.containsKey(service))
                || (!isOperationWritable(operation))) {
                continue;
            }
            
            // The service name becomes the method's single (x-tags) value.
            writeMethod(operation, cartridge, tag, toRetMethods);
        }
        if(toRetMethods.length() != 0) {
            documentWriter.startBlock(path, toRet);
            toRet.append(toRetMethods);
            documentWriter.endBlock(path, toRet);
        }
        
    }
    
    @Override
    protected void generateInfo0(RestServerApplication restApplication, StringBuilder toRet) {
        // A null application is replaced by a sample with a name, version 1.0.0 and an empty
        // description, so the info fields below always have a source object.
        RestServerApplication newRestApplication = restApplication;
        
        if(newRestApplication == null) {
            newRestApplication = new RestServerApplication();
            newRestApplication.setName("Sample Application");
            newRestApplication.setVersion("1.0.0");
            newRestApplication.setDescription("");
        }
        // RAML Version
        toRet.append("#%RAML 1.0");
        documentWriter.writeFieldTerminator(toRet);
        
        // Title
        documentWriter.writeField("title", newRestApplication.getName(), toRet);
        
        // Application Version
        documentWriter.writeField("version", newRestApplication.getVersion(), toRet);
        
        // baseUri and protocols are written between version and description, choosing between the
        // application host and the mocking server host as writeBaseURI decides.
        writeBaseURI(newRestApplication, toRet);
        
        // Description
        documentWriter.writeField("description", newRestApplication.getDescription(), toRet);
        
        
        //API Info
        if (StringUtils.isNotEmpty(newRestApplication.getContactURL())) {
            // The (x-info) annotation is written only when a contact URL is set, and then holds
            // only the contact name, URL and mail, although the declared annotation type also
            // allows termsOfService and license.
            documentWriter.startBlock("(x-info)", toRet);
            documentWriter.startBlock("contact", toRet);
            documentWriter.writeField("name", newRestApplication.getContactName(), toRet);
            documentWriter.writeField("url", newRestApplication.getContactURL(), toRet);
            documentWriter.writeField("email", newRestApplication.getContactMail(), toRet);
            documentWriter.endBlock("contact", toRet);
            documentWriter.endBlock("(x-info)", toRet);
        }
    }
    
    @Override
    protected void resetInfoIndent() {
        // Info fields are root-level keys, so the indent is reset without a level.
        documentWriter.resetIndent();
    }
    
    @Override
    protected void resetTagIndent() {
        // Tags sit one level in, as items inside the (x-tags-definition) array.
        documentWriter.resetIndent(1);
    }
    
    @Override
    protected void resetPathIndent() {
        // Path keys start at level zero; writeMethod and writeURIParameter add their own level for
        // the content under each path.
        documentWriter.resetIndent(0);
    }
    
    @Override
    protected void resetExportMessageIndent() {
        // Exported messages sit one level in, as entries inside the types block.
        documentWriter.resetIndent(1);
    }
    
    private void writeBaseURI(RestServerApplication restApplication, StringBuilder toRet) {
        
        final String path;
        final String scheme;
        
        // For the default host, scheme, host name and base path come from the application;
        // otherwise they come from the mocking URL server host name and base path.
        if(DEFAULT_HOST_NAME.equals(hostName)) {
            // In this branch both the host and the base path come from the application and are
            // joined with mergePath, while the scheme is read from the application unchanged.
            path = mergePath(restApplication.getHost(), restApplication.getBasePath());
            scheme = restApplication.getScheme();
        } else {
            
            // Here the configured hostName, which carries its scheme, is joined with basePath, and
            // the scheme is derived from hostName using the "://" separator.
            path = mergePath(hostName, basePath);
            final String temp = StringUtils.leftStrExact(hostName, "://");
            scheme = StringUtils.fixNull(temp);
        }

        // protocols follows baseUri as a one-element list holding the upper-cased scheme, so a
        // scheme of https is listed as HTTPS.
        documentWriter.writeField("baseUri", path, toRet);
        // Protocol
        documentWriter.writeField("protocols", new String[] {scheme.toUpperCase()}, toRet);
    }
    
    /**
     * Write Operation.
     * @param restOperation Rest Operation.
     * @param cartridge cartridge Object.
     * @param tag Service tag value.
     * @param toRet RAML Output.
     * @throws RAMLException
     */
    public void writeMethod(RestServerOperation restOperation, LookupScope cartridge, String tag, StringBuilder toRet) throws RAMLException {
        // The extra indent level nests the method block under its path key; it is lowered again at
        // the end of a successful call, leaving the indent as the caller set it.
        documentWriter.incrementIndent();
        final String messageFlowString = restOperation.getMessageFlow();
        // The operation's message flow supplies the input and output variables that give each
        // parameter its type; a flow name that cannot be resolved aborts generation with a
        // RAMLException naming Service.Operation.
        MFlow messageFlow = cartridge.getMessageFlow(messageFlowString);
        
        if(messageFlow != null) {
        	Vars inputVariables = messageFlow.getInputVariables();
            // The HTTP method is lower-cased for the RAML key, so GET becomes get, while
            // writeResponseParameters still compares the unchanged value with GET.
            final String method = restOperation.getMethod().toLowerCase();
            documentWriter.startBlock(method, toRet);
            documentWriter.writeField("displayName", StringUtils.fixNull(restOperation.getName()), toRet);
            documentWriter.writeOptionalField("description", StringUtils.fixNull(restOperation.getDescription()), toRet);
            documentWriter.writeOptionalField("(x-summary)", StringUtils.fixNull(restOperation.getSummary()), toRet);
            // Request parameters are written before responses, and only the body parameter is
            // returned; its message name is then registered for export together with its
            // ignore-additional-fields setting.
            RestServerParameter bodyParam = writeRequestParameters(restOperation, inputVariables, toRet);
            if(bodyParam != null) {
                String messageName = bodyParam.getMessageName();
                addExportMessage(messageName, bodyParam.isIgnoreAdditionalFields());
            }
            Vars outputVariables = messageFlow.getOutputVariables();
            writeResponseParameters(restOperation, outputVariables, toRet);
            documentWriter.writeField("(x-tags)", new String[] {tag}, toRet);
            // (x-deprecated) is written only for deprecated operations, so a false value never
            // appears in the output.
            if(restOperation.isDeprecated()) {
                documentWriter.writeField("(x-deprecated)", restOperation.isDeprecated(), toRet);
            }
            documentWriter.endBlock(method, toRet);
        } else {
            throw new RAMLException("Unable to locate Message Flow '" 
                    + StringUtils.fixNull(messageFlowString) + "' defined in the REST Operation '" 
                        + restOperation.getRestService().getName() + "." + restOperation.getName() 
                        + "'.");
        }
        documentWriter.decrementIndent();
    }

    @Override
    protected String exportAsDocumentSchema(Mes def,
            ADDITIONAL_FIELD_MESSAGE ignoreAdditionalFields) throws APIDocException {
        // Message schemas are produced by the message's own YAML export using the shared writer,
        // so their indentation follows that writer's current level.
        return def.exportAsYAMLSchema(documentWriter, ignoreAdditionalFields);
    }
    
    /**
     * Add the response definitions of the Operation to the output stream.
     * @param restOperation REST Operation.
     * @param outputVariables
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    public void writeResponseParameters(RestServerOperation restOperation, 
            Vars outputVariables, StringBuilder toRet) throws RAMLException {
        List<AbstractRestResponseParameter> restResponseParameters = restOperation.getRestResponseParameters();
        
        documentWriter.startBlock("responses", toRet);
        // The set of response codes both detects duplicates, because add returns false for a code
        // already present, and lets the GET check below look up 404.
        final TreeSet responseCodes = new TreeSet();
        for (AbstractRestResponseParameter responseParameter : restResponseParameters) {
            final int responseCode = responseParameter.getResponseCode();
            // A second 200, for example, fails here before its block is written, although blocks
            // for the earlier codes are already in toRet.
            if (!responseCodes.add(responseCode)) {
                throw new RAMLException("Duplicate Response code '" + responseCode
                        + "' found in the REST Operation '" + restOperation.getRestService().getName()
                    + "." + restOperation.getName() + "'.");
            }
            writeResponseParameter(responseParameter, toRet);
        }
        
        // A GET operation without a declared 404 gets a default Not found response with a
        // plain-text string body; the comparison is case-sensitive, so only a method stored
        // exactly as GET qualifies.
        if ("GET".equals(restOperation.getMethod()) 
            && !responseCodes.contains(404)) {
            documentWriter.startBlock("404", toRet);
            documentWriter.writeField("description", "Not found" /* FIXME: externalize */, toRet);
            documentWriter.startBlock("body", toRet);
            documentWriter.startBlock("text/plain", toRet);
            documentWriter.writeField("type", "string", toRet);
            documentWriter.endBlock("text/plain", toRet);
            documentWriter.endBlock("body", toRet);
            documentWriter.endBlock("404", toRet);
        }
        
        documentWriter.endBlock("responses", toRet);
    }
    
    /**
     * Add Response code with body.
     * @param responseParameter Response parameter.
     * @param toRet RAML document output stream.
     * @throws RAMLException
     */
    public void writeResponseParameter(AbstractRestResponseParameter responseParameter, 
            StringBuilder toRet) throws RAMLException {
        final int responseCode = responseParameter.getResponseCode();
        // A response declared with the HttpStatusCode.DEFAULT code is rejected, with an error that
        // names the Service.Operation path.
        if (responseCode == HttpStatusCode.DEFAULT.getCode()) {
            AbstractRestOperation restOperation = responseParameter.getOperation();
            StringBuilder path = new StringBuilder()
                .append(restOperation.getRestService().getName())
                .append(".")
                .append(restOperation.getName());
            throw new RAMLException("Unsupported response code '" + HttpStatusCode.DEFAULT.getDescription()
                    + "' found in REST Operation '" + path + "'. Kindly create the REST Service "
                            + "Definition as per the RAML Specification.");
        }
        
        // The numeric code becomes the block key, so 201 is written as the key "201".
        final String responseCodeString = String.valueOf(responseCode);
        
        documentWriter.startBlock(responseCodeString, toRet);
        
        final String messageName = responseParameter.getMessageName();

        // Response Description
        documentWriter.writeField("description", StringUtils.fixNull(responseParameter.getDescription()), toRet);

        // Message Name
        documentWriter.startBlock("body", toRet);
        // Without a message, the body is a single text/plain string; with a message, each entry of
        // BODY_CONTENT_TYPES gets its own block repeating the same type reference.
        final String[] contentTypes = StringUtils.isEmpty(messageName) ? new String[] {"text/plain"} 
                : RAMLConstant.BODY_CONTENT_TYPES;
        
        for(int i=0; i < contentTypes.length; i++) {
            String contentType = contentTypes[i];
            writeContentType(messageName, contentType, responseParameter, toRet);
        }
        
        documentWriter.endBlock("body", toRet);
        
        documentWriter.endBlock(responseCodeString, toRet);
    }
    
    /**
     * Add Content Type for the Response Body Parameter.
     * @param messageName Name of the Message.
     * @param contentType Supported Content Types.
     * @param responseParameter Response parameter.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    public void writeContentType(String messageName, String contentType, 
            AbstractRestResponseParameter responseParameter, StringBuilder toRet) throws RAMLException {
        // Each content type gets its own block, so a message reference is written, and the message
        // registered, once per content type.
        documentWriter.startBlock(contentType, toRet);
        
        if (StringUtils.isNotEmpty(messageName)) {
            // This cast requires a RestServerResponseParameter; any other response parameter
            // subclass raises a ClassCastException here.
            final boolean ignoreAdditionalFields = 
                    ((RestServerResponseParameter) responseParameter)
                        .isIgnoreAdditionalFields();
            // No display name is passed for responses, and a repeating parameter yields an array
            // whose items have the message type.
            writeSchemaRef(null, messageName, responseParameter.isRepeating(), documentWriter, toRet);
            addExportMessage(messageName, ignoreAdditionalFields);
        } else {
            documentWriter.writeField("type", "string", toRet);
        }
        
        documentWriter.endBlock(contentType, toRet);
    }
    
    /**
     * Writes the request parameters of the operation.
     * @param restOperation the rest operation
     * @param inputVariables the message flow input variables
     * @param toRet the output buffer
     * @return the parameter with body binding, or <code>null</code>.
     * @throws RAMLException
     */
    public RestServerParameter writeRequestParameters(RestServerOperation restOperation, 
            Vars inputVariables, StringBuilder toRet) throws RAMLException {
        // Each binding kind is collected in its own buffer, so the output groups parameters by
        // kind in the fixed order query, headers, (x-cookie), body, whatever order the operation
        // declares them in.
        StringBuilder headerParameter = new StringBuilder();
        StringBuilder queryParameter = new StringBuilder();
        StringBuilder bodyParameter = new StringBuilder();
        StringBuilder formParameter = new StringBuilder();
        StringBuilder cookieParameter = new StringBuilder();
        
        // A separate writer built from documentWriter writes the parameter buffers; its indent is
        // raised for each parameter and lowered again both on the fixed-binding skip and at the
        // end of each pass.
        RAMLWriter parameterWriter = new RAMLWriter(documentWriter);
        
        RestServerParameter bodyParam = null;
        
        List parameters = restOperation.getRestParameters();
        
        for(int k=0; k < parameters.size(); k++) {
            parameterWriter.incrementIndent();
            
            RestServerParameter restParameter = (RestServerParameter)parameters.get(k);
            String name = restParameter.getName();
            // The field is looked up by the parameter's own name, not its binding name, and may be
            // null when the flow has no such input variable; writeFieldProperty then writes no
            // type.
            Fld field = inputVariables.getField(name);
            
            // Fixed bindings produce no documentation, and the decrement keeps the indent balanced
            // before skipping.
            if(restParameter.getBindingType().equals("fixed")) {
                parameterWriter.decrementIndent();
                continue;
            }
            
            String messageName = restParameter.getMessageName();
            // Only body parameters may reference a message type; any other binding with a message
            // name aborts generation, naming Service.Operation.Parameter.
            if(!restParameter.getBindingType().equals("body") 
                    && StringUtils.isNotEmpty(messageName)) {
                StringBuilder path = new StringBuilder()
                .append(restOperation.getRestService().getName())
                .append(".")
                .append(restOperation.getName())
                .append(".")
                .append(restParameter.getName());
                throw new RAMLException("Presence of the message type '" + messageName
                        + "' for the Binding Type '" + restParameter.getBindingType()
                        + "' in the Operation '" + path + "'.");
            }

            // Binding types are matched case-sensitively here, and a uri binding falls through
            // every branch because URI parameters are written once per path by writeURIParameter.
            if (restParameter.getBindingType().equals("header")) {
                writeHeaderParameter(restParameter, field, parameterWriter, headerParameter);
            } else if (restParameter.getBindingType().equals("cookie")) {
                writeCookieParameter(restParameter, field, parameterWriter, cookieParameter);
            } else if (restParameter.getBindingType().equals("query")) {
                writeQueryParameter(restParameter, field, parameterWriter, queryParameter);
            } else if (restParameter.getBindingType().equals("body")) {
                // The body parameter is kept for return; writeBodyParameter rejects a second body
                // parameter once the first has written output.
                bodyParam = restParameter;
                writeBodyParameter(restParameter, field, parameterWriter, bodyParameter);
            } else if (restParameter.getBindingType().equals("form")) {
                writeFormParameter(restParameter, field, parameterWriter, formParameter);
            }
            parameterWriter.decrementIndent();
        }
        // Form entries are wrapped into content-type and properties blocks only after all
        // parameters have been seen, so each form content type lists every form field.
        formParameter = combineFormParameter(parameterWriter, formParameter);
        
        writeBlock("queryParameters", queryParameter, toRet);
        writeBlock("headers", headerParameter, toRet);
        writeBlock("(x-cookie)", cookieParameter, toRet);
        // A body parameter takes precedence: if it produced output, any form parameters are left
        // out of the body section.
        writeBlock("body", bodyParameter.length() > 0 ? bodyParameter : formParameter, toRet);
        return bodyParam;
    }
    
    /**
     * Empty sections are skipped, so an operation without query parameters has no queryParameters
     * key at all.
     */
    private void writeBlock(String name, StringBuilder toAdd, StringBuilder toRet) {
        if(toAdd.length() > 0) {
            documentWriter.startBlock(name, toRet);
            toRet.append(toAdd);
            documentWriter.endBlock(name, toRet);
        }
    }
    
    
    /**
     * Write the URI parameters.
     * @param restOperations Operations List.
     * @param cartridge cartridge Object.
     * @param parameterWriter RAML parameter writer.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    private void writeURIParameter(List restOperations, LookupScope cartridge, 
            RAMLWriter parameterWriter, StringBuilder toRet) throws RAMLException {
        
        // Binding names already written are tracked here, so a URI parameter declared by several
        // operations on the same path appears once, with the type and description of the first
        // operation that declares it.
        Set<String> names = new HashSet<>();
        // The raised indent places uriParameters at the same depth as the method blocks under the
        // path; it is lowered again after the block closes.
        documentWriter.incrementIndent();
        parameterWriter.startBlock("uriParameters", toRet);
        boolean isURIParameterAvailable = false;
        for(int i=0; i < restOperations.size(); i++) {
            RestServerOperation restServerOperation = (RestServerOperation) restOperations.get(i);
            // Skip operations excluded by the selected access tags and operations that are not writable.
            RestServerService restServerService = (RestServerService) restServerOperation.getRestService();
            // This is the same filter as in writePath, so URI parameters of operations that will
            // not be written are not documented.
            if((isTaggingApplied(restServerService)) 
               && !(!isAccessTagSetEmpty() && accessTagStatusMap.containsKey(restServerService))
               || (!isOperationWritable(restServerOperation))) {
                continue;
            }
            
            final String messageFlowName = restServerOperation.getMessageFlow();
            MFlow messageFlow = cartridge.getMessageFlow(messageFlowName);
            // A missing flow is reported here, before writeMethod would reach the same error for
            // that operation.
            if(messageFlow == null) {
                throw new RAMLException("Unable to locate Message Flow '" 
                        + StringUtils.fixNull(messageFlowName) + "' defined in the REST Operation '" 
                            + restServerOperation.getRestService().getName() + "." + restServerOperation.getName() 
                                + "'.");
            }
            
            final Vars messageFlowInputVariables = messageFlow.getInputVariables();
            
            List<AbstractRestParameter> restParameters = restServerOperation.getRestParameters();
            
            for (int j = 0; j < restParameters.size(); j++) {
                RestServerParameter restParameter = (RestServerParameter) restParameters.get(j);
                String restParamName = restParameter.getBindingNameOrName();
                // Unlike the request-parameter dispatch, the uri binding is matched ignoring case,
                // and a name is added to the set only when the binding matches.
                if("uri".equalsIgnoreCase(restParameter.getBindingType())
                        && names.add(restParamName)) {
                    isURIParameterAvailable = true;
                    parameterWriter.startBlock(restParamName, toRet);
                    // The field lookup uses the parameter's name while the block key uses its
                    // binding name; the type is written through documentWriter, which is the
                    // writer passed in here as parameterWriter.
                    final Fld field = messageFlowInputVariables.getField(restParameter.getName());
                    writeFieldProperty(
                            (RestServerOperation)restParameter.getRestOperation(),  
                            toRet, field, restParamName);
                    
                    // Description
                    parameterWriter.writeOptionalField("description", 
                            restParameter.getDescription(), toRet);
                    if(!restParameter.isRequired()) {
                        parameterWriter.writeField("required", false, toRet);
                    }
                    parameterWriter.endBlock(restParamName, toRet);
                }
            }
        }
        parameterWriter.endBlock("uriParameters", toRet);
        documentWriter.decrementIndent();
        // If no operation contributed a URI parameter, the opened and closed uriParameters block
        // is removed by clearing the whole buffer; nothing else is lost because writePath passes
        // in its fresh method buffer.
        if(!isURIParameterAvailable) {
            toRet.replace(0, toRet.length(), "");
        }
    }
    
    
    /**
     * Write the query parameters.
     * @param restParameter Rest Parameter Object.
     * @param field Field Object.
     * @param parameterWriter RAML parameter writer.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    private void writeQueryParameter(RestServerParameter restParameter, Fld field, 
            RAMLWriter parameterWriter, StringBuilder toRet) throws RAMLException {
        // Query, header and cookie parameters share one layout: a block keyed by binding name that
        // holds the type, an optional description, and required: false only for optional
        // parameters, so required ones rely on RAML's default.
        String restParamName = restParameter.getBindingNameOrName();
        parameterWriter.startBlock(restParamName, toRet);
        writeFieldProperty((RestServerOperation)restParameter.getRestOperation(), 
                toRet, field, parameterWriter, restParamName);
        
        // Description
        parameterWriter.writeOptionalField("description", 
                restParameter.getDescription(), toRet);
        if(!restParameter.isRequired()) {
            parameterWriter.writeField("required", false, toRet);
        }
        parameterWriter.endBlock(restParamName, toRet);
    }
    
    /**
     * Write the header parameters.
     * @param restParameter Rest Parameter Object.
     * @param field Field Object.
     * @param parameterWriter RAML parameter writer.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    private void writeHeaderParameter(RestServerParameter restParameter, Fld field,
            RAMLWriter parameterWriter, StringBuilder toRet) throws RAMLException {
        // Headers follow the query layout; only the target buffer differs, and that buffer places
        // them under headers.
        String restParamName = restParameter.getBindingNameOrName();
        parameterWriter.startBlock(restParamName, toRet);
        writeFieldProperty((RestServerOperation)restParameter.getRestOperation(), 
                toRet, field, parameterWriter, restParamName);
        // Description
        parameterWriter.writeOptionalField("description", 
                restParameter.getDescription(), toRet);
        if(!restParameter.isRequired()) {
            parameterWriter.writeField("required", false, toRet);
        }
        parameterWriter.endBlock(restParamName, toRet);
    }
    
    /**
     * Write the cookie parameters.
     * @param restParameter Rest Parameter Object.
     * @param field Field Object.
     * @param parameterWriter RAML parameter writer.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    private void writeCookieParameter(RestServerParameter restParameter, Fld field,
            RAMLWriter parameterWriter, StringBuilder toRet) throws RAMLException {
        // Cookie entries end up under the (x-cookie) annotation, whose declared shape in
        // generateAnnotation is an object of named entries.
        String restParamName = restParameter.getBindingNameOrName();
        parameterWriter.startBlock(restParamName, toRet);
        writeFieldProperty((RestServerOperation)restParameter.getRestOperation(), toRet, field, 
                parameterWriter, restParamName);
        // Description
        parameterWriter.writeOptionalField("description", 
                restParameter.getDescription(), toRet);
        if(!restParameter.isRequired()) {
            parameterWriter.writeField("required", false, toRet);
        }
        parameterWriter.endBlock(restParamName, toRet);
    }
    
    /**
     * Write the body parameters.
     * @param restParameter Rest Parameter Object.
     * @param field Field Object.
     * @param parameterWriter RAML parameter writer.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    private String writeBodyParameter(RestServerParameter restParameter, Fld field,
            RAMLWriter parameterWriter, StringBuilder toRet) throws RAMLException {
        // documentWriter's indent is raised around the body output even though the entries are
        // written through parameterWriter, and it is lowered before returning.
        documentWriter.incrementIndent();
        final RestServerOperation restOperation = (RestServerOperation)restParameter.getRestOperation();
        String restParamName = restParameter.getBindingNameOrName();
        String messageName = restParameter.getMessageName();
        
        // Only one body parameter is allowed per operation
        if(toRet.length() != 0) {
            throw new RAMLException("Found two or more REST Parameter with BODY Binding " 
                    + "under REST Operation '" + restOperation + "'.");
        }
        
        // Consume media types
        final String[] contentTypes = getBodyConsumeValues(field);
        
        // Each media type from getBodyConsumeValues gets its own block, repeating the same schema
        // reference or field type.
        for(int i=0; i < contentTypes.length; i++) {
            String contentType = contentTypes[i];
            
            parameterWriter.startBlock(contentType, toRet);
            
            // A message body is written as a type reference to the message; a plain field body
            // gets its mapped type and the binding name as displayName.
            if (StringUtils.isNotEmpty(messageName)) {
                final boolean ignoreAdditionalFields = restParameter.isIgnoreAdditionalFields();
                writeSchemaRef(restParamName, messageName, restParameter.isRepeating(), 
                        parameterWriter, toRet);
            } else {
                writeFieldProperty(restOperation, toRet, field, parameterWriter, restParamName);
                parameterWriter.writeOptionalField("displayName", 
                        restParamName, toRet);
            }
            if(!restParameter.isRequired()) {
                parameterWriter.writeField("required", false, toRet);
            }
            // Description
            parameterWriter.writeOptionalField("description", 
                restParameter.getDescription(), toRet);
            parameterWriter.endBlock(contentType, toRet);
        }
        
        documentWriter.decrementIndent();
        
        return messageName;
    }
    
    /**
     * Write the form parameters.
     * @param restParameter Rest Parameter Object.
     * @param field Field Object.
     * @param parameterWriter RAML parameter writer.
     * @param toRet RAML document output.
     * @throws RAMLException
     */
    private void writeFormParameter(RestServerParameter restParameter, Fld field,
            RAMLWriter parameterWriter, StringBuilder toRet) throws RAMLException {
        // Two extra levels place each form field under the content-type and properties blocks that
        // combineFormParameter adds later; both levels are removed before returning.
        parameterWriter.incrementIndent();
        parameterWriter.incrementIndent();
        final RestServerOperation restOperation = (RestServerOperation)restParameter.getRestOperation();
        String restParamName = restParameter.getBindingNameOrName();
        final String messageName = restParameter.getMessageName();
        // When reached from writeRequestParameters the message name is always empty, because
        // non-body parameters with a message name were rejected there.
        if (StringUtils.isEmpty(messageName)) {
            parameterWriter.startBlock(restParamName, toRet);
            // The form flag makes raw message fields map to the file type.
            writeFieldProperty(restOperation, toRet, field, parameterWriter, restParamName, true);
            // Description
            parameterWriter.writeOptionalField("description", 
                    restParameter.getDescription(),
                    toRet);
            parameterWriter.writeOptionalField("displayName", 
                    restParameter.getBindingNameOrName(), toRet);
            if(!restParameter.isRequired()) {
                parameterWriter.writeField("required", false, toRet);
            }
            parameterWriter.endBlock(restParamName, toRet);
        }
        parameterWriter.decrementIndent();
        parameterWriter.decrementIndent();
    }
    
    
    /**
     * Combine the form parameter.
     * @param parameterWriter RAML parameter write.
     * @param formParameters form parameters
     * @return StringBuilder RAML document output.
     * @throws RAMLException
     */
    private StringBuilder combineFormParameter(RAMLWriter parameterWriter, StringBuilder formParameters) 
            throws RAMLException {
        // Returns a new buffer and leaves the input untouched; an empty input yields an empty
        // result, which makes writeBlock omit the body section.
        StringBuilder toRet = new StringBuilder();
        // Wrap the form parameters into a properties block for each form content type
        if(formParameters.length() > 0) {
            // One indent level is added for the content-type keys under body, then removed.
            parameterWriter.incrementIndent();
            // The same field text is repeated under every form content type, so two form content
            // types give two identical properties blocks.
            for(int i=0; i < RAMLConstant.FORM_CONTENT_TYPES.length; i++) {
                String contentType = RAMLConstant.FORM_CONTENT_TYPES[i];
                parameterWriter.startBlock(contentType, toRet);
                if(formParameters.length() > 0) {
                    parameterWriter.startBlock("properties", toRet);
                    toRet.append(formParameters);
                    parameterWriter.endBlock("properties", toRet);
                }
                parameterWriter.endBlock(contentType, toRet);
            }
            parameterWriter.decrementIndent();
        }
        return toRet;
    }


    protected void writeSchemaRef(String refParameterName, String messageName,
            boolean array, RAMLWriter writer, StringBuilder toRet) {
        // A repeating value becomes an array whose items have the message type; otherwise the
        // message name itself is the type, and nothing is written when the name is empty.
        if(array) {
            writer.writeField("type", "array", toRet);
            writer.writeOptionalField("displayName", refParameterName, toRet);
            writer.startBlock("items", toRet);
            writer.writeField("type", messageName, toRet);
            writer.endBlock("items", toRet);
        } else if(StringUtils.isNotEmpty(messageName)) {
            writer.writeField("type", messageName, toRet);
            writer.writeOptionalField("displayName", refParameterName, toRet);
        }
    }
    
    /**
     * Writes only the mapped type of a field through documentWriter and ignores whether a mapping
     * was found; a null field writes nothing.
     */
    protected void writeSchemaRef(Fld field, StringBuilder toRet) {
        if(field != null) {
            updateTypeProperty(field.getType(), documentWriter, toRet);
            
        }
    }

    
    protected void writeFieldProperty(RestServerOperation restOperation, 
            StringBuilder toRet, Fld field, String restParamName) throws RAMLException {
        // This overload writes through documentWriter and treats the parameter as a non-form
        // parameter.
        writeFieldProperty(restOperation, toRet, field, documentWriter, restParamName, false);
    }
    
    protected void writeFieldProperty(RestServerOperation restOperation, 
            StringBuilder toRet, Fld field, RAMLWriter writer, 
            String restParamName) throws RAMLException {
        // This non-form overload writes through the writer the caller supplies.
        writeFieldProperty(restOperation, toRet, field, writer, restParamName, false);
    }
    
    protected void writeFieldProperty(RestServerOperation restOperation, 
            StringBuilder toRet, Fld field, RAMLWriter writer, 
            String restParamName, boolean isFormRequestParameter) throws RAMLException {
        // A parameter with no matching input variable gets no type and raises no error.
        if(field == null) {
            return;
        }
        
        // Composite (message) types get no type property here
        if(!field.isCompositeType()) {
            // Form parameters use the form mapping, so raw message fields become files; all others
            // use the plain mapping.
            final boolean isTypePropertyUpdated = isFormRequestParameter 
                    ? updateFormTypeProperty(field.getType(), writer, toRet)
                    : updateTypeProperty(field.getType(), writer, toRet);
            // An unmappable designer type stops generation with a message naming the
            // Service.Operation.Parameter path, for example Orders.create.payload.
            if(!isTypePropertyUpdated) {
                String serviceName = restOperation.getRestService().getName();
                StringBuilder path = new StringBuilder()
                    .append(serviceName)
                    .append(".")
                    .append(restOperation.getName())
                    .append(".")
                    .append(restParamName);
                throw new RAMLException("Inappropriate designerType '" 
                        + field.getType() + "' for the Parameter '" + path + "'.");
            }
        }
    }
}
