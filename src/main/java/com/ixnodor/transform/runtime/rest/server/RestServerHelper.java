/*
 * Static helpers for the REST server side that turn a response value into a RawMessage (XML, or
 * JSON by default), parse Content-Type values, choose response codes, and split, match and join
 * URL paths. Before any data object is serialized, its ignoreAdditionalFields property is set from
 * the response parameter, so the serializers see the chosen setting. The service-listing helpers
 * walk the service definitions and write one info entry through the shared static log.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.MessageHelper;
import com.ixnodor.transform.runtime.MessageXMLSupport;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.runtime.rest.PathComponent;
import com.ixnodor.transform.runtime.rest.client.RestUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class RestServerHelper {
    protected static Log log = LogFactory.getLog(RestServerHelper.class);

    /**
     * This method converts a DataObject to a String in the given format.
     * 
     * @param format JSON(default)| XML
     */
    public static RawMessage outputToString(Object value, String format,RestServerResponseParameter responseParameter, HttpServletResponse servletResponse)
            throws TransformException {
        RawMessage result ;
        // The servlet response's encoding is passed to serialize, where it becomes the context's
        // encoding property when it is not empty.
        String characterEncoding = servletResponse.getCharacterEncoding();
        // Values are handled by type: a data object is serialized, a section becomes a string, a
        // RawMessage is returned unchanged, and any other value is sent as its toString text.
        if (value instanceof DataObject) {
        	DataObject dataObject = (DataObject) value;
        	checkAndIgnoreSynthesizedField(dataObject, responseParameter);
            result = serialize(dataObject,format,characterEncoding, responseParameter);
        } else if (value instanceof DataObjectSection) {
        	 DataObjectSection dataObjectSection = (DataObjectSection) value;
        	 result = new StringInputSource(dataObjectSectionToString(format,characterEncoding, dataObjectSection,responseParameter));
        } else if (value instanceof RawMessage) {
        	result = (RawMessage) value;
        } else {
        	result = new StringInputSource(value.toString());
		}

        return result;
    }

    public static String dataObjectSectionToString(String format, String characterEncoding,DataObjectSection dataObjectSection,
    		RestServerResponseParameter responseParameter) throws TransformException {
        // The comparison is case-sensitive, so only the exact lowercase "xml" selects XML; any
        // other format, "XML" included, produces JSON.
        if (format.equals("xml")) {
        	checkAndIgnoreSynthesizedField(dataObjectSection,responseParameter);
            return dataObjectSection.toXMLString();
        } else {
        	// One context serves the whole section, so serialization info set once applies to
        	// every element.
        	TransformContextImpl cxt = new TransformContextImpl();
        	StringBuilder toRet = new StringBuilder();
        	if(responseParameter != null) {
        		RestUtils.setSerializationInfo(responseParameter.getMessageName(), responseParameter.isAllowDerivedTypes(), responseParameter.getUnrecognizedFieldOption(), cxt);
        	}
        	// The JSON array is built by hand with a comma after every element but the last; two
        	// elements give "[\n{a},\n{b}\n]\n", and an empty section gives "[\n]\n".
        	toRet.append("[").append("\n");
        	for (int i=0;i<dataObjectSection.size();i++) {
        		DataObject dataObject = dataObjectSection.get(i);
        		checkAndIgnoreSynthesizedField(dataObject,responseParameter);
        		toRet.append(MessageJSONSupport.serialize(dataObject, getMetaInfo(dataObject, responseParameter), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt));
        		if(i != dataObjectSection.size() - 1 ) {
        			toRet.append(",");
        		}
        		toRet.append("\n");
        	}
        	toRet.append("]").append("\n");
        	return toRet.toString();
        }
    }

    /**
     * The meta info comes from the data object itself when there is no response parameter or its
     * message name is empty; otherwise it comes from the message looked up by that name. A
     * RemoteException from the lookup is rethrown as a TransformException that keeps its message
     * and cause.
     */
    private static DataObjectMetaInfo getMetaInfo(DataObject dataObject, RestServerResponseParameter responseParameter) throws TransformException{
    	try {
    		if(responseParameter == null) {
    			// TODO - this could be heavy ?
    			return dataObject.getMetaInfo();
    		}
    		String messageName = responseParameter.getMessageName();
    		if(StringUtils.isEmpty(messageName)) {
    			return dataObject.getMetaInfo();
    		}
    		// TODO - to avoid this invocation .. we can store the reference in response parameter.
    		return ((InternalMessage)MessageHelper.lookupMessage(messageName)).getMetaInfo();
    	} catch (RemoteException e) {
			throw new TransformException(e.getMessage(),e);
		}
    }

	/**
	 * The object's own property, or TRUE if it has none, is used only when there is no response
	 * parameter; a response parameter always overrides it. In either case the value is written
	 * back, so the property is set explicitly afterwards.
	 */
	static void checkAndIgnoreSynthesizedField(DataObject dataObject, RestServerResponseParameter responseParameter) {
		Boolean value = (java.lang.Boolean) dataObject.getProperty("ignoreAdditionalFields", Boolean.TRUE);
		if(responseParameter != null) { // TODO check again the Preference here.
			value = responseParameter.isIgnoreAdditionalFields();
		}
		checkAndIgnoreSynthesizedField(dataObject, value);
	}

	static void checkAndIgnoreSynthesizedField(DataObject dataObject, Boolean isIgnore) {
		dataObject.setProperty("ignoreAdditionalFields", isIgnore);
	}

	/**
	 * Used only on the XML path; the JSON path applies the same setting to each element inside its
	 * serialization loop.
	 */
	static void checkAndIgnoreSynthesizedField(	DataObjectSection dataObjectSection, RestServerResponseParameter responseParameter) {
    	for(int i=0;i<dataObjectSection.getElementCount();i++) {
    		checkAndIgnoreSynthesizedField(dataObjectSection.getElement(i), responseParameter);
    	}
	}

	/**
	 * A null string gives 0, which prepareResponseCode treats as "no forced code"; "404" gives
	 * 404, and non-numeric text throws NumberFormatException.
	 */
	public static int getResponseCode(String responseCodeStr) {
        int responseCode = 0;
        if ( responseCodeStr != null ) {
        	responseCode = Integer.parseInt(responseCodeStr);
        }
		return responseCode;
	}

	/**
	 * A nonzero forced code wins: (500, 200) gives 500, and (0, 200) gives 200.
	 */
	public static int prepareResponseCode(int forceCode, int actualCode) {
		if(forceCode != 0) {
			return forceCode;
		}
		return actualCode;
	}

    /**
     * Each call uses a fresh context. Serialization info and the resolved meta info are applied
     * only on the JSON branch, and the XML writer gets just the context.
     */
    static RawMessage serialize(DataObject dataObject, String format, String characterEncoding, RestServerResponseParameter responseParameter) throws TransformException{
    	TransformContextImpl cxt = new TransformContextImpl();
    	if(StringUtils.isNotEmpty(characterEncoding)) {
    		cxt.setProperty("encoding", characterEncoding);
    	}
        if (format.equals("xml")) {
            MessageXMLSupport messageXMLSupport = new MessageXMLSupport(null);
            return messageXMLSupport.write(dataObject, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,cxt);
        } else {// now we will assume it is JSON by default
            MessageJSONSupport messageJSONSupport = new MessageJSONSupport(null);
            if(responseParameter != null) {
        		RestUtils.setSerializationInfo(responseParameter.getMessageName(), responseParameter.isAllowDerivedTypes(), responseParameter.getUnrecognizedFieldOption(), cxt);
        	}
            return messageJSONSupport.write(dataObject, getMetaInfo(dataObject, responseParameter), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,cxt);
        }
    }

	/**
	 * Returns the text before the first ";", untrimmed: "application/json; charset=UTF-8" gives
	 * "application/json". Null or empty input gives null, and input made only of semicolons splits
	 * into no tokens and gives "".
	 */
	static String getMimeType(String contentType) {
		if(StringUtils.isNotEmpty(contentType)) {
			String[] split = contentType.split(";");
			if(split.length > 0) {
				return split[0];
			}
			return "";
		} else {
			return null;
		}
	}

	static String getCharset(String contentType, String defaultValue) {
		String charset = getCharset(contentType);
		if(charset != null) {
			return charset;
		}
		return defaultValue;
	}

	/**
	 * Each ";"-separated directive is split on "=", and the trimmed name is compared with
	 * "charset" ignoring case. The value is returned as is, untrimmed and with any quotes, so
	 * "text/xml; Charset=UTF-8" gives "UTF-8". Null means no charset directive was found.
	 */
	static String getCharset(String contentType) {
		if(StringUtils.isNotEmpty(contentType)) {
			String[] directives = contentType.split(";");
			if(directives != null) {
				for ( String directive : directives ) {
					if ( directive != null ) {
						String[] nameValuePair = directive.split("=");
						if(nameValuePair != null && nameValuePair.length > 1) {
							if("charset".equalsIgnoreCase(StringUtils.trim(nameValuePair[0]))) {
								return nameValuePair[1];
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes every CR and LF so the value cannot start a new header line: "a\r\nb" becomes "ab".
	 * Null is returned unchanged.
	 */
	protected static String sanitizeHeader(String data){
		if(data != null) {
			return data.replaceAll("[\r\n]", "");
		}
		return data;
	}

	/**
	 * Logs one line per operation as "  METHOD path", with the path built from the context,
	 * service and operation paths and followed by its query parameters. For example, context
	 * "/app", service "orders", GET operation "/{id}" and query parameter binding "lim" named
	 * "limit" give "  GET /app/orders/{id}?lim=limit".
	 */
	static void dumpServices(List<RestServerServiceDefs> restServiceDefs, String contextPath) {
		StringBuilder toRet = new StringBuilder();
		for(int i=0;i<restServiceDefs.size();i++) {
			RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
			List restServices = serviceDefs.getRestServices();
			for(int j=0;j<restServices.size();j++) {
				RestServerService restService = (RestServerService)restServices.get(j);
				List operations = restService.getRestOperations();
				for(int k=0;k<operations.size();k++) {
					RestServerOperation restOperation = (RestServerOperation) operations.get(k);
					String fullPath = RestServerHelper.mergePath(RestServerHelper.mergePath(contextPath, restService.getPath()), restOperation.getPath());
					StringBuilder fullPathBuilder = new StringBuilder(fullPath);
					List parameters = restOperation.getRestParameters();
					boolean firstQuery = true;
					for(int l=0;l<parameters.size();l++) {
						RestServerParameter restParameter = (RestServerParameter) parameters.get(l);
						if(restParameter.getBindingType().equals("query")) {
							fullPathBuilder.append(firstQuery ? "?" : "&");
							fullPathBuilder.append(restParameter.getBindingNameOrName()).append("=").append(restParameter.getName());
							firstQuery = false;
						}
					}
					toRet.append("  ").append(restOperation.getMethod().toUpperCase()).append(" ").append(fullPathBuilder);
					toRet.append("\n");
				}
			}
		}
		log.info(toRet.toString());
	}


	/**
	 * Logs one line per service across all definitions. A service name shorter than five
	 * characters makes substring throw StringIndexOutOfBoundsException.
	 */
	static void dumpRemoteFlows(List<RestServerServiceDefs> restServiceDefs) {
		StringBuilder toRet = new StringBuilder();
		for(int i=0;i<restServiceDefs.size();i++) {
			RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
			List restServices = serviceDefs.getRestServices();
			for(int j=0;j<restServices.size();j++) {
				RestServerService restService = (RestServerService)restServices.get(j);
				String serviceName = restService.getName();
				// strip the five-character service name prefix
				String flowName = serviceName.substring(5);
				toRet.append("  ").append(flowName);
				toRet.append("\n");
			}
		}
		log.info(toRet.toString());
	}

	/**
	 * Removes at most one leading and one trailing slash before splitting on "/", so "/a/b/"
	 * yields the elements a and b.
	 */
	static String[] toPathElements(String fullPath) {
		if(fullPath.startsWith("/")) {
			fullPath = fullPath.substring(1);
		}
		if(fullPath.endsWith("/")) {
			fullPath = fullPath.substring(0,fullPath.length()-1);
		}
		return StringUtils.split(fullPath,"/");
	}

	/**
	 * Matches the components against consecutive elements starting at startIndex. It returns the
	 * index just past the matched run, or -1 when a component fails or too few elements remain.
	 * With elements [orders, 42, items], start 1 and a single component matching "42", the result
	 * is 2. Elements beyond the components are left for the caller.
	 */
	static int getMatchIndex(String[] pathElements, int startIndex, PathComponent[] pathComponents) {
		for(int j=startIndex;j<pathElements.length;j++) {
			String pathElement = pathElements[j];
			if(j - startIndex == pathComponents.length) {
				break;
			}
			PathComponent pathComponent = pathComponents[j - startIndex];
			if(!pathComponent.isMatch(pathElement)) {
				log.debug(pathElement + " - failed to match " + pathComponent);
				return -1;
			}
		}
		if(startIndex + pathComponents.length > pathElements.length) {
			return -1;
		}
		return startIndex + pathComponents.length;
	}

	/**
	 * If either part is empty, the other is returned unchanged; otherwise exactly one slash joins
	 * them, so "/app/" and "/orders" give "/app/orders".
	 */
	static String mergePath(String basePath, String subPath) {
		if(StringUtils.isEmpty(basePath)) {
			return subPath;
		}
		if(StringUtils.isEmpty(subPath)) {
			return basePath;
		}
		if(basePath.endsWith("/")) {
			basePath = basePath.substring(0,basePath.length()-1);
		}
		if(subPath.startsWith("/")) {
			subPath = subPath.substring(1);
		}
		return basePath + "/" + subPath;
	}
}
