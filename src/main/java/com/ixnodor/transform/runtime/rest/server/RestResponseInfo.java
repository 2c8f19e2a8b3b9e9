/*
 * Works out the HTTP status and body of a REST reply from the message-flow output as soon as it is
 * built. The starting point is a code stored in the transform context under response.code, which
 * RestServerHelper combines with a default chosen from the request method and whether output
 * exists. After construction, the code and body are plain mutable fields that callers may
 * override.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestResponseInfo {
  public static final String RESPONSE_CODE="response.code";
  private final HttpServletRequest httpServletRequest;
  private final HttpServletResponse httpServletResponse;
  private TransformContext transformContext;
  private RestServerOperation restOperation;
  private DataObject messageFlowOutput;
  private int responseCode;
  private Object responseBody;
  
  /**
   * Copies every field, including the code and body already worked out, and does not run the
   * population logic again.
   */
  public RestResponseInfo(RestResponseInfo restResponseInfo) {
    this.httpServletRequest = restResponseInfo.getHttpServletRequest();
    this.httpServletResponse = restResponseInfo.getHttpServletResponse();
    this.transformContext = restResponseInfo.getTransformContext();
    this.restOperation = restResponseInfo.getRestOperation();
    this.messageFlowOutput=restResponseInfo.messageFlowOutput;
    this.responseCode=restResponseInfo.getResponseCode();
    this.responseBody=restResponseInfo.getResponseBody();
  }

  public RestResponseInfo(HttpServletRequest request, HttpServletResponse response, TransformContext context, RestServerOperation restOperation, DataObject messageFlowOutput) {
    this.httpServletRequest = request; this.httpServletResponse = response; 
    this.transformContext = context;
    this.restOperation = restOperation; this.messageFlowOutput = messageFlowOutput;
    // Runs last so that all fields are already set. A null request, context or output fails here
    // with NullPointerException.
    populateResponse(httpServletRequest, this.messageFlowOutput,transformContext);
  }

  private void populateResponse(HttpServletRequest httpServletRequest, DataObject messageFlowOutput,TransformContext transformContext) {
    String requestMethod = httpServletRequest.getMethod();
    // The context value is cast to String, so it must be stored as text.
    int respCode = RestServerHelper.getResponseCode((String)transformContext.getProperty(RESPONSE_CODE));
    // With no fields, a GET defaults to 404 Not Found and any other method to 204 No Content, and
    // the body is set to null.
    if (messageFlowOutput.getFieldCount() == 0) {
      if (requestMethod.equalsIgnoreCase("GET")) {
        responseCode = RestServerHelper.prepareResponseCode(respCode,HttpServletResponse.SC_NOT_FOUND);
      } else {
        responseCode = RestServerHelper.prepareResponseCode(respCode,HttpServletResponse.SC_NO_CONTENT);
      }
      this.responseBody = null;
    } else {
      // Only the first output field becomes the body. A null there gets the same 404 or 204
      // defaults as an empty output.
      Object value = messageFlowOutput.getField(0);
      if (value == null) {
        if (requestMethod.equalsIgnoreCase("GET")) {
          responseCode = RestServerHelper.prepareResponseCode(respCode,HttpServletResponse.SC_NOT_FOUND);
        } else {
          responseCode = RestServerHelper.prepareResponseCode(respCode,HttpServletResponse.SC_NO_CONTENT);
        }
        this.responseBody = null;
      } else {
        int code;
        // For example, a POST with a value defaults to 201 Created, while GET, PUT and other
        // methods default to 200 OK. Each default is passed to prepareResponseCode together with
        // the context code.
        if (requestMethod.equalsIgnoreCase("POST")) {
          code = HttpServletResponse.SC_CREATED;
        } else {
          code = HttpServletResponse.SC_OK;
        }
        responseCode = RestServerHelper.prepareResponseCode(respCode,code);
        this.responseBody = value;
      }
    }
  }

  public HttpServletRequest getHttpServletRequest() {
    return httpServletRequest;
  }

  public HttpServletResponse getHttpServletResponse() {
    return httpServletResponse;
  }

  public TransformContext getTransformContext() {
    return transformContext;
  }

  public void setTransformContext(TransformContext transformContext) {
    this.transformContext = transformContext;
  }

  public RestServerOperation getRestOperation() {
    return restOperation;
  }

  public void setRestOperation(RestServerOperation restOperation) {
    this.restOperation = restOperation;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  public Object getResponseBody() {
    return responseBody;
  }

  public void setResponseBody(Object responseBody) {
    this.responseBody = responseBody;
  }
}
