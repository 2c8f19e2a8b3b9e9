/*
 * Contract for supplying ApplicationProperties, failing with RestServerException.
 */
package com.ixnodor.transform.runtime.rest.server.handler;

import com.ixnodor.transform.runtime.rest.server.RestServerException;

public interface ApplicationPropertyHandler {
	
	public  ApplicationProperties getApplicationProperty() throws RestServerException ;

}
