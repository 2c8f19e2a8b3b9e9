/*
 * Runs one configured REST operation through Apache HttpClient, using either a blocking or a
 * non-blocking executor chosen when the client is built. run checks the declared parameters,
 * resolves scheme, host, port and path, and settles the Content-Type header. It then loops: it
 * makes a fresh RequestBuilder for the HTTP method, notifies request listeners, builds the URI,
 * headers, cookies and entity, and executes the request. On a ConnectionException it restores the
 * request path and asks the failover listeners whether to try again. The builder field and the
 * request's path are shared across these helpers, and each attempt rewrites both.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.runtime.rest.AbstractRestParameter;
import com.ixnodor.transform.runtime.rest.client.AbstractRestClient;
import com.ixnodor.transform.runtime.rest.client.RestClientException;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestClientParameter;
import com.ixnodor.transform.runtime.rest.client.RestRequest;
import com.ixnodor.transform.runtime.rest.client.RestResponse;
import com.ixnodor.transform.runtime.rest.client.config.RestClientConnectionInfo;
import com.ixnodor.transform.runtime.rest.client.httpclient.async.AsyncExecutor;
import com.ixnodor.transform.runtime.rest.client.httpclient.sync.SyncExecutor;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientListener;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientRequestInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestClientResponseInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestFailOverInfo;
import com.ixnodor.transform.runtime.rest.client.listener.RestFailOverListener;
import com.ixnodor.transform.util.MapUtils;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Parameter checking, URI building and entity encoding live here; executing the request is left to
 * the executor.
 */
public class RestClientImpl extends AbstractRestClient {
	
	/**
	 * Builder for the attempt in progress. initHTTPRequest replaces it, and prepareRequestBuilder
	 * fills it; it is a field so that the helper methods share it.
	 */
	RequestBuilder requestBuilder;
	/**
	 * Set once in initHTTPClient to the AsyncExecutor or SyncExecutor singleton. It runs each
	 * request and also wraps multipart form entities.
	 */
	AbstractRestClientExecutor clientExecutor;
	
	/**
	 * Context given at construction, read only for the non-blocking override. Per-call settings
	 * come from the localContext passed to run.
	 */
	TransformContext cxt;
	public RestClientImpl(String clientNodeName, String serviceName, String operationName, TransformContext cxt) throws RestClientException {
		super(clientNodeName, serviceName, operationName, cxt);
		// Must be assigned before initHTTPClient, which reads a property from this context.
		this.cxt = cxt;
		initHTTPClient();		
	}		
	
	@Override
	public void initHTTPClient() throws RestClientException {		
		// The operation's own flag is the default. The context property below overrides it in
		// either direction.
		boolean nonBlocking = restOperation.isNonBlocking();
		Object property = cxt.getProperty("restclient.nonblocking");
		if (property != null) {
			nonBlocking = MapUtils.toBoolean(property);
		} 
		// Both choices are shared singletons, so clients that pick the same mode use the same
		// executor.
		clientExecutor = nonBlocking ? AsyncExecutor.getInstance() : SyncExecutor.getInstance();
	}
	
	/**
	 * This method will return a RestRequest instance to the application.
	 */
	@Override
	public RestRequest getRequest() {		
		// Each call returns a new request bound to this client, so callers do not share request
		// state.
		return new RestRequestImpl(this);		
	}
	
	/**
	 * Matches the method name case-sensitively to a RequestBuilder factory, so "get" would match
	 * no branch. If no branch matches and the field is still null, a formatted RC104 exception is
	 * thrown.
	 */
	private void initHTTPRequest(String httpMethod) throws TransformException {
		if (httpMethod.equals("GET")) {
			requestBuilder = RequestBuilder.get();
		}
		else if (httpMethod.equals("DELETE")) {
			requestBuilder = RequestBuilder.delete();
		}
		else if (httpMethod.equals("HEAD")) {
			requestBuilder = RequestBuilder.head();		
		}
		else if (httpMethod.equals("OPTIONS")) {
			requestBuilder = RequestBuilder.options();	
		}
		else if (httpMethod.equals("POST")) {
			requestBuilder = RequestBuilder.post();	
		}
		else if (httpMethod.equals("PUT")) {
			requestBuilder = RequestBuilder.put();	
		}
		else if (httpMethod.equals("TRACE")) {
			requestBuilder = RequestBuilder.trace();	
		}
		if (requestBuilder == null) {
			throw RestClientException.restClientExceptionFormatted("RC104");
		}
	}
	
