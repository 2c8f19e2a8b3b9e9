/*
 * Base class for REST client responses that keeps the client, the lookup context and the HTTP
 * status code, and fills data objects from a response body. The transform context field and the
 * list of kept response details are set only by init, so subclass code that reads cxt or
 * requiredContext depends on init having run first. Both parseBody overloads pick JSON parsing
 * from the content type passed in, or text parsing when getMimeType() reports XML. Subclasses
 * supply addResponseInfoToContext.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.util.Arrays;

import org.apache.http.HttpResponse;

/**
 * @description Abstract class for REST client response. Common method for REST
 *              response class is placed in this abstract class.
 * 
 * @param <T>
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class AbstractRestResponse<T extends RestClient> implements RestResponse
{
    public static final String COOKIE_HEADER = "Set-Cookie"; // NON-NLS-1$

    protected static Log log = LogFactory.getRuntimeLog("RESTClient.response");

    protected T restClient;
    protected LookupContext lookupContext;
    protected TransformContext cxt;

    protected String[] requiredContext;

    protected int statusCode;

    /**
     * @param restClient
     *            Rest Client instance
     * @param lookupContext
     *            Lookup context is used to look up and resolve the target
     *            message.
     */
    public AbstractRestResponse(T restClient, LookupContext lookupContext)
    {
        this.restClient = restClient;
        this.lookupContext = lookupContext;
    }

    public boolean init(HttpResponse response, TransformContext cxt) throws TransformException
    {
        this.cxt = cxt;
        // The property holds a semicolon-separated list of names; the default of an empty string
        // means a missing property ends in the empty array below rather than null.
        String required = (String) cxt.getProperty("restclient.keepresponsedetails", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (StringUtils.isNotEmpty(required))
        {
            // Sorting puts the names in natural order, for example "status;headers" becomes
            // ["headers", "status"].
            requiredContext = required.split(";"); //$NON-NLS-1$
            Arrays.sort(requiredContext);
        }
        else
            requiredContext = StringUtils.EMPTY_ARRAY;
        // Always returns true; failures can only surface as a thrown TransformException.
        return true;
    }

    /**
     * @return response code of the executed request.
     */
    @Override
    public int getStatusCode()
    {
        return statusCode;
    }

    @Override
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void parseBody(DataObject message, RawMessage responseBody, String contentType) throws TransformException
    {
        // The JSON test uses the contentType argument, ignoring case, while the XML test ignores
        // the argument and compares getMimeType() exactly. When neither matches, the message is
        // left unchanged.
        if ("application/json".equalsIgnoreCase(contentType))
        {
            DataObjectFunctions.fromJSON(message, responseBody);
        }
        else if (getMimeType().equals("application/xml"))
        {
            DataObjectFunctions.fromText(message, responseBody);
        }
    }

    public void parseBody(DataObjectSection message, RawMessage responseBody, String contentType)
        throws TransformException
    {
        // Chooses the parser by the same rules as the DataObject overload.
        if ("application/json".equalsIgnoreCase(contentType))
        {
            DataObjectFunctions.fromJSON(message, responseBody);
        }
        else if (getMimeType().equals("application/xml"))
        {
            DataObjectFunctions.fromText(message, responseBody);
        }
    }

    public abstract void addResponseInfoToContext();

}
