/*
 * Builds the message in one step from a request: the body is read fully into memory and the
 * headers are copied into a property map before the HttpMessage constructor runs.
 */
package com.ixnodor.transform.runtime.external.handler.http.servlet;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.http.HttpMessage;
import com.ixnodor.transform.util.IOUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The raw message of a servlet request: its body as bytes, each header as the property
 * "http.header.&lt;name&gt;" and the protocol as "http.version".
 */
public class HttpRequestMessage extends HttpMessage {

  private static final long serialVersionUID = -2755217473216345112L;

  public HttpRequestMessage(HttpServletRequest request) throws TransformException {
    // Both helpers are static because they run in the argument list of super(...), before this
    // object exists.
    super(readBody(request), readHeaders(request));
  }

  private static byte[] readBody(HttpServletRequest request) throws TransformException {
    try {
      return IOUtil.readStream(request.getInputStream());
    } catch (IOException e) {
      throw new TransformException("Error reading the HTTP request body", e);
    }
  }

  private static Map readHeaders(HttpServletRequest request) {
    Map headers = new HashMap();
    // getHeaderNames may return null when the container hides headers, which gives no header
    // properties; for a repeated header, only the first value is kept, since that is what
    // getHeader returns.
    for (Enumeration names = request.getHeaderNames(); names != null && names.hasMoreElements();) {
      String name = (String) names.nextElement();
      headers.put("http.header." + name, request.getHeader(name));
    }
    // getProtocol gives text such as "HTTP/1.1".
    headers.put("http.version", request.getProtocol());
    return headers;
  }
}