	@Override
	public RestResponse run(RestRequest request, TransformContext localContext) throws TransformException {		
		
		// Assert that all parameters are set first.
		assertParameter(request);
		
		// populate request with host details before firing on request.
		setHostDetails(request, localContext);
		
		// update content type header based on media type and content-type header.
		updateContentTypeHeader(restOperation, request);		
		
		// Built once and passed to the listeners on every attempt.
		RestClientRequestInfo requestInfo = new RestClientRequestInfo(request, restOperation, localContext);
		RestResponseImpl volanteResponse = null;
		boolean isConnectionFailure = false;
		// The loop body runs once on success. It repeats only after a connection failure that the
		// failover listeners agree to retry.
		do {
			isConnectionFailure = false;			
			// A new builder on each pass stops headers, cookies and the entity of a failed attempt
			// from carrying over.
			initHTTPRequest(super.getHttpMethod());
			fireOnRequest(requestInfo);
			// Saved before prepareRequestBuilder rewrites the path. For example, "/items/{id}"
			// becomes "/items/42?x=1", and a retry needs the template back.
			String requestPath = request.getPath();
			
			prepareRequestBuilder(request, requestBuilder, localContext);
			HttpUriRequest httpRequest = requestBuilder.build();
			
			// log the request details
			logRequestDetails(httpRequest);
			
			// client executes the request.
			getLogger().debug("REST request initiated...");			

			try {
				// The cast assumes both executors return a RestResponseImpl.
				volanteResponse = (RestResponseImpl)clientExecutor.execute(httpRequest, this, getLookupContext(), localContext);
				// log the response details
				logResponseDetails(volanteResponse);
			} catch(ConnectionException connectionException) {
				// tests for connection failure & fail over support
				isConnectionFailure = true;
				// Puts back the template path so the next attempt can substitute the parameters
				// again.
				request.setPath(requestPath);
				// check if fail over is enabled.
				// default value is passed to this method.
				boolean isFailOver = isFailOverEnabled(true, localContext);
				
				if (!isFailOver) {
					throw new RestClientException(connectionException);
				}
				
				// get a failover information object and fire the onFailOver events of the listeners.
				RestFailOverInfo restFailOverInfo = new RestFailOverInfo(request, restOperation, connectionException, localContext);
				// recover from the connection error, else throw the exception up the stack.
				if (!fireOnFailOver(restFailOverInfo)) {
					throw new RestClientException("Unable to recover from connection failure.", connectionException);
				} 
			} catch (NamingException e) {
				// A NamingException from the lookup context or the executor ends the call without
				// any retry.
				throw new RestClientException(e);
			}				
		} while (isConnectionFailure);
		
		RestClientResponseInfo responseInfo = new RestClientResponseInfo(volanteResponse, restOperation, localContext);
		// Response listeners run before addResponseInfoToContext, so they see the response before
		// it is copied to the context.
		fireOnResponse(responseInfo);
		
		volanteResponse.addResponseInfoToContext();
		
		return volanteResponse;
	}
	
	/**
	 * A Boolean property is used as given. A String is parsed with Boolean.parseBoolean, so "yes"
	 * gives false. Null or any other type keeps defaultVal.
	 */
	private boolean isFailOverEnabled(boolean defaultVal, TransformContext cxt) {
		boolean isFailOver = defaultVal;
		
		Object property = cxt.getProperty("servicesmanager.failover.enable");
		if (property instanceof Boolean) {
			isFailOver = (Boolean)property;
		}
		else if (property instanceof String) {
			isFailOver = Boolean.parseBoolean((String)property);
		}
		
		return isFailOver;		
	}

	@Override
	protected void notifyOnRequest(RestClientListener listener, RestClientRequestInfo requestInfo) throws RestClientException {
		listener.onRequest(requestInfo);
	}

	/**
	 * The listener's boolean decides whether run retries. Its TransformException is wrapped so
	 * that callers only see RestClientException.
	 */
	@Override
	protected boolean notifyOnFailOver(RestFailOverListener listener, RestFailOverInfo restFailOverInfo)
			throws RestClientException {
		try {
			return listener.onFailOver(restFailOverInfo);
		} catch (TransformException exp) {
			throw new RestClientException(exp);
		}
	}
	
	@Override
	protected void notifyOnResponse(RestClientListener listener, RestClientResponseInfo responseInfo) throws RestClientException {
		listener.onResponse(responseInfo);
	}

