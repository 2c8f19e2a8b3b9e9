package com.javtech.appia.middleware;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here): a
 * client's view of a FIX engine. Only the members the project uses.
 */
public interface MiddlewareInterface {

    SessionInfo getSessionInfo(String sessionID) throws Exception;

    String[] getAllSessionIDs() throws Exception;

    SessionInfo[] getAllSessionInfo() throws Exception;

    /** "connect SESSION" or "disconnect SESSION". */
    void operatorCommand(String command) throws Exception;

    void postMiddlewareStringData(MiddlewareStringData data) throws Exception;

    void setMiddlewareEventListener(MiddlewareEventListener listener) throws Exception;

    MiddlewareConfig getMiddlewareConfig() throws Exception;

    void setMiddlewareConfig(MiddlewareConfig config) throws Exception;

    void start() throws Exception;

    void waitForServer() throws Exception;
}
