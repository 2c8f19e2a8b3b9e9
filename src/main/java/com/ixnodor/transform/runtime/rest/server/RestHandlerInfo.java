/*
 * Extends the common handler settings with five string names: error, authentication,
 * servlet-listener, service-registry-listener and health-check handlers. Each is a plain property
 * with no checks or defaults, so any left unset stays null, and values are stored and returned
 * exactly as given.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestHandlerInfo;

public class RestHandlerInfo  extends AbstractRestHandlerInfo {
  private String errorHandler;
  private String authenticHandler;
  private String servletListener;
  private String serviceRegistryListener;
  private String healthCheckHandler;

  public String getErrorHandler() {
    return errorHandler;
  }

  public void setErrorHandler(String errorHandler) {
    this.errorHandler = errorHandler;
  }

  public String getAuthenticHandler() {
    return authenticHandler;
  }

  public void setAuthenticHandler(String authenticHandler) {
    this.authenticHandler = authenticHandler;
  }

  public String getServletListener() {
    return servletListener;
  }

  public void setServletListener(String servletListener) {
    this.servletListener = servletListener;
  }

  public String getServiceRegistryListener() {
    return serviceRegistryListener;
  }

  public void setServiceRegistryListener(String serviceRegistryListener) {
    this.serviceRegistryListener = serviceRegistryListener;
  }

  public String getHealthCheckHandler() {
    return healthCheckHandler;
  }

  public void setHealthCheckHandler(String healthCheckHandler) {
    this.healthCheckHandler = healthCheckHandler;
  }
}