	/**
	 * For each declared parameter, reads the value from the request that matches its binding type.
	 * A body binding reads the whole body whatever the parameter's name. An unknown binding type
	 * leaves the value null, so a required parameter of that kind always fails after the warning.
	 */
	private void assertParameter(RestRequest request) throws RestClientException {
		List<AbstractRestParameter> restParameters = restOperation.getRestParameters();
		for (int i = 0; i < restParameters.size(); i++) {
			AbstractRestParameter restParameter = restParameters.get(i);
			String paramName = restParameter.getName();
			String type = restParameter.getBindingType();
			
			Object value = null;
			if ("uri".equals(type)) {
				value = request.getURIParam(paramName);
			}
			else if ("query".equals(type)) {
				value = request.getQueryParam(paramName);
			}
			else if ("header".equals(type)) {
				value = request.getHeader(paramName);
			}
			else if ("cookie".equals(type)) {
				value = request.getCookie(paramName);
			}
			else if ("body".equals(type)) {
				value = request.getBody();
			}
			else if ("form".equals(type)) {
				value = request.getFormParam(paramName);
			}
			else {
				getLogger().warn("Unsupported binding type - " 
						+ type + " for parameter - "  
						+ restParameter.getBindingNameOrName());
			}
			
			// A required parameter with a null value stops the call before any network work, with
			// RC103 naming the parameter.
			if (restParameter.isRequired() && value == null) {
				throw RestClientException.restClientExceptionFormatted("RC103", paramName);
			}
			
			if (restParameter.isRequired() == false && value == null) {
				getLogger().debug("Value is missing for optional parameter '" + restParameter.getBindingNameOrName() + "'." );
			}
		}
	}
	
	/**
	 * Logs the request line and every header at debug level.
	 */
	private void logRequestDetails(HttpUriRequest request) {
		StringBuilder logMsg = new StringBuilder(request.toString());
		logMsg.append("\n*** Headers ***\n");
		Header[] allHeaders = request.getAllHeaders();
		for (int i = 0; i < allHeaders.length; i++) {
			logMsg.append(allHeaders[i].toString());
			logMsg.append("\n");
		}
		
		logMsg.append("\n*** Request Body ***\n");
		getLogger().debug(logMsg.toString());
	}
	
	private void logResponseDetails(RestResponse response) {
		// The cast assumes the executor's response type, as in run.
		String logMsg = ((RestResponseImpl)response).getResponseDetails();
		getLogger().debug(logMsg);
	}
	
	/**
	 * Context properties override the operation's scheme, host, base path and service path. The
	 * port may be an Integer or a numeric String; "8443" gives 8443, and "abc" throws. With no
	 * port set, or a value of -1, the client's configured port is used.
	 */
	private void setHostDetails(RestRequest request, TransformContext lclCxt)
			throws RestClientException {	
		final int INVALID_PORT = -1;
		String scheme = (String) lclCxt.getProperty("restclient.scheme", super.getScheme());
		String hostName = (String) lclCxt.getProperty("restclient.host", super.getHostName());
		int port = INVALID_PORT;
		Object cxtPort = lclCxt.getProperty("restclient.port");
		if (cxtPort instanceof Integer) {
			port = (Integer)cxtPort;
		} else if (cxtPort instanceof String) {
			try {
				port = Integer.parseInt((String)cxtPort);
			} catch (NumberFormatException e) {
				throw new RestClientException("Invalid Port : " + cxtPort.toString());
			}
		}
		
		if (port == INVALID_PORT) {
			port = super.getPort();
		}
		
		String basePath = (String) lclCxt.getProperty("restclient.basePath", super.getBasePath());
		
		// The operation's full path is the default. It may still hold {name} placeholders, which
		// updateURIParams fills later.
		String servicePath = (String) lclCxt.getProperty("restclient.path", restOperation.getFullPath());
		setHostDetails(scheme, hostName, port, basePath, servicePath, request);
	}
	
