/*
 * Static helpers for the REST server. They turn a response object into a RawMessage as XML or
 * JSON, copying an ignoreAdditionalFields flag onto each DataObject before it is written. They
 * also choose between forced and actual status codes, split request paths and match them against
 * PathComponent arrays, parse Content-Type values, and log registered endpoints. outputToString
 * dispatches to serialize or dataObjectSectionToString, and both set the flag before writing.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.MessageXMLSupport;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.runtime.rest.PathComponent;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class RestServerHelper {

    protected static Log log = LogFactory.getLog(RestServerHelper.class);

    /**
     * Picks the conversion by runtime type: a DataObject is serialized in the response's character
     * encoding, a section becomes a string, a RawMessage passes through, and any other object is
     * wrapped via toString, which throws NullPointerException for a null response.
     */
    public static RawMessage outputToString(Object response, String format,
            RestServerResponseParameter rsrp, HttpServletResponse res) throws TransformException {
        RawMessage raw;

        String characterEncoding = res.getCharacterEncoding();
        if (response instanceof DataObject) {
            DataObject dobj = (DataObject)response;
            checkAndIgnoreSynthesizedField(dobj, rsrp);
            raw = serialize(dobj, format, characterEncoding);
        }
        else if (response instanceof DataObjectSection) {
            DataObjectSection doSec = (DataObjectSection)response;
            raw = new StringInputSource(dataObjectSectionToString(format, characterEncoding, doSec, rsrp));
        }
        else if (response instanceof RawMessage) {
            raw = (RawMessage)response;
        }
        else {
            raw = new StringInputSource(response.toString());
        }

        return raw;
    }

    public static String dataObjectSectionToString(String format, String characterEncoding, DataObjectSection doSec, RestServerResponseParameter rsrp)
            throws TransformException {
        String toRet;
        // The format check is case-sensitive: only exactly "xml" gives XML, anything else gives
        // JSON.
        if (format.equals("xml")) {
            checkAndIgnoreSynthesizedField(doSec, rsrp);
            toRet = doSec.toXMLString();
        }
        else {
            // Builds a JSON array by hand; two elements a and b give "[\n" + a + ",\n" + b +
            // "\n]\n", and an empty section gives "[\n]\n".
            StringBuilder toRetSB = new StringBuilder();
            toRetSB.append("[").append("\n");
            for (int i = 0; i < doSec.size(); i ++) {
                DataObject dobj = (DataObject)doSec.get(i);
                checkAndIgnoreSynthesizedField(dobj, rsrp);
                toRetSB.append(MessageJSONSupport.serialize(dobj));
                if (i != (doSec.size() - 1)) {
                    toRetSB.append(",");
                }
                toRetSB.append("\n");
            }
            toRetSB.append("]").append("\n");
            toRet = toRetSB.toString();
        }

        return toRet;
    }

    static void checkAndIgnoreSynthesizedField(DataObject dobj, RestServerResponseParameter rsrp) {
        // With no response parameter the object's existing flag is kept, falling back to TRUE; a
        // non-null parameter always overrides it.
        Boolean ret = (Boolean) dobj.getProperty("ignoreAdditionalFields", Boolean.TRUE);
        if (rsrp != null)
            ret = rsrp.isIgnoreAdditionalFields();

        // Writing the value back means a flag read through its default becomes explicitly set on
        // the object.
        checkAndIgnoreSynthesizedField(dobj, ret);
    }

    static void checkAndIgnoreSynthesizedField(DataObject dobj, Boolean isIgnore) {
        dobj.setProperty("ignoreAdditionalFields", isIgnore);
    }

    /**
     * XML variant, iterating with getElementCount and getElement rather than the size and get used
     * by the JSON path.
     */
    static void checkAndIgnoreSynthesizedField(DataObjectSection doSec, RestServerResponseParameter rsrp) {
        for (int i = 0; i < doSec.getElementCount(); i ++) {
            DataObject dobj = doSec.getElement(i);
            checkAndIgnoreSynthesizedField(dobj, rsrp);
        }
    }

    /**
     * A null string maps to 0, the "no code" value prepareResponseCode checks for; non-numeric
     * text throws NumberFormatException.
     */
    public static int getResponseCode(String responseCodeStr) {
        int responseCode = 0;
        if (responseCodeStr != null) {
            responseCode = Integer.parseInt(responseCodeStr);
        }
        return responseCode;
    }

    /**
     * Example: prepareResponseCode(0, 201) gives 201 and prepareResponseCode(404, 200) gives 404.
     */
    public static int prepareResponseCode(int forceCode, int actualCode) {
        // A zero force code means no forced response code.
        if (forceCode != 0) {
            return forceCode;
        }
        return actualCode;
    }

    static RawMessage serialize(DataObject dobj, String format, String characterEncoding) throws TransformException {
        TransformContextImpl cxt = new TransformContextImpl();
        // Encoding is put on the context only when the response reports a non-empty one.
        if (StringUtils.isNotEmpty(characterEncoding)) {
            cxt.setProperty("encoding", characterEncoding);
        }
        if (format.equals("xml")) {
            MessageXMLSupport messageXMLSupport = new MessageXMLSupport(null);
            // The draconian handler is used for both formats.
            return messageXMLSupport.write(dobj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        }
        MessageJSONSupport messageJSONSupport =  new MessageJSONSupport(null);
        return messageJSONSupport.write(dobj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
    }


    /**
     * Logs one line per operation as method plus full path with query bindings appended.
     */
    static void dumpServices(List<RestServerServiceDefs> restServiceDefs, String contextPath) {
        StringBuilder toRet = new StringBuilder();
        for (int i = 0; i < restServiceDefs.size(); i ++) {
            RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
            @SuppressWarnings("unchecked")
            List<RestServerService> restServices = serviceDefs.getRestServices();

            for (int j= 0; j < restServices.size(); j ++) {
                RestServerService restService = (RestServerService)restServices.get(j);
                @SuppressWarnings("unchecked")
                List<RestServerOperation> operations = restService.getRestOperations();

                for (int k = 0; k < operations.size(); k ++) {
                    RestServerOperation restOperation = (RestServerOperation)operations.get(k);
                    // Example: context "/app", service "/users/" and operation "{id}" merge to
                    // "/app/users/{id}"; a query parameter bound as q named query then adds
                    // "?q=query".
                    String fullPath = mergePath(mergePath(contextPath, restService.getPath()),
                            restOperation.getPath());
                    StringBuilder fullPathBuilder = new StringBuilder(fullPath);

                    @SuppressWarnings("unchecked")
                    List<RestServerParameter> parameters = restOperation.getRestParameters();
                    boolean firstQuery = true;
                    for (int l = 0; l < parameters.size(); l ++) {
                        RestServerParameter restParameter = (RestServerParameter)parameters.get(l);
                        if (restParameter.getBindingType().equals("query")) {
                            fullPathBuilder.append(firstQuery ? "?" : "&");
                            fullPathBuilder.append(restParameter.getBindingNameOrName())
                                .append("=")
                                .append(restParameter.getName());
                            firstQuery = false;
                        }
                    }
                    toRet.append("  ")
                        .append(restOperation.getMethod().toUpperCase())
                        .append(" ")
                        .append(fullPathBuilder)
                        .append("\n");
                }
            }
        }

        log.info(toRet.toString());
    }

    static void dumpRemoteFlows(List<RestServerServiceDefs> restServiceDefs) {
        StringBuilder toRet = new StringBuilder();
        for (int i = 0; i < restServiceDefs.size(); i ++) {
            RestServerServiceDefs serviceDefs = restServiceDefs.get(i);
            @SuppressWarnings("unchecked")
                List<RestServerService> restServices = serviceDefs.getRestServices();

            for (int j= 0; j < restServices.size(); j ++) {
                RestServerService restService = (RestServerService)restServices.get(j);
                String serviceName = restService.getName();
                // Drops the first five characters of each service name; a name shorter than five
                // throws StringIndexOutOfBoundsException.
                String flowName = serviceName.substring(5);
                toRet.append("  ")
                    .append(flowName)
                    .append("\n");
            }
        }

        log.info(toRet.toString());
    }

    /**
     * Removes one leading and one trailing slash before splitting, so "/a/b/" splits from "a/b".
     */
    static String[] toPathElements(String fullPath) {
        if (fullPath.startsWith("/")) {
            fullPath = fullPath.substring(1);
        }
        if (fullPath.endsWith("/")) {
            fullPath = fullPath.substring(0, fullPath.length() - 1);
        }

        return StringUtils.split(fullPath, "/");
    }

    /**
     * Returns the index just past the matched components, or -1 if any component fails or the path
     * runs out first.
     */
    static int getMatchIndex(String[] pathElements, int startIndex, PathComponent[] pathComponents) {
        for (int j=startIndex; j < pathElements.length; j ++) {
            String pathElement = pathElements[j];
            // Stops once every component is consumed; extra path elements are left for the caller
            // to match from the returned index.
            if ((j - startIndex) == pathComponents.length) {
                break;
            }
            PathComponent pathComponent = pathComponents[j - startIndex];
            if (!pathComponent.isMatch(pathElement)) {
                log.debug(pathElement + " - failed to match " + pathComponent);
                return -1;
            }
        }
        // Catches a path shorter than the component list, where the loop ended without a mismatch.
        // Example: elements [api, users, 42], start 1 and components [users, {id}] return 3, while
        // elements [api, users] return -1.
        if (startIndex + pathComponents.length > pathElements.length) {
            return -1;
        }
        return startIndex + pathComponents.length;
    }

    /**
     * Joins with one slash after trimming a single slash from each side: "/app/" and "/x" give
     * "/app/x"; an empty side returns the other unchanged.
     */
    static String mergePath(String s1, String s2) {
        if (StringUtils.isEmpty(s1)) { return s2; }
        if (StringUtils.isEmpty(s2)) { return s1; }
        if (s1.endsWith("/")) { s1 = s1.substring(0, s1.length() - 1); }
        if (s2.startsWith("/")) { s2 = s2.substring(1); }

        return s1 + "/" + s2;
    }

    static String getMimeType(String contentType) {
        if (StringUtils.isNotEmpty(contentType)) {
            // "text/json; charset=UTF-8" gives "text/json"; a bare ";" splits into an empty array
            // and gives ""; null or empty input gives null.
            String[] split = contentType.split(";");
            if (split.length > 0) {
                return split[0];
            }
            return "";
        }
        return null;
    }

    static String getCharset(String contentType, String defaultValue) {
        String charset = getCharset(contentType);
        if (charset != null) {
            return charset;
        }
        return defaultValue;
    }

    static String getCharset(String contentType) {
        if (StringUtils.isNotEmpty(contentType)) {
            String[] directives = contentType.split(";");
            for (String directive : directives) {
                if (directive != null) {
                    // Returns the text after the first '=' of the first directive named charset,
                    // matched case-insensitively on the trimmed name; the value itself is not
                    // trimmed, so "text/html; charset=UTF-8" gives "UTF-8".
                    String[] nameValuePair = directive.split("=");
                    if (nameValuePair.length > 1 &&
                            "charset".equalsIgnoreCase(StringUtils.trim(nameValuePair[0]))) {
                        return nameValuePair[1];
                    }
                }
            }
        }

        return null;
    }

    /*
     * No cr-lf, please...
     */
    protected static String sanitizeHeader(String data) {
        if(null != data) {
            // Strips every CR and LF so the value cannot split into extra header lines; null
            // passes through unchanged.
            return data.replaceAll("[\r\n]", "");
        }
        return data;
    }
}
