package com.javtech.appia.middleware;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/*
 * Part of the stand-in for the commercial FIX engine (not served by any registry here): an engine
 * in this process. Its configuration file is a properties file whose "sessions" entry lists the
 * session IDs, comma separated; each starts not connected. With no counterparty machine, a
 * connected session loops back: each message posted on it is reported as sent and then received
 * on that session, to the listener, as the middleware configuration selects.
 */
class InProcMiddlewareInterface implements MiddlewareInterface {

    private final Map<String, SessionInfo> sessions = new LinkedHashMap<String, SessionInfo>();
    private MiddlewareConfig config = new MiddlewareConfig();
    private MiddlewareEventListener listener;
    private boolean started;

    InProcMiddlewareInterface(String configFile) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            props.load(in);
        }
        for (String id : props.getProperty("sessions", "").split(",")) {
            if (id.trim().length() > 0) {
                sessions.put(id.trim(), new SessionInfo(id.trim()));
            }
        }
    }

    public synchronized SessionInfo getSessionInfo(String sessionID) {
        return sessions.get(sessionID);
    }

    public synchronized String[] getAllSessionIDs() {
        return sessions.keySet().toArray(new String[sessions.size()]);
    }

    public synchronized SessionInfo[] getAllSessionInfo() {
        return sessions.values().toArray(new SessionInfo[sessions.size()]);
    }

    public void operatorCommand(String command) {
        String[] words = command.trim().split("\\s+");
        if (words.length != 2 || !(words[0].equals("connect") || words[0].equals("disconnect"))) {
            throw new IllegalArgumentException("Unknown operator command: " + command);
        }
        SessionInfo session = session(words[1]);
        boolean connect = words[0].equals("connect");
        session.connectState = connect ? 1 : 0;
        if (config.SessionEvents) {
            fire(new MiddlewareEvent(connect ? MiddlewareEvent.SESSION_CONNECTED : MiddlewareEvent.SESSION_DISCONNECTED,
                    session.getSessionID(), null));
        }
    }

    public void postMiddlewareStringData(MiddlewareStringData data) {
        if (!started) {
            throw new IllegalStateException("The FIX engine is not started");
        }
        SessionInfo session = session(data.getSessionID());
        if (session.getConnectState() == 0) {
            throw new IllegalStateException("Session " + session.getSessionID() + " is not connected");
        }
        if (config.MessageSentEvents) {
            fire(new MiddlewareEvent(MiddlewareEvent.MESSAGE_SENT, session.getSessionID(), data.getData()));
        }
        if (config.ApplicationMessages && selected(config.SessionIDs, session.getSessionID())
                && selected(config.MessageTypes, messageType(data.getData()))) {
            fire(new MiddlewareEvent(MiddlewareEvent.APPLICATION_MESSAGE_RECEIVED, session.getSessionID(), data.getData()));
        }
    }

    public void setMiddlewareEventListener(MiddlewareEventListener listener) {
        this.listener = listener;
    }

    public MiddlewareConfig getMiddlewareConfig() {
        return config;
    }

    public void setMiddlewareConfig(MiddlewareConfig config) {
        this.config = config;
    }

    public void start() {
        started = true;
    }

    public void waitForServer() {
        // The engine is ready once constructed.
    }

    private synchronized SessionInfo session(String sessionID) {
        SessionInfo session = sessions.get(sessionID);
        if (session == null) {
            throw new IllegalArgumentException("No session " + sessionID);
        }
        return session;
    }

    private void fire(MiddlewareEvent event) {
        if (listener != null) {
            listener.onMiddlewareEvent(event);
        }
    }

    private static boolean selected(String[] filter, String value) {
        return filter == null || filter.length == 0 || Arrays.asList(filter).contains(value);
    }

    /** The value of tag 35, MsgType. */
    private static String messageType(String fix) {
        for (String field : fix.split("\u0001")) {
            if (field.startsWith("35=")) {
                return field.substring(3);
            }
        }
        return null;
    }
}
