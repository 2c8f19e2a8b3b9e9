/*
 * Carries one REST call's servlet request and response, the matched server operation, the
 * message-flow input data and the transform context. The request and response are fixed when the
 * object is built, while the operation, input and context can be filled in later. The operation
 * and input setters are package-private, so only code in this package can change them.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestInvocationInfo {
  private final HttpServletRequest httpServletRequest;
  private final HttpServletResponse httpServletResponse;
  private RestServerOperation restOperation;
  DataObject messageFlowInput;
  TransformContext transformContext;
  
  /**
   * Copies each reference, including the package-level input and context, so the new object shares
   * the same request, response and data as the source.
   */
  public RestInvocationInfo(RestInvocationInfo restInvocationInfo) {
    this.httpServletRequest = restInvocationInfo.getHttpServletRequest();
    this.httpServletResponse = restInvocationInfo.getHttpServletResponse();
    this.restOperation = restInvocationInfo.getRestOperation();
    this.messageFlowInput=restInvocationInfo.messageFlowInput;
    this.transformContext=restInvocationInfo.transformContext;
  }

  /**
   * Input and context start null here until they are set.
   */
  public RestInvocationInfo(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, RestServerOperation restOperation) {
    this.httpServletRequest = httpServletRequest;
    this.httpServletResponse = httpServletResponse;
    this.restOperation = restOperation;
  }

  public HttpServletRequest getHttpServletRequest() {
    return httpServletRequest;
  }

  public HttpServletResponse getHttpServletResponse() {
    return httpServletResponse;
  }

  public RestServerOperation getRestOperation() {
    return restOperation;
  }

  void setRestOperation(RestServerOperation restOperation) {
    this.restOperation = restOperation;
  }

  public DataObject getMessageFlowInput() {
    return messageFlowInput;
  }

  void setMessageFlowInput(DataObject messageFlowInput) {
    this.messageFlowInput = messageFlowInput;
  }

  public TransformContext getTransformContext() {
    return transformContext;
  }

  public void setTransformContext(TransformContext transformContext) {
    this.transformContext = transformContext;
  }
}