	/**
	 * The base path goes through java.net.URI, and a URISyntaxException is reported as RC106. The
	 * service path is appended afterwards without that check. For example, "/svc" plus
	 * "/orders/{id}" gives "/svc/orders/{id}".
	 */
	private void setHostDetails(String scheme, String host, int port, 
			String basePath, String servicePath, RestRequest request) throws RestClientException {
		try {
			URI uri = new URI(scheme, null, host, port, basePath, null, null);
			request.setScheme(uri.getScheme());
			request.setHost(uri.getHost());
			request.setPort(uri.getPort());

			String path = uri.getPath() + servicePath;
			request.setPath(path);
		} catch (URISyntaxException e) {
			if (getLogger().isErrorEnabled()) {
				getLogger().error(e);
			}
			throw RestClientException.restClientExceptionFormatted("RC106", new String[]{e.getMessage()});
		}
	}
	
	/**
	 * A non-empty Content-Type header already on the request wins over the operation's content
	 * type. The header is then added again, so it holds one of the two values.
	 */
	private void updateContentTypeHeader(RestClientOperation restOperation, RestRequest request) {
		String contentType = StringUtils.fixNull(restOperation.getContentType());
		final String CONTENT_TYPE = "Content-Type";
		String value = request.getHeader(CONTENT_TYPE);
		if (StringUtils.isNotEmpty(value)) {
			// replace the value with Content-Type header.
			contentType = value;
		}
		
		request.addHeader("Content-Type", contentType);		
	}
	
	//composition of URL
	//scheme://auth@domain:port/dir1/dir2/file?param1=val1&param2=val2#frag
	private void prepareRequestBuilder(RestRequest request, RequestBuilder requestBuilder,
			TransformContext localContext) throws TransformException {
		// Timeouts are set first because they depend only on the context, not on the request.
		initConnectionProperties(requestBuilder, localContext);

		//Setting URI
		URIBuilder uriBuilder = new URIBuilder();
		// These come from setHostDetails, which run calls before the loop.
		uriBuilder.setScheme(request.getScheme());	
		uriBuilder.setHost(request.getHost());	
		uriBuilder.setPort(request.getPort());
		// URI parameters must be substituted before the query is appended, because
		// updateQueryParams starts from the path that updateURIParams stores.
		updateURIParams(request, uriBuilder);									
		updateQueryParams(request, uriBuilder);	
		try {
			URI uri = uriBuilder.build();
			requestBuilder.setUri(uri);
		} catch (URISyntaxException e) {
			if (getLogger().isErrorEnabled()) {
				getLogger().error(e);
			}
			throw RestClientException.restClientExceptionFormatted("RC106", new String[]{e.getMessage()});
		}
		
		// Sets headers
		updateHeaders(request, requestBuilder);
		
		// Sets cookie
		updateCookies(request, requestBuilder);

		// Sets body parameters to the entity object if any
		updateBodyParam(request, requestBuilder, localContext);

		// Sets form parameters to the entity object if any
		updateFormParams(request, requestBuilder, localContext);
	}

