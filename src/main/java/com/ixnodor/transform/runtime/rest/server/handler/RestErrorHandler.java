/*
 * Contract for sending an error response described by a RestErrorInfo.
 */
package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.rest.server.RestErrorInfo;

import java.io.IOException;

public interface RestErrorHandler {
	public boolean onError(RestErrorInfo restErrorInfo) throws IOException;
}
