package com.ixnodor.transform.runtime.external.handler.http.servlet;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.external.CommandProcessor;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.InputHandler;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VolanteReceiverServlet extends AbstractReceiverServlet {

  private static final long serialVersionUID = 663130731179767439L;
  private static final String HANDLER_NAME = "handler.name";

  private InputHandler inputHandler;
  private String handlerName;

  protected void doInit(ServletConfig servletConfig) throws ServletException {
    this.handlerName = servletConfig.getInitParameter(HANDLER_NAME);
    // handler.name is required, because every request is passed to the input handler registered
    // under that name.
    if (this.handlerName == null) {
      throw new ServletException("Initialization parameter " + HANDLER_NAME
          + " for VolanteReceiverServelt expected");
    }
  }

  protected void doInit() throws ServletException {
    super.doInit();
  }

	InputHandler getinputHandler() throws InitializationException {
		// The handler is looked up on first use rather than at init, then reused for later
		// requests.
		if (this.inputHandler == null) {
			this.inputHandler = CommandProcessor.getInstance().getInputHandler(this.handlerName);
		}
		return this.inputHandler;
	}
  
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    processRequest(request, response, "GET");
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    processRequest(request, response, "POST");
  }

  protected void processRequest(HttpServletRequest request, HttpServletResponse response, String method) {
    try {
      RawMessage requestMessage = new HttpRequestMessage(request);
      // The request URI and method are added as properties so the handler can read them.
      requestMessage.setProperty("http.request", request.getRequestURI());
      requestMessage.setProperty("http.method", method);
      InputHandler inputHandler = getinputHandler();
      Object o = inputHandler.onMessage(requestMessage);
      RawMessage responseMessage = getReturnedMessage(o);
      // When the handler returns no message, an empty body is still written.
      if (responseMessage == null) {
        responseMessage = new ByteArrayInputSource(new byte[0]);
      }
      writeResponse(response, responseMessage);
    } catch (Exception e) {
      handleException(e, e.getMessage(), response);
    }
  }

	/**
	 * Given a received object (after handling a request), returns the element
	 * under the 0 index of the received array, converted to a raw message.
	 * @param toRet The object which represent what was returned by the input
	 *            handler, as a result of processing the request.
	 * @return the raw message built from position 0 if the object is a
	 *         non-empty array, or null otherwise.
	 */
  RawMessage getReturnedMessage(Object toRet) {
    // Only the first element of a non-empty array becomes the response. Any other return value
    // gives null.
    if (toRet instanceof Object[]) {
      Object[] rets = (Object[]) toRet;
      if (rets.length > 0) {
        Object o = rets[0];
        o = Parsing.toRawMessageTypeObject(o);
        return (RawMessage) o;
      }
    }
    return null;
  }

}
