package com.javtech.appia.middleware;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here): an
 * event the engine reports to its listener, such as a message received on a session. Only the
 * members the project uses.
 */
public class MiddlewareEvent implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SESSION_CONNECTED = 23210;
    public static final int SESSION_DISCONNECTED = 23211;
    public static final int APPLICATION_MESSAGE_RECEIVED = 23041;
    public static final int MESSAGE_SENT = 23020;

    private final int eventType;
    private final String sessionID;
    private final Object eventData;

    public MiddlewareEvent(int eventType, String sessionID, Object eventData) {
        this.eventType = eventType;
        this.sessionID = sessionID;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    public String getSessionID() {
        return sessionID;
    }

    public Object getEventData() {
        return eventData;
    }

    public String toString() {
        return eventType + " on " + sessionID + ": " + eventData;
    }
}
