package com.javtech.appia.middleware;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here): a FIX
 * message, as text, to send from sender to target. The session it goes out on is the target's.
 * Only the members the project uses.
 */
public class MiddlewareStringData implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String sender;
    private final String target;
    private final String data;

    public MiddlewareStringData(String sender, String target, String data) {
        this.sender = sender;
        this.target = target;
        this.data = data;
    }

    public String getSessionID() {
        return target;
    }

    public String getData() {
        return data;
    }
}
