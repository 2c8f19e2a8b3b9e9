/*
 * Base for HTTP responses of a client type T. The init method reads from the context which
 * response details to keep, the status code is stored through setStatusCode, and parseBody turns a
 * raw body into a DataObject or fills a given section, picking JSON or XML parsing. The
 * constructor stores only the client and lookup context, so init must run before code uses cxt or
 * requiredContext. Subclasses supply addResponseInfoToContext, and the static log is shared by
 * every instance.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionXML;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.util.Arrays;

import org.apache.http.HttpResponse;

public abstract class AbstractRestResponse<T extends RestClient> implements RestResponse {

    public static final String COOKIE_HEADER = "Set-Cookie";

    protected static Log log = LogFactory.getRuntimeLog("RESTClient.response");
    
    protected T restClient;
    
    protected LookupContext lookupContext;

    protected TransformContext cxt;
    
    protected String[] requiredContext;
    
    protected int statusCode;

    public AbstractRestResponse(T restClient, LookupContext lookupContext) {
        this.restClient = restClient;
        this.lookupContext = lookupContext;
    }

    public boolean init(HttpResponse response, TransformContext cxt) throws TransformException {
        this.cxt = cxt;   
        
        // An absent property defaults to an empty string; a non-String value would throw
        // ClassCastException at the cast.
        String required = (String) cxt.getProperty(RESTClientConstants.PROP_KEEP_REQUIRED_CONTEXT, "");
        
        if(StringUtils.isNotEmpty(required)){
            // For "headers;body;cookies", split gives three names, which are sorted to body,
            // cookies, headers. Split drops trailing empty pieces, so "a;b;" yields just a and b.
            requiredContext = required.split(";");
            Arrays.sort(requiredContext);
        } else{
            requiredContext = StringUtils.EMPTY_ARRAY;
        }
        // Returns true on every path shown here.
        return true;
    }
    
    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;

    }

    public DataObject parseBody(String messageName, RawMessage responseBody, String contentType,
            TransformContext cxt) throws TransformException{
       
        // The JSON check is an exact case-insensitive match, so a value with parameters such as
        // "application/json; charset=UTF-8" does not take this branch.
        if ("application/json".equalsIgnoreCase(contentType)) {
            return MessageJSONSupport.parseMessage(messageName, responseBody, cxt);
        } else if (getMimeType().equals("application/xml")) {
            return DataObjectXML.parseXML(messageName, responseBody, cxt);
        }
        
        // Null when neither branch matches.
        return null;
    }
    
    /**
     * This overload fills the given section in place and does nothing when neither branch matches.
     */
    public void parseBody(DataObjectSection message,
            RawMessage responseBody, String contentType,
            TransformContext cxt) throws TransformException{

        if ("application/json".equalsIgnoreCase(contentType)) {
            MessageJSONSupport.parse(message, responseBody, cxt);
        } else if (getMimeType().equals("application/xml")) {
            DataObjectSectionXML.fromXML(message, responseBody, cxt);
        }
    }
    
    public abstract void addResponseInfoToContext();
    
}