	/**
	 * Each timeout is resolved the same way. The context property wins; otherwise the connection
	 * setting for this client node is used. An Integer or numeric String is accepted, and a
	 * non-numeric String throws. Zero, negative or other types leave the RequestConfig default.
	 * For example, "5000" sets a 5000 ms connect timeout.
	 */
	private void initConnectionProperties(RequestBuilder requestBuilder, TransformContext cxt) throws RestClientException {

		RequestConfig.Builder configBuilder = RequestConfig.custom();

		Integer connectionTimeout = 0;
		Integer socketTimeout = 0;
		Integer connectionPoolTimeout = 0;

		// appLoader is inherited. Its connection info supplies the per-node defaults for the three
		// timeouts.
		final RestClientConnectionInfo connectionInfo = appLoader.getConnectionInfo();
		
		// Setting CONNECTION_TIMEOUT
		Object propVal = cxt.getProperty("restclient.timeout.connect", connectionInfo
				.getHttpsConnectionProperty(clientNodeName,
						"connecttimeout"));
		if (propVal != null) {
			if (propVal instanceof Integer) {
				connectionTimeout = (Integer) propVal;
			} else if (propVal instanceof String) {
				try {
					connectionTimeout = Integer.parseInt(propVal.toString());
				} catch (NumberFormatException e) {
					throw new RestClientException("Invalid Connect Timeout property value - "
							+ propVal.toString());
				}
			}
			// Only positive values are applied, so 0 here means the HttpClient default.
			if (connectionTimeout > 0) {
				configBuilder.setConnectTimeout(connectionTimeout);
				getLogger().debug(
						"Setting property - Connection Timeout to "
								+ connectionTimeout + " ms.");
			}
		}

		// Setting SO_TIMEOUT (Socket Timeout)
		propVal = cxt.getProperty("restclient.timeout.read", connectionInfo
				.getHttpsConnectionProperty(clientNodeName, "readtimeout"));
		if (propVal != null) {
			if (propVal instanceof Integer) {
				socketTimeout = (Integer) propVal;
			} else if (propVal instanceof String) {
				try {
					socketTimeout = Integer.parseInt(propVal.toString());
				} catch (NumberFormatException e) {
					throw new RestClientException("Invalid Read Timeout property value - "
							+ propVal.toString());
				}
			}
			if (socketTimeout > 0) {
				configBuilder.setSocketTimeout(socketTimeout);
				getLogger().debug(
						"Setting property - Socket Timeout to " + socketTimeout + " ms.");
			}
		}

		// Sets CONNECTION_POOL_TIMEOUT
		propVal = cxt.getProperty("restclient.timeout.connectionpool", connectionInfo
				.getHttpsConnectionProperty(clientNodeName,
						"connectionpooltimeout"));
		if (propVal != null) {
			if (propVal instanceof Integer) {
				connectionPoolTimeout = (Integer) propVal;
			} else if (propVal instanceof String) {
				try {
					connectionPoolTimeout = Integer.parseInt(propVal.toString());
				} catch (NumberFormatException e) {
					throw new RestClientException(
							"Invalid ConnectionPool Timeout property value - " + propVal.toString());
				}
			}
			if (connectionPoolTimeout > 0) {
				configBuilder.setConnectionRequestTimeout(connectionPoolTimeout);
				getLogger().debug(
						"Setting property - ConnectionPool Timeout to " + connectionPoolTimeout
								+ " ms.");
			}
		}
		
		// A new config is built for every attempt, so changes to the context properties take
		// effect on a retry.
		RequestConfig config = configBuilder.build();		
		requestBuilder.setConfig(config);		
	}

	// Replaces uri param placeholder with actual value
	private void updateURIParams(RestRequest request, URIBuilder builder) {
		// Starts from the path that setHostDetails stored, or the template restored after a failed
		// attempt.
		String requestPath = request.getPath();
		Map<String, String> uriParams = request.getURIParams();
		for (Iterator<String> iterator = uriParams.keySet().iterator(); iterator.hasNext();) {
			String paramName = iterator.next();
			String paramValue = uriParams.get(paramName);
			// Null values are skipped, so their {name} placeholders remain in the path.
			// String.replace changes every occurrence; "/u/{id}/{id}" with id=7 becomes "/u/7/7".
			if (paramValue != null) {
				String toSearch = "{".concat(paramName).concat("}");
				String replacement = "".concat(paramValue);
				requestPath = requestPath.replace(toSearch, replacement);
			}
		}
		// The builder gets the path without a query; query parameters are added separately through
		// setParameter.
		builder.setPath(requestPath);
		request.setPath(requestPath);	
	}
	
	// Appends query params to the request path and the URI builder
	private void updateQueryParams(RestRequest request, URIBuilder uriBuilder) {
		// The request path gets the raw, unencoded query text, while the URIBuilder gets the same
		// pairs through setParameter. For example, {a=1, b=null, c=3} appends "?a=1&c=3". isFirst
		// only turns false once a non-null value is written, so the '?' always goes before the
		// first pair actually written.
		String requestPath = request.getPath();
		StringBuilder path = new StringBuilder(requestPath);
		
		Map<String, String> queryParams = request.getQueryParams();
		Iterator<String> iterator = queryParams.keySet().iterator();
		boolean isFirst = true;
		while (iterator.hasNext()) {
			String paramName = iterator.next();
			String value = queryParams.get(paramName);
			if (value != null) {
				path.append(isFirst ? "?" : "&");
				path.append(paramName);
				path.append("=");
				path.append( value);
				uriBuilder.setParameter(paramName, value);
				isFirst = false;
			}
		}
		request.setPath(path.toString());
	}
	
