/*
 * Contract deciding per REST invocation whether a request is authenticated; may throw
 * TransformException.
 */
package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.rest.server.RestInvocationInfo;

public interface RestAuthenticationHandler {
	public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException;
}
