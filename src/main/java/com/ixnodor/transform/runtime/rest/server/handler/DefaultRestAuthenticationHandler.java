package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.rest.server.RestInvocationInfo;

public class DefaultRestAuthenticationHandler implements RestAuthenticationHandler {

	/**
	 * Returns true for every invocation, so no request is rejected here.
	 */
	@Override
	public boolean authenticate(RestInvocationInfo restInvocationInfo) {
		return true;
	}

}
