/*
 * Wraps an Apache HttpClient response so the REST client runtime can read its status, headers,
 * cookies and body. init must run first: it stores the response, reads the status code,
 * Content-Type and Set-Cookie headers, picks the response parameter for the status code, chooses
 * how the body is buffered, and wraps the entity as a RawMessage. processBody then copies the
 * requested response facts into the transform context, builds the diagnostic text for
 * getResponseDetails and turns the raw body into a string, a data object, a repeating section or
 * the raw message, according to the parameter's designer type.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient;

import com.ixnodor.transform.runtime.CachedMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.rest.AbstractRestResponseParameter;
import com.ixnodor.transform.runtime.rest.HttpStatusCode;
import com.ixnodor.transform.runtime.rest.RawMessageTypeEnum;
import com.ixnodor.transform.runtime.rest.client.AbstractRestResponse;
import com.ixnodor.transform.runtime.rest.client.RestClientException;
import com.ixnodor.transform.runtime.rest.client.RestClientOperation;
import com.ixnodor.transform.runtime.rest.client.RestClientResponseParameter;
import com.ixnodor.transform.util.MapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;

public class RestResponseImpl extends AbstractRestResponse<RestClientImpl> {
  /**
   * Holds the same prefix that addToRooTContext puts before each context property name, such as
   * "__contenttype".
   */
  public static final String ROOT_PROPERTY_CONTEXT = "__";
  protected HttpResponse response;
  protected boolean isStreaming;
  protected RawMessageTypeEnum rawMessageType;
  /**
   * Filled from Set-Cookie headers during init and by the cookie setters; a later cookie with the
   * same name replaces an earlier one.
   */
  private Map<String, String> cookiesMap = new HashMap();
  private String mimeType = "application/json";
  private Charset charset;
  /**
   * Stays null when the response has no entity; processBody then returns without converting a
   * body.
   */
  private RawMessage rawBody;
  /**
   * Never cleared, so each processBody call appends another status, headers and body block.
   */
  private StringBuilder responseDetails;
  private Object respBodyObj;
  private RestClientResponseParameter responseParameter;

  public RestResponseImpl(RestClientImpl client, LookupContext lookupContext) {
    super(client, lookupContext);
    this.charset = Charset.forName("UTF-8");
    this.responseDetails = new StringBuilder();
    this.respBodyObj = null;
  }

  /**
   * The response is stored before processHeader because that method and getHeader read the field,
   * not the parameter. preProcessEntity must come before postProcessEntity, which reads the chosen
   * response parameter and buffering type.
   */
  public boolean init(HttpResponse response, TransformContext cxt) throws TransformException {
    boolean status = super.init(response, cxt);
    this.response = response;
    this.processHeader(response);
    this.preProcessEntity();
    this.postProcessEntity();
    return status;
  }

  protected void processHeader(HttpResponse response) {
    // Must be set before preProcessEntity, which matches the response parameter against this code.
    this.statusCode = this.response.getStatusLine().getStatusCode();
    this.log.debug("ReasonPhrase : " + response.getStatusLine().getReasonPhrase());
    this.initContentTypeHeader();
    this.prepareCookies();
  }

  protected void preProcessEntity() throws TransformException {
    // Throws RC111 when no parameter has this status code and none is marked as the default.
    this.responseParameter = this.getMatchingResponseParameter(this.restClient.getRestOperation(), this.statusCode, this.restClient.getClientNodeName(), this.restClient.getServiceName(), this.restClient.getOperationName());
    this.rawMessageType = this.getResponseRawMessageType(this.responseParameter);
  }

  public void postProcessEntity() throws TransformException {
    // With no entity, rawBody keeps its previous value, which is null after construction.
    HttpEntity entity = this.response.getEntity();
    if (entity != null) {
      this.rawBody = this.initBody(this.responseParameter, this.cxt);
    }

  }

  /**
   * For example, "text/plain; charset=ISO-8859-1" gives mimeType "text/plain" and charset
   * ISO-8859-1. With no charset parameter the charset resets to UTF-8. With no header, the
   * defaults from the field and constructor remain.
   */
  private void initContentTypeHeader() {
    String contentType = this.getHeader("Content-Type");
    if (contentType != null) {
      String[] split = contentType.split(";");
      // The mime type is the first segment exactly as received, without trimming.
      this.setMimeType(split[0]);
      this.setCharset(Charset.forName("UTF-8"));
      for (int i = 1; i < split.length; i++) {
        String param = split[i].trim();
        if (param.toLowerCase(Locale.ROOT).startsWith("charset=")) {
          // substring(8) skips the eight characters of "charset=", and quotes are removed, so
          // charset="ISO-8859-1" gives ISO-8859-1. Charset.forName throws on an unknown or illegal
          // name, and that exception leaves init.
          this.setCharset(Charset.forName(param.substring(8).trim().replace("\"", "")));
        }
      }
    }

  }

  public Locale getLocale() {
    return this.response.getLocale();
  }

  public String getProtocol() {
    return this.response.getProtocolVersion().getProtocol();
  }

  /**
   * For HTTP/1.1 this returns "1.1".
   */
  public String getProtocolVersion() {
    ProtocolVersion protocolVersion = this.response.getProtocolVersion();
    return protocolVersion.getMajor() + "." + protocolVersion.getMinor();
  }

  public String getReasonPhrase() {
    return this.response.getStatusLine().getReasonPhrase();
  }

  /**
   * Returns null for a missing cookie and logs that only at debug level.
   */
  public String getCookie(String cookieKey) {
    String cookie = this.cookiesMap.get(cookieKey);
    if (cookie == null) {
      this.log.debug("Required cookie \"" + cookieKey + "\" not found.");
    }

    return cookie;
  }

  /**
   * Returns the internal map itself, so changes made through it show up in getCookie and in the
   * "cookies" context entry.
   */
  public Map<String, String> getCookies() {
    return this.cookiesMap;
  }

  /**
   * Merges into the existing cookies: names already present are overwritten and no cookie is
   * removed.
   */
  public void setCookies(Map<String, String> cookies) {
    Iterator<Map.Entry<String, String>> iterator = cookies.entrySet().iterator();

    while(iterator.hasNext()) {
      Map.Entry<String, String> cookie = iterator.next();
      this.cookiesMap.put(cookie.getKey(), cookie.getValue());
    }

  }

  public void setCookie(String name, String value) {
    this.cookiesMap.put(name, value);
  }

  /**
   * Returns only the first header with this name, or null when there is none.
   */
  public String getHeader(String headerKey) {
    Header firstHeader = this.response.getFirstHeader(headerKey);
    if (firstHeader == null) {
      this.log.debug("Required header \"" + headerKey + "\" not found.");
    }

    return firstHeader != null ? firstHeader.getValue() : null;
  }

  /**
   * Set-Cookie headers are left out because cookies are exposed through getCookies. When a name
   * repeats, put keeps the last value, so two Vary headers give only the second.
   */
  public Map<String, String> getHeaders() {
    Header[] allHeaders = this.response.getAllHeaders();
    HashMap<String, String> headerMap = new HashMap<>();

    for(Header header : allHeaders) {
      if (!header.getName().equalsIgnoreCase("Set-Cookie")) {
        headerMap.put(header.getName(), header.getValue());
      }
    }

    return headerMap;
  }

  /**
   * Headers are added, not replaced, so an existing header of the same name stays first and is
   * still what getHeader returns. Set-Cookie is skipped regardless of case, and cookiesMap is not
   * updated.
   */
  public void setHeaders(Map<String, String> headers) {
    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();

    while(iterator.hasNext()) {
      Map.Entry<String, String> header = iterator.next();
      if (!header.getKey().equalsIgnoreCase("Set-Cookie")) {
        this.response.addHeader(header.getKey(), header.getValue());
      }
    }

  }

  /**
   * Unlike setHeaders, this does not filter Set-Cookie, and cookiesMap is not updated either,
   * because cookies are parsed only during init.
   */
  public void setHeader(String name, String value) {
    this.response.addHeader(name, value);
  }

  /**
   * True only after prepareRawMessage has chosen STREAMED buffering.
   */
  public boolean isStreaming() {
    return this.isStreaming;
  }

  /**
   * Any failure while wrapping the body, including a TransformException, is logged and rethrown as
   * RC108 carrying only the original message.
   */
  public RawMessage initBody(RestClientResponseParameter responseParameter, TransformContext cxt) throws TransformException {
    HttpEntity entity = this.response.getEntity();
    String encoding = this.getEncoding(entity);

    try {
      RawMessage responseBodyRawMessage = this.prepareRawMessage(responseParameter, encoding, entity);
      return responseBodyRawMessage;
    } catch (Exception e) {
      if (this.log.isErrorEnabled()) {
        this.log.error(e);
      }

      throw RestClientException.restClientExceptionFormatted("RC108", e.getMessage());
    }
  }

  /**
   * Uses the charset parsed from the Content-Type header, which defaults to UTF-8.
   */
  private String getEncoding(HttpEntity entity) {
    return this.getCharset().name();
  }

  /**
   * CACHED copies the stream into a CachedMessage. STREAMED wraps the live stream and marks the
   * response as streaming. INMEMORY and any other value fall through to a StreamInputSource. Each
   * result gets the charset name parsed from Content-Type.
   */
  protected RawMessage prepareRawMessage(RestClientResponseParameter parameter, String encoding, HttpEntity httpEntity) throws TransformException, IOException {
    InputStream inputStream = httpEntity.getContent();
    switch(this.rawMessageType) {
      case CACHED:
        CachedMessage cachedMessage = new CachedMessage(encoding);
        cachedMessage.append(inputStream);
        return cachedMessage;
      case STREAMED:
        InputStreamRawMessage streamRawMessage = new InputStreamRawMessage(inputStream, false);
        streamRawMessage.setEncoding(encoding);
        this.isStreaming = true;
        return streamRawMessage;
      default:
        RawMessage rawMessage = new StreamInputSource(inputStream, true);
        rawMessage.setEncoding(encoding);
        return rawMessage;
    }
  }

  /**
   * Later steps override earlier ones. The parameter's own type counts only for the raw-message
   * designer type; any other designer type starts as STREAMED. Both context properties matter only
   * when restclient.out.stream is set. For example, out.stream=false with out.cachedstream=true
   * gives CACHED, and out.stream=false alone gives INMEMORY. Asking for "body" in the context
   * overrides all of this.
   */
  protected RawMessageTypeEnum getResponseRawMessageType(RestClientResponseParameter parameter) {
    RawMessageTypeEnum rawMessageType = parameter.getRawMessageType();
    rawMessageType = DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(parameter.getDesignerType()) ? rawMessageType : RawMessageTypeEnum.STREAMED;
    Boolean isOutStream = MapUtils.toBoolean(this.cxt.getProperty("restclient.out.stream"));
    Boolean isMemoryCached = MapUtils.toBoolean(this.cxt.getProperty("restclient.out.cachedstream", false));
    if (isOutStream != null) {
      rawMessageType = isOutStream ? RawMessageTypeEnum.STREAMED : RawMessageTypeEnum.INMEMORY;
      rawMessageType = isMemoryCached ? RawMessageTypeEnum.CACHED : rawMessageType;
    }

    // The body must stay readable when it is also exposed through the context
    rawMessageType = this.isAddToContext("body") ? (this.response.getEntity() != null && this.response.getEntity().isChunked() ? RawMessageTypeEnum.CACHED : RawMessageTypeEnum.INMEMORY) : rawMessageType;
    return rawMessageType;
  }

  /**
   * Null until processBody converts a body or setBody is called.
   */
  public Object getBody() {
    return this.respBodyObj;
  }

  public void setBody(Object body) {
    this.respBodyObj = body;
  }

  /**
   * Scans every parameter. The last one with an exact status code wins, and the default is used
   * only without an exact match. For codes [200, DEFAULT], a status of 200 picks the first entry
   * and 404 picks the default.
   */
  private RestClientResponseParameter getMatchingResponseParameter(RestClientOperation operation, int statusCode, String clientNodeName, String serviceName, String operationName) throws TransformException {
    RestClientResponseParameter validResponseParameter = null;
    RestClientResponseParameter defaultResponseParam = null;
    List<AbstractRestResponseParameter> responseParams = operation.getRestResponseParameters();

    for(int i = 0; i < responseParams.size(); ++i) {
      RestClientResponseParameter responseParameter = (RestClientResponseParameter)responseParams.get(i);
      if (responseParameter.getResponseCode() == HttpStatusCode.DEFAULT.getCode()) {
        defaultResponseParam = responseParameter;
      }

      if (responseParameter.getResponseCode() == statusCode) {
        validResponseParameter = responseParameter;
      }
    }

    if (validResponseParameter == null && defaultResponseParam != null) {
      validResponseParameter = defaultResponseParam;
    } else if (validResponseParameter == null) {
      throw RestClientException.restClientExceptionFormatted("RC111", new String[]{Integer.toString(statusCode), clientNodeName, serviceName, operationName});
    }

    return validResponseParameter;
  }

  /**
   * Context entries and response details are written before the no-body check, so they are filled
   * even for an empty response. Without a body, respBodyObj keeps its current value.
   */
  public void processBody() throws TransformException {
    this.addResponseInfoToContext();
    this.setResponseDetails(this.response);
    DesignerType designerType = this.responseParameter.getDesignerType();
    boolean repeating = this.responseParameter.isRepeating();
    if (this.rawBody == null) {
      return;
    }

    if (DesignerType.DESIGNER_STRING_TYPE.equals(designerType)) {
      this.respBodyObj = this.rawBody.getAsString();
    } else {
      // A repeating data object is parsed into the section of a generated list wrapper, not into a
      // single object; stream-backed raw messages are closed after parsing.
      if (DesignerType.DESIGNER_DATAOBJECT_TYPE.equals(designerType) && repeating) {
        this.respBodyObj = this.createInternalMsgObject(this.responseParameter.getMessageName(), this.responseParameter.isRepeating());
        this.parseBody((DataObjectSection)this.respBodyObj, this.rawBody, this.getMimeType());
        if (this.rawBody instanceof InputStreamRawMessage) {
          ((InputStreamRawMessage)this.rawBody).close();
        }

        return;
      }

      if (DesignerType.DESIGNER_DATAOBJECT_TYPE.equals(designerType)) {
        this.respBodyObj = this.createInternalMsgObject(this.responseParameter.getMessageName(), this.responseParameter.isRepeating());
        this.parseBody((DataObject)this.respBodyObj, this.rawBody, this.getMimeType());
        if (this.rawBody instanceof InputStreamRawMessage) {
          ((InputStreamRawMessage)this.rawBody).close();
        }

        return;
      }

      // Any designer type other than string, data object or raw message fails with RC109.
      if (!DesignerType.DESIGNER_RAW_MESSAGE_TYPE.equals(designerType)) {
        throw RestClientException.restClientExceptionFormatted("RC109", this.respBodyObj.getClass().toString());
      }

      this.respBodyObj = this.rawBody;
    }

  }

  /**
   * Repeating messages give the section of a wrapper object, while others give a fresh object from
   * the internal message. Any failure, including a failed lookup, is rethrown as a
   * TransformException with the same message.
   */
  private Object createInternalMsgObject(String messageName, boolean isRepeating) throws TransformException {
    Object obj = null;

    try {
      InternalMessage internalMessage = this.lookupContext.lookupInternalMessage(messageName);
      if (isRepeating) {
        SimpleGenericDataObject wrapperDataObject = this.getWrapperDataObject(internalMessage, messageName);
        DataObjectSection section = wrapperDataObject.getSection(messageName);
        obj = section;
      } else {
        obj = internalMessage.createObject();
      }

      return obj;
    } catch (Exception e) {
      throw new TransformException(e.getMessage(), e);
    }
  }

  /**
   * For the message "Order" this builds a data object named "OrderList" with one section field
   * "Order" whose elements use the normalized object's meta info.
   */
  private SimpleGenericDataObject getWrapperDataObject(final InternalMessage internalMessage, String messageName) throws RemoteException {
    NormalizedObject normalizedObject = internalMessage.createNormalizedObject();
    DataObjectMetaInfo info = new DataObjectMetaInfoImpl(messageName + "List", new FieldMetaInfo[]{new SectionMetaInfoImpl(normalizedObject.getMetaInfo(), messageName)});
    return new SimpleGenericDataObject(info) {
      // Each section element is a new normalized object from the same internal message. If
      // creating it fails with a RemoteException, the error is logged and null is returned.
      public DataObject createSectionElement(int secIndex, DataObjectSection dataObjectSection) throws FieldNotFoundException {
        try {
          return internalMessage.createNormalizedObject();
        } catch (RemoteException e) {
          RestResponseImpl.log.error(e.getMessage(), e);
          return null;
        }
      }
    };
  }

  /**
   * Null when the response had no entity.
   */
  private String getBodyAsString() throws TransformException {
    return this.rawBody != null ? this.rawBody.getAsString() : null;
  }

  public String getMimeType() {
    return this.mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public Charset getCharset() {
    return this.charset;
  }

  public void setCharset(Charset charset) {
    this.charset = charset;
  }

  /**
   * Does nothing when no context entries are requested. Encoding and content length are added only
   * when an entity exists. Headers are stored as one string that includes Set-Cookie lines.
   * Cookies are stored as the live map.
   */
  public void addResponseInfoToContext() {
    if (this.requiredContext.length > 0) {
      StatusLine statusLine = this.response.getStatusLine();
      HttpEntity entity = this.response.getEntity();
      if (this.isAddToContext("contenttype")) {
        this.addToRooTContext("contenttype", this.getMimeType());
      }

      if (this.isAddToContext("protocolversion")) {
        this.addToRooTContext("protocolversion", statusLine.getProtocolVersion());
      }

      if (this.isAddToContext("statusmessage")) {
        this.addToRooTContext("statusmessage", statusLine.getReasonPhrase());
      }

      if (this.isAddToContext("body")) {
        // rawBody is still the message built in init, so the context and the parsed body share the
        // same RawMessage.
        this.addToRooTContext("body", this.rawBody);
      }

      if (entity != null && this.isAddToContext("encoding")) {
        this.addToRooTContext("encoding", entity.getContentEncoding());
      }

      if (entity != null && this.isAddToContext("contentlength")) {
        this.addToRooTContext("contentlength", entity.getContentLength());
      }

      if (this.isAddToContext("headers")) {
        this.addToRooTContext("headers", Arrays.toString(this.response.getAllHeaders()));
      }

      if (this.isAddToContext("cookies")) {
        this.addToRooTContext("cookies", this.getCookies());
      }
    }

  }

  protected void addToRooTContext(String propertyName, Object value) {
    this.cxt.setProperty("__" + propertyName, value);
  }

  /**
   * Arrays.binarySearch requires requiredContext to be sorted in natural order; otherwise the
   * result is undefined. Any index of 0 or more means found, because a missing key gives a
   * negative value.
   */
  private boolean isAddToContext(String property) {
    return Arrays.binarySearch(this.requiredContext, property) > -1;
  }

  /**
   * HttpCookie.parse throws IllegalArgumentException on a malformed header, and that exception
   * leaves init. Cookie attributes such as path or expiry are dropped; only name and value are
   * kept.
   */
  private void prepareCookies() {
    Header[] cookiesHeader = this.response.getHeaders("Set-Cookie");

    for(Header cookieHeader : cookiesHeader) {
      List<HttpCookie> httpCookies = HttpCookie.parse(cookieHeader.getValue());

      for(int i = 0; i < httpCookies.size(); ++i) {
        HttpCookie httpCookie = httpCookies.get(i);
        this.cookiesMap.put(httpCookie.getName(), httpCookie.getValue());
      }
    }

  }

  /**
   * Empty until processBody has run.
   */
  public String getResponseDetails() {
    return this.responseDetails.toString();
  }

  /**
   * Writes the status line, then each header on its own line, then the body under separate
   * headings.
   */
  private void setResponseDetails(HttpResponse response) throws TransformException {
    this.responseDetails.append(response.getStatusLine().toString());
    this.responseDetails.append("\n*** Headers ***\n");
    Header[] allHeaders = response.getAllHeaders();

    for(int i = 0; i < allHeaders.length; ++i) {
      this.responseDetails.append(allHeaders[i].toString()).append("\n");
    }

    this.responseDetails.append("\n*** Response Body ***\n");
    // Only an INMEMORY body is written out. With no body, getBodyAsString returns null and
    // StringBuilder appends the text "null".
    if (this.rawBody != null && !RawMessageTypeEnum.INMEMORY.equals(this.rawMessageType)) {
      this.responseDetails.append("Streamed data cannot be logged.");
    } else {
      this.responseDetails.append(this.getBodyAsString());
    }

  }


}
