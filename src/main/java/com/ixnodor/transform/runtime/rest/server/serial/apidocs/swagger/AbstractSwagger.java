/*
 * Builds a Swagger 2.0 document as text through the inherited documentWriter, appending every
 * piece to a caller-supplied StringBuilder. The list-based generate writes one top-level block in
 * a fixed order: the info fields, a tags array, a paths block and a definitions block. For each
 * path, writePath calls writeMethod per writable operation, which writes consumes and produces,
 * the parameters via writeRequestParameters and the responses via writeResponseParameters. Message
 * names met along the way are registered with addExportMessage; paths are generated before
 * exportMessages fills the definitions block. DesignerType values become Swagger type, format and
 * pattern fields through SwaggerDataTypeMapper in updateTypeProperty.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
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
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.Vars;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.APIDocException;
import com.ixnodor.transform.runtime.rest.server.serial.apidocs.writer.AbstractDocGenerator;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.writer.AbstractWriter;

import java.util.List;
import java.util.TreeSet;

/**
 * Generates the swagger documents
 */
public abstract class AbstractSwagger<T extends AbstractWriter> extends AbstractDocGenerator<T> {

	/**
	 * Read only by generateInfo0: the default host name means the application supplies host, base
	 * path and scheme, and any other value is split into scheme and host.
	 */
	protected final String hostName;
	/**
	 * Used only when hostName is not the default, and then merged after any path carried in
	 * hostName.
	 */
	protected final String basePath;

	

	public AbstractSwagger(String hostName, String basePath) {
		super();
		this.hostName = hostName;
		this.basePath = basePath;
	}


	/**
	 * Maps a binding type to the Swagger "in" value: "form" becomes "formData" and "uri" becomes
	 * "path". Every other value, such as "query", "header" or "body", passes through unchanged.
	 */
	protected static String toBindingName(String bindingType) {
		if (bindingType.equals("form")) {
			return SwaggerConstants.FORM_DATA;
		} else if (bindingType.equals("uri")) {
			return SwaggerConstants.PATH;
		}
		return bindingType;
	}

	/**
	 * Returns false and writes nothing when SwaggerDataTypeMapper has no mapping for the designer
	 * type. writeFieldProperty turns that false into an exception, while writeSchemaRef(Fld)
	 * ignores it.
	 */
	public static boolean updateTypeProperty(DesignerType designerType, AbstractWriter documentWriter, StringBuilder toRet) {
		SwaggerDataTypeMapper type = SwaggerDataTypeMapper.getSwaggerType(designerType);
		return updateTypeProperty(type, documentWriter, toRet);
	}

	/**
	 * Writes "type", then "format" and an "x-format" vendor extension only when the mapping has
	 * them, then a "pattern" taken from the date type's default format.
	 */
	private static boolean updateTypeProperty(SwaggerDataTypeMapper type, AbstractWriter documentWriter, StringBuilder toRet) {
		if (type != null) {
			// Read from the mapping, not from the caller's argument, so for the FILE mapping the
			// pattern checks test FILE's own designer type.
			DesignerType designerType = type.getDesignerType();
			documentWriter.writeField(SwaggerConstants.TYPE, type.getType(), toRet);
			if (type.hasFormat()) {
				documentWriter.writeField(SwaggerConstants.FORMAT, type.getFormat(), toRet);
			}
			if (type.hasVendorExt()) {
				documentWriter.writeField("x-format", type.getVendorExt(), toRet);
			}
			// The date-only, date-time and time-only types get their default format written as the
			// pattern.
			if (DesignerType.DESIGNER_DATE_ONLY_TYPE.equals(type.getDesignerType()) || DesignerType.DESIGNER_DATE_TIME_TYPE.equals(type.getDesignerType())
					|| DesignerType.DESIGNER_TIME_ONLY_TYPE.equals(type.getDesignerType())) {
				documentWriter.writeField(SwaggerConstants.PATTERN, designerType.getDefaultFormat(), toRet);
			}
			/*
			 * if newly created Designer Types using extends AbstractDesignerISODateType
			 */
			if (designerType instanceof DesignerType.AbstractDesignerISODateType) {
				documentWriter.writeField(SwaggerConstants.PATTERN, designerType.getDefaultFormat(), toRet);
			}
			return true;
		}
		return false;
	}

