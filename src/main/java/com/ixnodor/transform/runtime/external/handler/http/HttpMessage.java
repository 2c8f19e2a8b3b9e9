/*
 * Wraps a received HTTP payload as a raw message. The constructor copies the header map into
 * properties and keeps the payload object unchanged. It then reads the protocol version and
 * character encoding back from those properties, so the map must already hold "http.version" and
 * "http.header." entries. getHeader and getProperty read the same property store later on.
 */
package com.ixnodor.transform.runtime.external.handler.http;

import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.NameValuePair;

public class HttpMessage extends AbstractRawMessage {
  private static final long serialVersionUID = 8594774572236357598L;
  private Object message = null;
  private boolean http11 = true;

  public HttpMessage(Object bytes, Map headers) throws TransformException {
    for (Iterator iterator = headers.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry e = (Map.Entry) iterator.next();
      String key = (String) e.getKey();
      Object value = e.getValue();
      // Entries whose value is null are skipped.
      if (value != null)
        this.setProperty(key, value);
    }
    this.message = bytes;
    String temp = this.getStringProperty("http.version", null);
    // Only "HTTP/1.0", in any letter case, clears the flag. A missing or different version keeps
    // the HTTP/1.1 default.
    if ("HTTP/1.0".equalsIgnoreCase(temp)) {
      http11 = false;
    }
    String charset = null;
    Header contenttype = getHeader("Content-Type");
    if (contenttype != null) {
      HeaderElement[] values = contenttype.getElements();
      // A charset is taken only when Content-Type has exactly one element. For example, "text/xml;
      // charset=UTF-8" gives UTF-8. Several comma-separated elements, or no charset parameter,
      // fall back to the platform default.
      if (values.length == 1) {
        NameValuePair param = values[0].getParameterByName("charset");
        if (param != null) {
          charset = param.getValue();
        }
      }
    }
    if (charset != null)
      encoding = charset;
    else
      encoding = getDefaultEncoding();
  }

  private String getDefaultEncoding() {
    return PLATFORM_DEFAULT_ENCODING;
  }

  public Object getProperty(String key) {
    // In both protocol branches these two keys give "false" only when the stored Connection
    // property equals "close", ignoring case. Otherwise, including when it is absent, they give
    // "true".
    if ("Keep-Alive".equals(key) || "Connection".equals(key)) {
      if (!http11) {
        String connection = super.getStringProperty("Connection", null);
        if (connection != null && connection.equalsIgnoreCase("close")) {
          return "false";
        } else {
          return "true";
        }
      } else {
        String connection = super.getStringProperty("Connection", null);
        return connection != null && connection.equalsIgnoreCase("close") ? "false" : "true";
      }
    }
    return super.getProperty(key);
  }

  public Object getAsObject() throws TransformException {
    return message;
  }

  public Header getHeader(String name) {
    // Headers live under "http.header." plus the name, e.g. "http.header.Content-Type". A missing
    // value returns null rather than a Header.
    String value = getStringProperty(new StringBuffer("http.header.").append(name).toString(), null);
    if (value == null)
      return null;
    return new Header(name, value);
  }
}
