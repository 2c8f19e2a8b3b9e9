package com.javtech.appia.middleware;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here): the
 * state of one FIX session. Only the members the project uses.
 */
public class SessionInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String sessionID;
    /** 0: not connected, 1: connected. */
    int connectState;

    public SessionInfo(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getConnectState() {
        return connectState;
    }

    public String toString() {
        return sessionID + (connectState == 0 ? " (not connected)" : " (connected)");
    }
}
