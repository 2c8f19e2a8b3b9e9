/*
 * A narrow view of an Appia middleware connection: it posts outbound string data and queries
 * session state, and every call may throw.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareStringData;
import com.javtech.appia.middleware.SessionInfo;

public interface AppiaWrapper {

    public abstract void postMiddlewareStringData(MiddlewareStringData data)
	throws Exception;

    public abstract SessionInfo getSessionInfo(String sessionId)
	throws Exception;

    public abstract String[] getAllSessionIDs()
	throws Exception;

    public abstract SessionInfo[] getAllSessionInfo()
	throws Exception;

}
