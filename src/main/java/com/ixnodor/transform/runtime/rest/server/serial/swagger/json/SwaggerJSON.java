/*
 * Builds a Swagger 2.0 JSON document as text from REST server service definitions, using the
 * JSONHelper writers to append blocks, arrays and fields to a StringBuffer and then removing
 * trailing commas once at the end. generate(services, scope) writes sections in a fixed order:
 * info, then tags, then paths, then definitions. The order matters because writeTags fills
 * accessTagStatusMap, which writePaths and isOperationWritable then read. writeMethod also records
 * the messages it references in exportMessagesMap, and exportMessages later turns them into
 * definitions. An optional access-tag filter limits the export to matching services and
 * operations.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger.json;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestOperation;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.HttpStatusCode;
import com.ixnodor.transform.runtime.rest.server.RestAccessTagInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerApplication;
import com.ixnodor.transform.runtime.rest.server.RestServerOperation;
import com.ixnodor.transform.runtime.rest.server.RestServerParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerResponseParameter;
import com.ixnodor.transform.runtime.rest.server.RestServerService;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.Fld;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.LookupScope;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.MFlow;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.Mes;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.SwaggerException;
import com.ixnodor.transform.runtime.rest.server.serial.swagger.Vars;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class SwaggerJSON extends JSONHelper {

    /**
     * Sentinel host value: when the constructor receives exactly this string, generateInfo takes
     * host, basePath and scheme from the application definition instead of the constructor
     * arguments.
     */
    public static final String DEFAULT_HOST_NAME = "www.vendor.example";
    /**
     * Appended to a message reference name when additional fields are not ignored, so such
     * references point at a separate definition name.
     */
    public static final String ALL_MESSAGE_SUFFIX = "-All";

    private final String hostName;
    private final String basePath;
    /**
     * Message name mapped to its ignoreAdditionalFields flag, filled while paths are written and
     * read by exportMessages. Nothing shown ever clears it, so a reused instance keeps entries
     * from earlier generate calls.
     */
    private Map<String, Boolean> exportMessagesMap = new SequencedHashMap();
    private List<RestAccessTagInfo> accessTagsList; //This the tag filter
    //This will hold the information whether OperationNode/ServiceNode is accessible if AccessTagList matched
    private Map<Object, Boolean> accessTagStatusMap;

    public SwaggerJSON(String hostName, String basePath) {
        this.hostName = hostName;
        this.basePath = basePath;
    }

    /**
     * Writes type, optional format and x-format, and for date or time types a pattern from the
     * mapped type's default format. It returns false without writing anything when getSwaggerType
     * finds no mapping, and writeFieldProperty turns that into an error.
     */
    public static boolean updateTypeProperty(DesignerType type, JSONHelper json, StringBuffer buf) {
        SwaggerDataTypeMapper swaggerType = getSwaggerType(type);

        if (swaggerType != null) {
            json.writeField("type", swaggerType.getType(), buf);
            if (swaggerType.hasFormat()) {
                json.writeField("format", swaggerType.getFormat(), buf);
            }
            if (swaggerType.hasVendorExt()) {
                json.writeField("x-format", swaggerType.getVendorExt(), buf);
            }

            if (DesignerType.DESIGNER_DATE_ONLY_TYPE.equals(type)
                    || DesignerType.DESIGNER_DATE_TIME_TYPE.equals(type)
                    || DesignerType.DESIGNER_TIME_ONLY_TYPE.equals(type)) {
                json.writeField("pattern", swaggerType.getDesignerType().getDefaultFormat(), buf);
            }
            /*
             * Check for AbstractDesignerISODateType to retrieve Pattern information.
             */
            if (type instanceof DesignerType.AbstractDesignerISODateType) {
                json.writeField("pattern", swaggerType.getDesignerType().getDefaultFormat(), buf);
            }
            return true;
        }
        return false;
    }

    /**
     * Maps the model's binding names to Swagger "in" values: "form" becomes "formData" and "uri"
     * becomes "path". Others such as "query", "header" or "body" pass through unchanged.
     */
    private static String toBindingName(String bindingType) {
        if (bindingType.equals("form")) {
            return "formData";
        } else if (bindingType.equals("uri")) {
            return "path";
        } else {
            return bindingType;
        }
    }

    /**
     * Joins two path parts with exactly one slash, for example "/orders/" and "/{id}" give
     * "/orders/{id}". If either part is empty the other is returned as is, so two empty parts give
     * the sub path.
     */
    private static String mergePath(String basePath, String subPath) {
        if (StringUtils.isEmpty(basePath)) {
            return subPath;
        } else if (StringUtils.isEmpty(subPath)) {
            return basePath;
        }
        if (basePath.endsWith("/")) {
            basePath = basePath.substring(0, basePath.length() - 1);
        }
        if (subPath.startsWith("/")) {
            subPath = subPath.substring(1);
        }
        return basePath + "/" + subPath;
    }

    /**
     * Assembles fragments built earlier into the same outer layout as the other generate overload;
     * the fragments must already be valid JSON members.
     */
    public String generate(StringBuffer info, StringBuffer tags, StringBuffer paths, StringBuffer definitions) {
        StringBuffer buf = new StringBuffer();
        startBlock(buf);
        buf.append(info);
        startArray("tags", buf);
        buf.append(tags);
        endArray("tags", buf);
        startBlock("paths", buf);
        buf.append(paths);
        endBlock("paths", buf);
        startBlock("definitions", buf);
        buf.append(definitions);
        endBlock("definitions", buf);
        endBlock(buf);
        // Runs once over the whole buffer after every block is closed, because the field writers
        // leave a separator after each member.
        fixTrailingCommas(buf);
        return buf.toString();
    }

    /**
     * Tags must be generated before paths, because writeTags fills the access-tag status map that
     * writePaths checks. Paths must come before definitions, because writeMethod collects the
     * messages that exportMessages emits.
     */
    public String generate(List<RestServerServiceDefs> services, LookupScope scope) throws SwaggerException{
        StringBuffer buf = new StringBuffer();
        startBlock(buf);
        generateInfo(getApplicationInfo(services), buf);
        startArray("tags", buf);
        generateTags(services, buf);
        endArray("tags", buf);
        startBlock("paths", buf);
        generatePaths(services, scope, buf);
        endBlock("paths", buf);
        startBlock("definitions", buf);
        exportMessages(scope, buf);
        endBlock("definitions", buf);
        endBlock(buf);
        fixTrailingCommas(buf);
        return buf.toString();
    }

    /**
     * A null application, for example when no service definition names one, is replaced by a
     * sample with fixed name and version so the info block always has a title and version.
     */
    public void generateInfo(RestServerApplication restApp, StringBuffer buf) {
        if (restApp == null) {
            restApp = new RestServerApplication();
            restApp.setName("Sample Application");
            restApp.setVersion("1.0.0");
            restApp.setDescription("");
        }
        writeField("swagger", "2.0", buf);
        startBlock("info", buf);
        writeField("description", restApp.getDescription(), buf);
        writeField("title", restApp.getName(), buf);
        if (StringUtils.isNotEmpty(restApp.getContactURL())) {
            startBlock("contact", buf);
            writeField("name", restApp.getContactName(), buf);
            writeField("url", restApp.getContactURL(), buf);
            writeField("email", restApp.getContactMail(), buf);
            endBlock("contact", buf);
        }
        writeField("version", restApp.getVersion(), buf);
        // Closes the info block; host, basePath and schemes are written at the top level.
        endBlock(buf);

        String host = null;
        String basePath = null;
        String scheme = null;

        // With the sentinel host name the application's own host, base path and scheme are used.
        // Otherwise the scheme and host are both split out of the constructor's hostName around
        // "://", and the constructor's basePath is used.
        if (DEFAULT_HOST_NAME.equals(this.hostName)) {
            host = StringUtils.rightStr(restApp.getHost(), "://");
            basePath = StringUtils.fixNull(restApp.getBasePath());
            scheme = restApp.getScheme();
        } else {
            host = StringUtils.rightStr(this.hostName, "://");
            basePath = this.basePath;
            scheme = StringUtils.leftStrExact(this.hostName, "://");
        }

        String basePrefix = "";
        // A host that still contains a slash carries a sub-path. That remainder, prefixed with
        // '/', is put in front of basePath, and the host is cut at its first slash.
        if (host.indexOf("/") > -1) {
            //There is some sub service specification available
            basePrefix = '/' + StringUtils.rightStrExact(host,"/");
            host = host.substring(0, host.indexOf("/"));
        }

        writeField("host", StringUtils.lastLeftStr(host, "/"), buf);
        writeField("basePath",  basePrefix + basePath, buf);
        writeField("schemes", new String[] { scheme }, buf);
    }

    /**
     * Returns the application of the first definition whose name is non-empty, or null if none has
     * a name. Each definition's application must be a RestServerApplication or the cast fails.
     */
    private RestServerApplication getApplicationInfo(List<RestServerServiceDefs> services) {
        for (int i = 0; i < services.size(); ++i) {
            RestServerServiceDefs defs = services.get(i);
            RestServerApplication restApp = (RestServerApplication)defs.getRestApplication();
            if (StringUtils.isNotEmpty(restApp.getName())) {
                return restApp;
            }
        }
        return null;
    }

    public void generateTags(List<RestServerServiceDefs> services, StringBuffer buf) {
        for (int i = 0; i < services.size(); ++i) {
            RestServerServiceDefs defs = services.get(i);
            writeTags(defs, buf);
        }
    }

    public void generatePaths(List<RestServerServiceDefs> services, LookupScope scope, StringBuffer buf) throws SwaggerException{
        for (int i = 0; i < services.size(); ++i) {
            RestServerServiceDefs defs = services.get(i);
            writePaths(defs, scope, buf);
        }
    }

    /**
     * Names missing from the scope are skipped silently. Each found message exports its own schema
     * text, and the flag recorded for it is passed along.
     */
    public void exportMessages(LookupScope scope, StringBuffer buf) throws SwaggerException {
        if (!exportMessagesMap.isEmpty()) {
            Iterator<String> keys = exportMessagesMap.keySet().iterator();
            while (keys.hasNext()) {
                String msgRefName = keys.next();
                Mes msg = scope.getMessage(msgRefName);
                if (msg == null) {
                    continue;
                }

                buf.append(msg.exportAsJSONSchema(this, exportMessagesMap.get(msgRefName).booleanValue()));
            }
        }
    }

    /**
     * Excluded services are skipped. When a tag filter is set, only services that writeTags put
     * into accessTagStatusMap are written, so writeTags must already have run on the same
     * instance.
     */
    public void writePaths(RestServerServiceDefs defs, LookupScope scope, StringBuffer buf) throws SwaggerException{
        List services = defs.getRestServices();
        for (int i = 0; i < services.size(); ++i) {
            RestServerService service = (RestServerService)services.get(i);

            if (service.isExcluded()) {
                continue;
            }

            if (!this.isAccessTagListEmpty()) {
                if (!accessTagStatusMap.containsKey(service)) {
                    continue;
                }
            }

            String servicePath = service.getPath();
            String serviceName = service.getName();

            // Multiple methods (GET, PUT, POST, DELETE) can be specified for the same path.
            List operations = new ArrayList(service.getRestOperations());
            // Group operations by path first.
            while (!operations.isEmpty()) {
                RestServerOperation operation = (RestServerOperation)operations.get(0);
                String path = mergePath(servicePath, operation.getPath());
                List operationsWithSamePath = getOperationsWithPath(operations, servicePath, path);

                startBlock(path, buf);
                for (int j = 0; j < operationsWithSamePath.size(); j++) {
                    RestServerOperation operationWithSamePath = (RestServerOperation) operationsWithSamePath.get(j);
                    if (operationWithSamePath.isExcluded() || !this.isOperationWritable(operationWithSamePath)) {
                        continue;
                    }
                    writeMethod(operationWithSamePath, scope, serviceName, buf);
                }
                endBlock(path, buf);
                operations.removeAll(operationsWithSamePath);
            }
        }
    }

    /**
     * Calling isServiceWritable here records the access status of services and operations as a
     * side effect, and writePaths depends on that.
     */
    public void writeTags(RestServerServiceDefs defs, StringBuffer buf) {
        List services = defs.getRestServices();
        for (int i = 0; i < services.size(); ++i) {
            RestServerService service = (RestServerService)services.get(i);
            if (!service.isExcluded() && isServiceWritable(service)) {
                String serviceName = service.getName();

                startBlock(buf);
                writeField("name", serviceName, buf);
                writeField("description", StringUtils.fixNull(service.getDescription()), buf);
                endBlock(buf);
            }
        }
    }

    /**
     * The returned list always includes the operation the path was built from, because the same
     * merge is applied to it.
     */
    private List getOperationsWithPath(List operations, String servicePath, String path) {
        List l = new ArrayList();

        for (int i = 0; i < operations.size(); i++) {
            RestServerOperation op = (RestServerOperation) operations.get(i);
            String opPath = mergePath(servicePath, op.getPath());
            if (StringUtils.equals(opPath, path)) {
                l.add(op);
            }
        }
        return l;
    }

    /**
     * Throws when the operation's message flow is not in the scope, before anything is appended
     * for this method. The HTTP method is lower-cased for the key, so "GET" becomes "get".
     */
    public void writeMethod(RestServerOperation operation, LookupScope scope, String serviceName,  StringBuffer buf) throws SwaggerException {
        String msgFlowName = operation.getMessageFlow();
        MFlow msgFlow = scope.getMessageFlow(msgFlowName);
        if (msgFlow == null) {
            throw new SwaggerException("Unable to locate Message Flow '" + StringUtils.fixNull(msgFlowName) + "' defined in the REST Operation '" + operation.getRestService().getName() + "." + operation.getName() + "'.");
        }
        Vars inputVars = msgFlow.getInputVariables();

        String method = operation.getMethod();
        String operationMethodName = method.toLowerCase();
        startBlock(operationMethodName, buf);

        writeField("tags", new String[] { serviceName }, buf);
        writeField("summary", StringUtils.fixNull(operation.getSummary()), buf);
        writeField("description", StringUtils.fixNull(operation.getDescription()), buf);
        writeField("operationId", StringUtils.fixNull(operation.getName()), buf);

        // Form parameters take precedence: an operation with both form and body parameters
        // advertises only the form media types.
        if (hasFormParam(operation)) {
            writeField("consumes", new String[] { "application/x-www-form-urlencoded", "multipart/form-data" }, buf);
        } else if (hasBodyParam(operation)) {
            writeField("consumes", new String[] { "application/json", "application/xml" }, buf);
        }
        writeField("produces", new String[] { "application/json", "application/xml" }, buf);

        // Only the body parameter's message is recorded here; response messages are recorded in
        // writeResponseParameter.
        RestServerParameter reqParam = writeRequestParameters(operation, inputVars, buf);
        if (reqParam != null) {
            addExportMessage(reqParam.getMessageName(), reqParam.isIgnoreAdditionalFields());
        }

        writeResponseParameters(operation, buf);
        writeField("deprecated", operation.isDeprecated(), buf);

        endBlock(operationMethodName, buf);
    }

    /**
     * True as soon as any parameter has the "form" binding type.
     */
    private boolean hasFormParam(RestServerOperation operation) {
        List params = operation.getRestParameters();
        for (int i = 0; i < params.size(); i++) {
            RestServerParameter param = (RestServerParameter) params.get(i);
            if ("form".equals(param.getBindingType())) {
                return true;
            }
        }
        return false;
    }
    private boolean hasBodyParam(RestServerOperation operation) {
        List params = operation.getRestParameters();
        for (int i = 0; i < params.size(); i++) {
            RestServerParameter param = (RestServerParameter) params.get(i);
            if ("body".equals(param.getBindingType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The false flag wins. A message first seen with true is switched to false by any later use
     * with false, while a message already stored as false stays false when a later use passes
     * true.
     */
    private void addExportMessage(String msgName, boolean ignoreAdditionalFields){
        if (!exportMessagesMap.containsKey(msgName)) {
            exportMessagesMap.put(msgName, ignoreAdditionalFields);
        } else {
            if (!ignoreAdditionalFields) {
                //Existing entry will be replaced with this information
                exportMessagesMap.put(msgName, ignoreAdditionalFields);
            }
        }
    }

    /**
     * The TreeSet detects duplicate response codes. On a duplicate the exception is thrown after
     * earlier responses have already been appended to the buffer.
     */
    public void writeResponseParameters(RestServerOperation operation, StringBuffer buf) throws SwaggerException {
        List responses = operation.getRestResponseParameters();
        startBlock("responses", buf);
        TreeSet codes = new TreeSet();
        for (Iterator it = responses.iterator(); it.hasNext();) {
            AbstractRestResponseParameter response = (AbstractRestResponseParameter) it.next();
            int code = response.getResponseCode();
            if (!codes.add(Integer.valueOf(code))) {
                throw new SwaggerException("Duplicate Response code '" + code + "' found in the REST Operation '" + operation.getRestService().getName() + "." + operation.getName() + "'.");
            }
            writeResponseParameter(response, buf);
        }
        // A GET operation that declares no 404 response gets a generic "Not found" entry added.
        if ("GET".equals(operation.getMethod())) {
            if (!codes.contains(Integer.valueOf(404))) {
                startBlock("404", buf);
                writeField("description", "Not found", buf);
                endBlock("404", buf);
            }
        }
        endBlock("responses", buf);
    }

    /**
     * The default status code is keyed by its lower-cased description instead of a number. Other
     * codes use their decimal text, for example 200 gives "200".
     */
    public void writeResponseParameter(AbstractRestResponseParameter response, StringBuffer buf) {
        int code = response.getResponseCode();
        int defaultCode = HttpStatusCode.DEFAULT.getCode();
        startBlock(code == defaultCode ? HttpStatusCode.DEFAULT.getDescription().toLowerCase() : String.valueOf(code), buf);
        writeField("description", StringUtils.fixNull(response.getDescription()), buf);
        String msgName = response.getMessageName();
        if (StringUtils.isNotEmpty(msgName)) {
            // Requires a RestServerResponseParameter, because the flag is only read through that
            // type. When additional fields are not ignored, a message "Order" is referenced as
            // "Order-All", while the plain name is what gets recorded for export.
            boolean ignoreAdditional = ((RestServerResponseParameter) response).isIgnoreAdditionalFields();
            writeSchemaRef(buf, msgName + (ignoreAdditional ? "" : ALL_MESSAGE_SUFFIX), response.isRepeating());
            addExportMessage(msgName, ignoreAdditional);
        }
        endBlock(String.valueOf(code), buf);
    }

    /**
     * Writes one Swagger parameter object per parameter, except those with the "fixed" binding. It
     * returns the last body parameter found, or null if there is none.
     */
    public RestServerParameter writeRequestParameters(RestServerOperation operation, Vars inputVars, StringBuffer buf) throws SwaggerException {
        startArray("parameters", buf);
        RestServerParameter reqParam = null;
        List params = operation.getRestParameters();
        for (int i = 0; i < params.size(); ++i) {
            RestServerParameter param = (RestServerParameter)params.get(i);
            if (param.getBindingType().equals("fixed")) {
                continue;
            }

            if (param.getBindingType().equals("body")) {
                reqParam = param;
            }
            // A parameter with no matching input variable gets no type information, only in, name,
            // description and required.
            Fld inputVar = inputVars.getField(param.getName());
            startBlock(buf);
            String bindingType = toBindingName(param.getBindingType());
            writeField("in", bindingType, buf);
            String bindingName = param.getBindingNameOrName();
            writeField("name", bindingName, buf);
            if (inputVar != null) {
              writeFieldProperty(operation, buf, inputVar, bindingName);
            }
            writeField("description", StringUtils.fixNull(param.getDescription()), buf);
            writeField("required", param.isRequired(), buf);

            String msgRefName = param.getMessageName();

            // A message reference is only allowed once a body parameter has been found.
            if (reqParam != null && StringUtils.isNotEmpty(msgRefName)) {
                String ignoreAll = param.isIgnoreAdditionalFields()? "" : ALL_MESSAGE_SUFFIX;
                writeSchemaRef(buf, msgRefName + ignoreAll , param.isRepeating());
            }
            if (reqParam == null && StringUtils.isNotEmpty(msgRefName)) {
                String serviceName = operation.getRestService().getName();
                String operationName = serviceName + "." + operation.getName() + "." + bindingName;
                throw new SwaggerException("Presence of the message type '" + msgRefName + "' for the Binding Type '" + param.getBindingType() + "' in the Operation '" + operationName + "'.");
            }

            endBlock(buf);
        }
        endArray("parameters", buf);
        return reqParam;
    }

    /**
     * Composite input variables get no type field. A simple type with no Swagger mapping makes the
     * export fail with the parameter's service.operation.binding name.
     */
    private void writeFieldProperty(RestServerOperation operation, StringBuffer buf, Fld inputVar, String bindingName) throws SwaggerException{
        if (!inputVar.isCompositeType() && !updateTypeProperty(inputVar.getType(), this, buf)) {
            String serviceName = operation.getRestService().getName();
            String operationName = serviceName + "." + operation.getName() + "." + bindingName;
            throw new SwaggerException("Inappropriate designerType '" + inputVar.getType() + "' for the Parameter '" + operationName + "'.");
        }
    }

    /**
     * Repeating values are wrapped as an array whose items hold the reference; otherwise the
     * schema is the reference itself.
     */
    private void writeSchemaRef(StringBuffer buf, String msgRefName, boolean isArray) {
        startBlock("schema", buf);
        if (isArray) {
            writeField("type", "array", buf);
            startBlock("items", buf);
            writeField("$ref", "#/definitions/" + msgRefName, buf);
            endBlock("items", buf);
        } else {
            writeField("$ref", "#/definitions/" + msgRefName, buf);
        }
        endBlock("schema", buf);
    }

    public List<RestAccessTagInfo> getAccessTagsList() {
        return accessTagsList;
    }

    /**
     * Setting the list also starts a fresh status map, so it has to be called before tags and
     * paths are generated for the filter to take effect.
     */
    public void setAccessTagsList(List<RestAccessTagInfo> tagsList) {
        this.accessTagsList = tagsList;
        this.accessTagStatusMap = new HashMap<Object, Boolean>();
    }

    /**
     * The argument must be a RestServerService or a RestServerOperation; any other object fails
     * the cast. Collections.binarySearch only gives reliable results if accessTagsList is sorted
     * in RestAccessTagInfo's natural order. The first tag found in the list is enough for a match.
     */
    private boolean isAccessTagsMatched(Object rsObj) {
        Iterator<RestAccessTagInfo> itr = null;
        if (rsObj instanceof RestServerService) {
            itr = ((RestServerService)rsObj).getAccessTags().iterator();
        } else {
            itr = ((RestServerOperation)rsObj).getAccessTags().iterator();
        }

        if (itr != null) {
            while (itr.hasNext()) {
                RestAccessTagInfo tagInfo = itr.next();
                if (Collections.binarySearch(this.accessTagsList, tagInfo) > -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A service whose own tags match is stored as true, and then all of its operations pass.
     * Otherwise each matching operation is stored as true, and the service is stored as false only
     * if at least one operation matched. A service with no matches gets no entry at all, which is
     * what makes writePaths skip it.
     */
    private boolean isServiceWritable(RestServerService pService) {
        if (this.isAccessTagListEmpty()) {
            return true;
        }

        if (isAccessTagsMatched(pService)) {
            //All operations are accessible
            accessTagStatusMap.put(pService, true);
            return true;
        } else {
            //The Service Access Tags does not match,
            //Now check individual Operation Access Tags information
            boolean accessible = false;
            Iterator itr = pService.getRestOperations().iterator();
            while (itr.hasNext()) {
                AbstractRestOperation op = (AbstractRestOperation)itr.next();
                boolean matched = isAccessTagsMatched(op);
                if (matched) {
                    accessTagStatusMap.put(op, true);
                    accessible = true;
                }
            }
            if (accessible) {
                //may be Service is not the valid candidate for the export but its subOperations are
                accessTagStatusMap.put(pService, false); //Service is not matching
            }
            return accessible;
        }
    }

    /**
     * The service entry is present here because writePaths skips services without one. A service
     * stored as true makes every operation writable; otherwise only operations stored by
     * isServiceWritable pass.
     */
    private boolean isOperationWritable(RestServerOperation op) {
        if (this.isAccessTagListEmpty()) {
            return true;
        }

        //Check for its Service Tag Map Status
        if(accessTagStatusMap.get(op.getRestService())) { //true
            //no need to check for the opAccesibility
            return true;
        }

        return (accessTagStatusMap.containsKey(op) ? true: false);
    }

    /**
     * A null list and an empty list both mean no filtering, so every non-excluded service and
     * operation is exported.
     */
    private boolean isAccessTagListEmpty() {
        return (accessTagsList == null || accessTagsList.isEmpty());
    }
}
