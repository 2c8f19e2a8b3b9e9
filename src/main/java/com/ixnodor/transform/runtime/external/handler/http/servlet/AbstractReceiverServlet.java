/*
 * Fixes the order of servlet set-up and the way replies are written, and leaves request handling
 * to subclasses. init runs the container's own initialisation first and then the two empty hooks
 * in turn. writeResponse and handleException are the two ways a subclass ends a request: one sends
 * the message body with status 200, the other sends an error status.
 */
package com.ixnodor.transform.runtime.external.handler.http.servlet;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of servlets that hand HTTP requests to the command processor: initialisation is
 * split into doInit(ServletConfig) for the servlet's parameters and doInit() for what follows;
 * the response carries the bytes of the returned raw message, and a failure is answered with
 * status 500 and its message.
 */
public abstract class AbstractReceiverServlet extends HttpServlet {

  private static final long serialVersionUID = -1931839040244722719L;

  public void init(ServletConfig servletConfig) throws ServletException {
    // Runs first so that getServletConfig and log work inside the hooks.
    super.init(servletConfig);
    doInit(servletConfig);
    doInit();
  }

  protected void doInit(ServletConfig servletConfig) throws ServletException {
  }

  protected void doInit() throws ServletException {
  }

  /**
   * Content type and encoding come from the message's "http.header.Content-Type" property when
   * it has one.
   */
  protected void writeResponse(HttpServletResponse response, RawMessage message) throws IOException, TransformException {
    // The property key carries the header name after the "http.header." prefix, the same form
    // HttpRequestMessage gives request headers.
    String contentType = message.getStringProperty("http.header.Content-Type", null);
    if (contentType != null) {
      response.setContentType(contentType);
    }
    byte[] bytes = message.getAsBytes();
    response.setStatus(HttpServletResponse.SC_OK);
    // The length is set before any byte is written, because the headers can be committed as soon
    // as body bytes go out.
    response.setContentLength(bytes.length);
    OutputStream out = response.getOutputStream();
    out.write(bytes);
    out.flush();
  }

  protected void handleException(Exception e, String message, HttpServletResponse response) {
    log("Error processing request: " + message, e);
    try {
      // sendError on a committed response throws IllegalStateException, so once body bytes have
      // gone out the failure is only logged.
      if (!response.isCommitted()) {
        // Without a message, the exception's toString, its class name and message, is sent
        // instead.
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message == null ? e.toString() : message);
      }
    } catch (IOException ignore) {
      // The client is gone; nothing more can be answered.
    }
  }
}
