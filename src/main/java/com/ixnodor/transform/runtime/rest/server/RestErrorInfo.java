/*
 * Extends an invocation record with an HTTP status, a message and an optional exception, and can
 * write an error straight to the servlet response. The request, response and flow state are copied
 * from the given RestInvocationInfo. The three-argument constructor passes a null exception.
 */
package com.ixnodor.transform.runtime.rest.server;

import java.io.IOException;

public class RestErrorInfo extends RestInvocationInfo {
  int responseCode;
  String errorMessage;
  private Exception exception;
  
  public RestErrorInfo(RestInvocationInfo restInvocationInfo, int responseCode, String errorMessage) {
    this(restInvocationInfo, responseCode, errorMessage, null);
  }

  public RestErrorInfo(RestInvocationInfo restInvocationInfo, int responseCode, String errorMessage, Exception exception) {
    super(restInvocationInfo);
    this.responseCode=responseCode;
    this.errorMessage=errorMessage;
    this.exception=exception;
  }

  public Exception getException() {
    return exception;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  
  /**
   * Discards any buffered output that is not yet committed, then sets the status and content type,
   * prints the message and flushes, which commits the response. It writes the code and message
   * passed in, not the stored fields.
   */
  public void sendError(int responseCode, String errorMessage, String contentType) throws IOException {
    getHttpServletResponse().resetBuffer();
    getHttpServletResponse().setStatus(responseCode);
    getHttpServletResponse().setHeader("Content-Type", contentType);
    getHttpServletResponse().getOutputStream().print(errorMessage);
    getHttpServletResponse().flushBuffer();
  }
  
  public void sendError(int responseCode, String errorMessage) throws IOException {
    sendError(responseCode, errorMessage, "application/json");
  }
}
