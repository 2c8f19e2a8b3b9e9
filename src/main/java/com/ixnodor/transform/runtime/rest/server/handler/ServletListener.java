package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.rest.server.RestInvocationInfo;
import com.ixnodor.transform.runtime.rest.server.RestResponseInfo;
import com.ixnodor.transform.runtime.rest.server.RestServerException;
import com.ixnodor.transform.runtime.rest.server.RestServerServiceDefs;

import java.util.List;

import javax.servlet.ServletConfig;

/**
 * <code>ServletListener</code> receives lifecycle, request and response
 * events from the REST servlet.
 */
public interface ServletListener {

	/**
	 * An event triggered when the servlet starts
	 */
	public void onStart(List<RestServerServiceDefs> serviceDefList, ServletConfig servletConfig) throws RestServerException;

	/**
	 * An event triggered for an incoming request.
	 */
	public void onRequest(RestInvocationInfo restInvocationInfo) throws RestServerException;

	/**
	 * An event triggered for an outgoing response.
	 */
	public void onResponse(RestResponseInfo restResponseInfo) throws RestServerException;

	/**
	 * An event triggered when the servlet is destroyed.
	 */
	public void onStop(List<RestServerServiceDefs> serviceDefList) throws RestServerException;
}