	private void updateHeaders(RestRequest request, RequestBuilder requestBuilder) {
		Map<String, String> headers = request.getHeaders();
		Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// Headers with null values are skipped. This includes the Content-Type added by
			// updateContentTypeHeader.
			if (entry.getValue() != null) {
				requestBuilder.addHeader(entry.getKey(), entry.getValue());
			}
		}
	}
	
    /**
     * Starts from the last cookie header already on the builder, for example one passed among the
     * request headers, and appends name=value; pairs. setHeader then replaces every cookie header
     * with the merged one. For example, "a=1;" plus cookie b=2 gives "a=1;b=2;".
     */
    private void updateCookies(RestRequest request, RequestBuilder requestBuilder) {
        Header cookieHdr = requestBuilder.getLastHeader("cookie");
        String cookie = cookieHdr != null ? cookieHdr.getValue() : "";
        cookie = StringUtils.fixNull(cookie);
        StringBuilder cookieBuilder = new StringBuilder(cookie);
        Map<String, String> cookies = request.getCookies();
        Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (entry.getValue() != null) {
                cookieBuilder.append(entry.getKey()).append("=")
                        .append(entry.getValue()).append(";");
            }
        }
        requestBuilder.setHeader("cookie", cookieBuilder.toString());
    }
	
	private void updateFormParams(RestRequest request,
			RequestBuilder requestBuilder, TransformContext localContext)
			throws TransformException {
		// Checks for form params
		Map<String, Object> formParams = request.getFormParams();
		// Nothing is done without form parameters, so the body entity from updateBodyParam stays.
		if (!formParams.isEmpty()) {
			Iterator<Map.Entry<String, Object>> iterator = formParams
					.entrySet().iterator();
			String mimeType = restOperation.getContentType();
			// The operation's content type must equal one of these strings exactly. A value with
			// parameters, such as an added charset, matches no branch and sets no form entity.
			if (mimeType.equals("application/x-www-form-urlencoded")) {
				final Charset ENCODING = Charset.forName("utf-8");
				List<NameValuePair> nameValuePairs = new ArrayList<>(formParams.size());
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					Object value = entry.getValue();
					if (value != null) {
						String key = entry.getKey();
						// RawMessage values are sent as their string form; other values use
						// toString. Null values are left out.
						nameValuePairs.add(new BasicNameValuePair(key, value instanceof RawMessage ? ((RawMessage) value)
								.getAsString() : value.toString()));
					}
				}
				try {
					requestBuilder.setEntity(new UrlEncodedFormEntity(nameValuePairs, ENCODING));
				} catch (Exception e) {
					getLogger().error("Unsupported Encoding type.", e);
					throw new TransformException("Unsupported Encoding type", e);
				}
			} else if (mimeType.equals("multipart/mixed")
					|| mimeType.equals("multipart/form-data")) {
				MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder
						.create();
				// An optional fixed boundary from the context. Without it the builder generates
				// one.
				String boundaryName = (String) localContext
						.getProperty("restclient.in.form.boundary");
				if (boundaryName != null) {
					multipartEntityBuilder.setBoundary(boundaryName);
				}
				while (iterator.hasNext()) {
					Map.Entry<String, Object> entry = iterator.next();
					Object value = entry.getValue();
					if (value != null) {
						String key = entry.getKey();
						if (value instanceof RawMessage) {
							RawMessage rawMessage = (RawMessage) value;
							// A binary part takes its file name and content type from the
							// message's properties. The content type defaults to
							// application/octet-stream, and the charset comes from the message's
							// encoding.
							String fileName = (String) rawMessage.getProperty("file.name");
							String individualContentType = (String) rawMessage.getProperty("content-type", ContentType.DEFAULT_BINARY.getMimeType());
							ContentType contentType = ContentType.create(individualContentType, rawMessage.getEncoding());					
							multipartEntityBuilder.addBinaryBody(key, rawMessage.getAsStream(), contentType, fileName);
						} else {
							// A non-RawMessage value becomes a text/plain part.
							multipartEntityBuilder.addTextBody(key, value.toString(), ContentType.create(ContentType.TEXT_PLAIN.getMimeType()));
						}
					}
				}
				// Replaces the builder's default multipart type with the operation's subtype. The
				// builder still adds the boundary parameter.
				multipartEntityBuilder.setContentType(ContentType.create(mimeType));
				HttpEntity build = multipartEntityBuilder.build();			
				try {
					// Copies the entity's Content-Type, including the boundary, onto the request,
					// replacing any same-named header set earlier. The executor may then wrap the
					// entity, and an IOException from that becomes a TransformException.
					requestBuilder.setHeader(build.getContentType())
								  .setHeader(build.getContentEncoding())
					              .setEntity(clientExecutor.getFormHttpEntity(build));
				} catch (IOException e) {
					throw new TransformException(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Turns the request body into an entity according to its runtime type. Strings are sent as
	 * they are. Data objects become XML or JSON, and binary raw messages are streamed. Other
	 * values are formatted using the body parameter's designer type, and an absent body becomes an
	 * empty string.
	 */
	private void updateBodyParam(RestRequest request, 
								 RequestBuilder requestBuilder,
								 TransformContext localContext) throws TransformException {
		final String DEFAULT_CHARSET = "utf-8";
		Object value = request.getBody();
		String toWrite = null;
		
		String contentType = request.getHeader("Content-Type");
		ContentType contentTypeHeader = null;
		// When the header has no charset, one is added from the RawMessage's encoding or as utf-8,
		// and the full header is written back to the builder. For example, "application/json"
		// becomes "application/json; charset=utf-8". Only the bare MIME type is kept for the XML
		// check below. A header that fails to parse raises RC113.
		if (StringUtils.isNotEmpty(contentType)) {
		try {
			contentTypeHeader = ContentType.parse(contentType);
			if (contentTypeHeader.getCharset() == null) {
				contentTypeHeader = 
						contentTypeHeader.withCharset(value instanceof RawMessage ? ((RawMessage)value).getEncoding() : DEFAULT_CHARSET);
				
				requestBuilder.setHeader("Content-Type", contentTypeHeader.toString());				
			}
			contentType = contentTypeHeader.getMimeType();
		} catch (Exception ex) {
			throw RestClientException.restClientExceptionFormatted(
					"RC113", contentType);
		}
		}
		
		
		HttpEntity entity;
		if (value instanceof String) {
			toWrite = (String) value;
		} else if (value instanceof DataObjectSection) {
			DataObjectSection section = (DataObjectSection) value;
			// XML is chosen only for exactly "application/xml"; every other type, or no header at
			// all, gives JSON.
			if ("application/xml".equals(contentType)) {
				toWrite = section.toXMLString();
			} else {
				toWrite = DataObjectFunctions.toJSON(section);
			}
		} else if (value instanceof DataObject) {
			try {
				DataObject dataObject = (DataObject)value;

				if ("application/xml".equals(contentType)) {
					toWrite = dataObject.toXMLString();
				} else {
					toWrite = DataObjectFunctions.toJSON(dataObject);
				}
			} catch (TransformException e) {
				getLogger().error("Error while serializing body parameter...", e);
				throw e;
			}
		} 
		// Rawmessage
		else if (value instanceof RawMessage) {
			// Binary or stream
			RawMessage rawMessage = (RawMessage) value;
			if (rawMessage.isBinary()) {
				// Streaming is chunked when the restclient.in.chunk property is true or the
				// message is an InputStreamRawMessage. The length is then -1, meaning unknown;
				// otherwise the message's declared length is sent.
				boolean isChunkedTransmission = Boolean.parseBoolean(localContext.getProperty("restclient.in.chunk", false).toString()) 
											      || rawMessage instanceof InputStreamRawMessage;				
				InputStreamEntity inputStreamEntity = new InputStreamEntity(rawMessage.getAsStream(),
																			isChunkedTransmission ?
																									-1
																								  : rawMessage.getLongLength());
				inputStreamEntity.setChunked(isChunkedTransmission);
				requestBuilder.setEntity(inputStreamEntity);

				// Returns early so that the string entity below does not replace the stream
				// entity.
				return;
			} else {
				toWrite =  rawMessage.getAsString();
			}
		}
		else if (value != null) {
			toWrite = "";
			//get formatter type and apply serialization for primitive and simple types.
			List<AbstractRestParameter> restParameters = restOperation.getRestParameters();
	
			for (int i = 0; i < restParameters.size(); i++) {
				RestClientParameter restParameter = (RestClientParameter) restParameters.get(i);
				if ("body".equals(restParameter.getBindingType())) {
					toWrite = Parsing.runtimeObjectToString(value, restParameter.getDesignerType());					
					break;
				}
			}
		}
		else {
			//value not specified in the request.
			toWrite = "";
		}
		
		// toWrite can only be null here if serialization or getAsString returned null.
		if (toWrite != null) {
			// When a Content-Type was parsed, its charset, added above if it was missing, is used
			// to encode the string.
			entity = new StringEntity(toWrite, contentTypeHeader);
			requestBuilder.setEntity(entity);
		} else {
			TransformException ex = new TransformException("Value of HTTP request body cannot be null.");
			getLogger().error(ex.getMessage(), ex);
			throw ex;
		}
	}
}
