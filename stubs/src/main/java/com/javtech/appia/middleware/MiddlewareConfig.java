package com.javtech.appia.middleware;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here): which
 * events a middleware client is sent. Empty SessionIDs or MessageTypes mean all. Only the members
 * the project uses.
 */
public class MiddlewareConfig implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** 0: raw FIX text, 2: parsed. */
    public int InMsgFormat;
    public boolean GlobalMessages;
    public boolean ApplicationMessages = true;
    public boolean SessionMessages;
    public boolean SessionEvents;
    public boolean MessageValidatedEvents;
    public boolean MessageCommitEvents;
    public boolean MessageSentEvents;
    public String[] CheckRemote = new String[0];
    public String[] SessionIDs = new String[0];
    public String[] MessageTypes = new String[0];
}
