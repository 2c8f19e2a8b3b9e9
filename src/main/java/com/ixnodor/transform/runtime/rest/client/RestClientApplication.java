/*
 * Client-side subtype of AbstractRestApplication that declares no members of its own.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.AbstractRestApplication;

public class RestClientApplication extends AbstractRestApplication {
    
}