	/**
	 * handles the DESIGNER_RAW_MESSAGE_TYPE differently: it is written as a file. 
	 */
	public static boolean updateFormTypeProperty(DesignerType designerType, AbstractWriter documentWriter, StringBuilder toRet) {
		// Only form parameters reach this method, so a raw message maps to the FILE type only when
		// it is sent as form data; every other type goes through the normal lookup.
		if (DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType)) {
			return updateTypeProperty(SwaggerDataTypeMapper.FILE, documentWriter, toRet);
		} else {
			return updateTypeProperty(designerType, documentWriter, toRet);
		}
	}
	
	
	
	

	@Override
	public String generate(StringBuilder info, StringBuilder tags, StringBuilder  paths, StringBuilder defs) {
		StringBuilder toRet = new StringBuilder();
		documentWriter.resetIndent();
		documentWriter.startBlock(toRet);
		toRet.append(info);

		documentWriter.startArray(SwaggerConstants.TAGS, toRet);
		toRet.append(tags);
		documentWriter.endArray(SwaggerConstants.TAGS, toRet);

		documentWriter.startBlock(SwaggerConstants.PATHS, toRet);
		toRet.append(paths);
		documentWriter.endBlock(SwaggerConstants.PATHS, toRet);

		documentWriter.startBlock(SwaggerConstants.DEFINITIONS, toRet);
		toRet.append(defs);
		documentWriter.endBlock(SwaggerConstants.DEFINITIONS, toRet);

		documentWriter.endBlock(toRet);
		documentWriter.fixTrailingEnd(toRet);
		return toRet.toString();
	}

	@Override
	public String generate(List<RestServerServiceDefs> restServiceDefs, LookupScope cartridge) throws APIDocException {
		StringBuilder toRet = new StringBuilder();
		documentWriter.startBlock(toRet);
		
		RestServerApplication restApplication = getApplicationInfo(restServiceDefs);
		generateInfo(restApplication, toRet);

		documentWriter.startArray(SwaggerConstants.TAGS, toRet);
		generateTags(restServiceDefs, toRet);
		documentWriter.endArray(SwaggerConstants.TAGS, toRet);

		documentWriter.startBlock(SwaggerConstants.PATHS, toRet);
		generatePaths(restServiceDefs, cartridge, toRet);
		documentWriter.endBlock(SwaggerConstants.PATHS, toRet);

		documentWriter.startBlock(SwaggerConstants.DEFINITIONS, toRet);
		exportMessages(cartridge, toRet);
		documentWriter.endBlock(SwaggerConstants.DEFINITIONS, toRet);

		documentWriter.endBlock(toRet);
		documentWriter.fixTrailingEnd(toRet);

		return toRet.toString();
	}

	@Override
	public void writeTags(RestServerServiceDefs restServiceDefs, StringBuilder toRet) {
		List restServices = restServiceDefs.getRestServices();
		for (int i = 0; i < restServices.size(); i++) {
			RestServerService service = (RestServerService) restServices.get(i);
			if (isServiceWritable(service)) {
				String tag = service.getName();
				documentWriter.startBlockInArray(SwaggerConstants.NAME, tag, toRet);
				documentWriter.writeField(SwaggerConstants.DESCRIPTION, StringUtils.fixNull(service.getDescription()), toRet);
				documentWriter.endBlockInArray(toRet);
			}
		}
	}

	@Override
	protected void writePath(String path, LookupScope cartridge, List pathOperations, StringBuilder toRet)	throws APIDocException {
		StringBuilder toRetMethods = new StringBuilder();
		for (int k = 0; k < pathOperations.size(); k++) {
			RestServerOperation operation = (RestServerOperation) pathOperations.get(k);
			if (isOperationWritable(operation)) {
				String tag = operation.getRestService().getName();
				writeMethod(operation, cartridge, tag, toRetMethods);
			}
		}
		if (toRetMethods.length() != 0) {
			documentWriter.startBlock(path, toRet);
			toRet.append(toRetMethods);
			documentWriter.endBlock(path, toRet);
		}
	}
	
	@Override
	protected void generateInfo0(RestServerApplication restApplication, StringBuilder toRet) {
		resetInfoIndent();
		if (restApplication == null) {
			restApplication = new RestServerApplication();
			restApplication.setName("Default Application");
			restApplication.setVersion("1.0.0");
			restApplication.setDescription("");
		}
		

		documentWriter.writeField(SwaggerConstants.SWAGGER, SwaggerConstants.SWAGGER_VERSION, toRet);

		documentWriter.startBlock(SwaggerConstants.INFO, toRet);

		documentWriter.writeField(SwaggerConstants.DESCRIPTION, restApplication.getDescription(), toRet);
		documentWriter.writeField(SwaggerConstants.TITLE, restApplication.getName(), toRet);
		if (StringUtils.isNotEmpty(restApplication.getContactURL())) {
			documentWriter.startBlock(SwaggerConstants.CONTACT, toRet);
			documentWriter.writeField(SwaggerConstants.NAME, restApplication.getContactName(), toRet);
			documentWriter.writeField(SwaggerConstants.URL, restApplication.getContactURL(), toRet);
			documentWriter.writeField(SwaggerConstants.EMAIL, restApplication.getContactMail(), toRet);
			documentWriter.endBlock(SwaggerConstants.CONTACT, toRet);
		}

		documentWriter.writeField(SwaggerConstants.VERSION, restApplication.getVersion(), toRet);

		documentWriter.endBlock(SwaggerConstants.INFO, toRet);
		
		final String host;
		final String path;
		final String scheme;
		// the default host name means: take host, base path and scheme from the application
		if ("www.vendor.example".equals(hostName)) {
			host = StringUtils.rightStr(restApplication.getHost(), "://");
			path = StringUtils.fixNull(restApplication.getBasePath());
			scheme = restApplication.getScheme();
		} else {
			host = StringUtils.rightStr(hostName, "://");
			path = basePath;
			scheme = StringUtils.leftStrExact(hostName, "://");
		}
		final String pathDelimiter = "/";
		// When the host text still contains "/", the part after it, prefixed with "/", becomes a
		// leading base-path segment that mergePath joins with the configured path. Only the part
		// before the "/" is written as "host".
		final String basePathFromHost = host.indexOf(pathDelimiter) > -1 ? pathDelimiter + StringUtils.rightStrExact(host, pathDelimiter) : "";
		String mergedBasePath = mergePath(basePathFromHost, path);
		documentWriter.writeField(SwaggerConstants.HOST, StringUtils.leftStr(host, pathDelimiter), toRet);
		documentWriter.writeField(SwaggerConstants.BASE_PATH, mergedBasePath, toRet);
		// "schemes" is a list in Swagger, so the single scheme is written as a one-element array.
		documentWriter.writeField(SwaggerConstants.SCHEME, new String[]{scheme}, toRet);
	}
	

	/**
	 * Resolves the operation's message flow through the lookup scope, because the parameter types
	 * come from that flow's input variables. A missing flow throws a SwaggerException that names
	 * the service and operation.
	 */
	public void writeMethod(RestServerOperation restOperation, LookupScope cartridge, String tag, StringBuilder toRet) throws SwaggerException {
		documentWriter.incrementIndent();
		String messageFlowString = restOperation.getMessageFlow();
		MFlow messageFlow = cartridge.getMessageFlow(messageFlowString);
		if (messageFlow != null) {
			Vars inputVariables =  messageFlow.getInputVariables();

			String method = restOperation.getMethod();
			// Swagger operation keys are lowercase, so a method such as "POST" is written under
			// "post".
			method = method.toLowerCase();
			documentWriter.startBlock(method, toRet);
			
			documentWriter.writeField(SwaggerConstants.TAGS, new String[] { tag }, toRet);
			documentWriter.writeField(SwaggerConstants.SUMMARY, StringUtils.fixNull(restOperation.getSummary()), toRet);
			documentWriter.writeField(SwaggerConstants.DESCRIPTION, StringUtils.fixNull(restOperation.getDescription()), toRet);
			documentWriter.writeField(SwaggerConstants.OPERATION_ID, StringUtils.fixNull(restOperation.getName()), toRet);
			
			// Form parameters take precedence: an operation with both form and body parameters
			// lists the three form media types, and getBodyConsumeValues is not consulted.
			if (hasFormParam(restOperation)) {
				documentWriter.writeField(SwaggerConstants.CONSUMES, new String[] {
						"application/x-www-form-urlencoded", "multipart/form-data", "multipart/mixed"	}, toRet);
			} else if (hasBodyParam(restOperation)) {
				documentWriter.writeField(SwaggerConstants.CONSUMES,
						getBodyConsumeValues(restOperation.getRestParameters(), inputVariables), toRet);
			}
			documentWriter.writeField(SwaggerConstants.PRODUCES, new String[] { "application/json", "application/xml" }, toRet);

			RestServerParameter bodyParam = writeRequestParameters(restOperation, inputVariables, toRet);
			// Only the last body parameter returned is registered, so its message lands in the
			// definitions block.
			if (bodyParam != null) {
				String messageName = bodyParam.getMessageName();
				addExportMessage(messageName, bodyParam.isIgnoreAdditionalFields());
			}
			writeResponseParameters(restOperation,  toRet);

			documentWriter.writeField(SwaggerConstants.DEPRECATED, restOperation.isDeprecated(), toRet);

			documentWriter.endBlock(method, toRet);

			documentWriter.decrementIndent();
		} else {
			throw new SwaggerException("Unable to locate Message Flow '" + StringUtils.fixNull(messageFlowString) + "' defined in the REST Operation '"
					+ restOperation.getRestService().getName() + "." + restOperation.getName() + "'.");
		}
	}

	/**
	 * Response codes are collected in a TreeSet to detect duplicates. A repeated code throws on
	 * its second occurrence, after the earlier responses have already been appended to toRet.
	 */
	public void writeResponseParameters(RestServerOperation restOperation, StringBuilder toRet) throws SwaggerException {
		List<AbstractRestResponseParameter> restResponseParameters = restOperation.getRestResponseParameters();
		documentWriter.startBlock(SwaggerConstants.RESPONSES, toRet);
		TreeSet<Integer> responseCodes = new TreeSet<Integer>();
		for (AbstractRestResponseParameter responseParameter : restResponseParameters) {
			int responseCode = responseParameter.getResponseCode();
			if (!responseCodes.add(responseCode)) {
				throw new SwaggerException("Duplicate Response code '" + responseCode + "' found in the REST Operation '"
						+ restOperation.getRestService().getName() + "." + restOperation.getName() + "'.");
			}
			writeResponseParameter(responseParameter, toRet);
		}
		// GET operations always get a 404 response unless one is already defined.
		if ("GET".equals(restOperation.getMethod()) && !responseCodes.contains(404)) {
			documentWriter.startBlock("404", toRet);
			documentWriter.writeField(SwaggerConstants.DESCRIPTION, "Not found", toRet);
			documentWriter.endBlock("404", toRet);
		}

		documentWriter.endBlock(SwaggerConstants.RESPONSES, toRet);
	}

	public void writeResponseParameter(AbstractRestResponseParameter responseParameter, StringBuilder toRet) {
		int responseCode = responseParameter.getResponseCode();
		// The code equal to HttpStatusCode.DEFAULT's code is written under the lowercased DEFAULT
		// description as its key; every other code uses its decimal text, for example 200 gives
		// "200".
		String responseCodeString = responseCode == HttpStatusCode.DEFAULT.getCode() ? HttpStatusCode.DEFAULT.getDescription().toLowerCase()
				: String.valueOf(responseCode);

		documentWriter.startBlock(responseCodeString, toRet);
		documentWriter.writeField(SwaggerConstants.DESCRIPTION, StringUtils.fixNull(responseParameter.getDescription()), toRet);

		String messageName = responseParameter.getMessageName();

		if (StringUtils.isNotEmpty(messageName)) {
			// Assumes that any response parameter with a message name is a
			// RestServerResponseParameter; another subclass would throw ClassCastException here.
			boolean ignoreAdditionalFields = ((RestServerResponseParameter) responseParameter).isIgnoreAdditionalFields();
			writeSchemaRef(toRet, messageName, responseParameter.isRepeating());
			addExportMessage(messageName, ignoreAdditionalFields);
		}
		documentWriter.endBlock(String.valueOf(responseCode), toRet);
	}

	/**
	 * Writes the "parameters" array and returns the last body-bound parameter, or null when there
	 * is none. The type of each parameter is looked up among the flow's input variables by its
	 * plain name, while the written name is the binding name when one is set.
	 */
	public RestServerParameter writeRequestParameters(RestServerOperation restOperation, Vars inputVariables,
			StringBuilder toRet) throws SwaggerException {
		documentWriter.startArray(SwaggerConstants.PARAMETERS, toRet);
		RestServerParameter bodyParam = null;
		List parameters = restOperation.getRestParameters();
		for (int k = 0; k < parameters.size(); k++) {
			RestServerParameter restParameter = (RestServerParameter) parameters.get(k);
			// Parameters with the "fixed" binding are left out of the document entirely.
			if (!restParameter.getBindingType().equals("fixed")) {
				if (restParameter.getBindingType().equals("body")) {
					bodyParam = restParameter;
				}
				String name = restParameter.getName();
				Fld field = inputVariables.getField(name);

				documentWriter.startBlockInArray(SwaggerConstants.IN, toBindingName(restParameter.getBindingType()), toRet);
				String restParamName = restParameter.getBindingNameOrName();
				documentWriter.writeField(SwaggerConstants.NAME, restParamName, toRet);
				// Form fields use the form mapping, under which a raw message becomes a file. Body
				// fields get no inline type, because their shape is written under "schema" below.
				// A name missing from the input variables gets no type at all.
				if (field != null) {
					if (restParameter.getBindingType().equals("form")) {
						writeFieldProperty(restOperation, toRet, field, restParamName, true);
					} else if (!restParameter.getBindingType().equals("body")) {
						writeFieldProperty(restOperation, toRet, field, restParamName);
					}
				}
				String description = StringUtils.fixNull(restParameter.getDescription());
				
				documentWriter.writeField(SwaggerConstants.DESCRIPTION, description, toRet);
				documentWriter.writeField(SwaggerConstants.REQUIRED, restParameter.isRequired(), toRet);

				String messageName = restParameter.getMessageName();
				// bodyParam stays set for the rest of the loop, so order matters. A non-body
				// parameter with a message name throws when it comes before any body parameter,
				// and gets a schema reference when it comes after one.
				if (bodyParam != null) {
					if (StringUtils.isNotEmpty(messageName)) {
						restParameter.isIgnoreAdditionalFields();
						writeSchemaRef(toRet, messageName, restParameter.isRepeating());
					} else if (StringUtils.isEmpty(messageName) && restParameter.getBindingType().equals("body")) {
						// A body parameter without a message name gets an inline schema from its
						// field type, or an empty schema when the field was not found.
						writeSchemaRef(toRet, field);
					}
				}

				if (bodyParam == null && StringUtils.isNotEmpty(messageName)) {
					String path = restOperation.getRestService().getName() + "." + restOperation.getName() + "." + restParamName;
					throw new SwaggerException("Presence of the message type '" + messageName + "' for the Binding Type '"
							+ restParameter.getBindingType() + "' in the Operation '" + path + "'.");
				}

				documentWriter.endBlockInArray(toRet);
			}
		}
		documentWriter.endArray(SwaggerConstants.PARAMETERS, toRet);
		return bodyParam;
	}

	/**
	 * Points the schema into the definitions block. For message "Order" with array true, it writes
	 * type "array" with items {"$ref": "#/definitions/Order"}; otherwise it writes the $ref
	 * directly.
	 */
	protected void writeSchemaRef(StringBuilder toRet, String messageName, boolean array) {
		documentWriter.startBlock(SwaggerConstants.SCHEMA, toRet);
		if (array) {
			documentWriter.writeField(SwaggerConstants.TYPE, SwaggerConstants.ARRAY, toRet);
			documentWriter.startBlock(SwaggerConstants.ITEMS, toRet);
			documentWriter.writeField(SwaggerConstants.DOLLAR_REF, "#/definitions/" + messageName, toRet);
			documentWriter.endBlock(SwaggerConstants.ITEMS, toRet);
		} else {
			documentWriter.writeField(SwaggerConstants.DOLLAR_REF, "#/definitions/" + messageName, toRet);
		}

		documentWriter.endBlock(SwaggerConstants.SCHEMA, toRet);
	}
	



	/**
	 * Unlike writeFieldProperty, an unmapped or missing field type raises no error here: it leaves
	 * an empty schema block.
	 */
	protected void writeSchemaRef(StringBuilder toRet, Fld field) {

		documentWriter.startBlock(SwaggerConstants.SCHEMA, toRet);
		if (field != null) {
			updateTypeProperty(field.getType(), documentWriter, toRet);
		}
		documentWriter.endBlock(SwaggerConstants.SCHEMA, toRet);
	}

	protected void writeFieldProperty(RestServerOperation restOperation, StringBuilder toRet, Fld field, String restParamName)
			throws SwaggerException {
		writeFieldProperty(restOperation, toRet, field, restParamName, false);
	}

	/**
	 * Composite fields write nothing here. A simple field whose type has no Swagger mapping fails
	 * with a message that names service.operation.parameter.
	 */
	protected void writeFieldProperty(RestServerOperation restOperation, StringBuilder toRet, Fld field, String restParamName, boolean isFormRequestParameter)
			throws SwaggerException {
		if (!field.isCompositeType()) {
			boolean isPropertyUpdated = isFormRequestParameter ? updateFormTypeProperty(field.getType(), documentWriter, toRet) : 
				updateTypeProperty(field.getType(), documentWriter, toRet);
			if (!isPropertyUpdated) {
				String serviceName = restOperation.getRestService().getName();
				String path = serviceName + "." + restOperation.getName() + "." + restParamName;
				throw new SwaggerException("Inappropriate designerType '" + field.getType() + "' for the Parameter '" + path + "'.");
			}
		}
	}

	/**
	 * Used by writeMethod to pick consumes values. Comparing from the literal means a null binding
	 * type just counts as no match.
	 */
	protected boolean hasBodyParam(RestServerOperation restOperation) {
		List parameters = restOperation.getRestParameters();
		for (int i = 0; i < parameters.size(); i++) {
			RestServerParameter restParameter = (RestServerParameter) parameters.get(i);
			if ("body".equals(restParameter.getBindingType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any single form-bound parameter makes writeMethod list the form media types as consumes.
	 */
	protected boolean hasFormParam(RestServerOperation restOperation) {
		List parameters = restOperation.getRestParameters();
		for (int i = 0; i < parameters.size(); i++) {
			RestServerParameter restParameter = (RestServerParameter) parameters.get(i);
			if ("form".equals(restParameter.getBindingType())) {
				return true;
			}
		}
		return false;
	}


}
