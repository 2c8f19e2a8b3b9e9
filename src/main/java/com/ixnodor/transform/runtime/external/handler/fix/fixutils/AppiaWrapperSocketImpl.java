/*
 * A socket-backed AppiaWrapper for an engine started in this JVM. It opens a loopback server
 * socket and passes its port to AppiaInProcLauncher. On the connection that arrives, it reads a
 * SessionInfo[] snapshot once, then a stream of MiddlewareEvents, which it hands to the listener.
 * Outbound string data is written to the same connection, and session queries are answered from
 * the snapshot, not from the engine.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareEvent;
import com.javtech.appia.middleware.MiddlewareEventListener;
import com.javtech.appia.middleware.MiddlewareStringData;
import com.javtech.appia.middleware.SessionInfo;
import com.javtech.appia.middleware.inproc.AppiaInProcLauncher;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

class AppiaWrapperSocketImpl
implements AppiaWrapper {

    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.fixutils");
    MiddlewareEventListener listener;
    ServerSocket serverSocket;
    Socket socket;
    ObjectInputStream ois;
    ObjectOutputStream oos;
    /**
     * Filled only once, from the first object read off the connection; later session changes are
     * not reflected here.
     */
    Map allSessions = new HashMap();

    AppiaWrapperSocketImpl(MiddlewareEventListener listener) {
	this.listener = listener; 
    }

    void init(String appiaConfigFile, String uniqueID, String sessions,
	String messageTypes)
	throws IOException {

	initServerSocket();

	int port = getServerPort();

	// The accept thread is already running, so the connection is taken whenever the engine side
	// dials this port.
	String args[] = new String[] {
	    "com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapperImpl",
	    appiaConfigFile, uniqueID, "r", sessions, messageTypes,
	    Integer.toString(port)
	};
	AppiaInProcLauncher.main(args);
    }

    void initServerSocket()
	throws IOException {

	// passing 0 picks a free port; bound to the same local address the in-process listener connects to
	serverSocket = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
	start();
    }

    public int getServerPort() {
	return serverSocket.getLocalPort();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#getSessionInfo(java.lang.String)
     */
    public SessionInfo getSessionInfo(String sessionId) {

	SessionInfo si = (SessionInfo)allSessions.get(sessionId);

	return si;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#getAllSessionIDs()
     */
    public String[] getAllSessionIDs() {

	return (String[])allSessions.keySet().toArray(new String[allSessions.size()]);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#getAllSessionInfo()
     */
    public SessionInfo[] getAllSessionInfo() throws Exception {

	return (SessionInfo[])allSessions.values().toArray(new
	    SessionInfo[allSessions.size()]);
    }

    void start() {
	Thread th = new Thread() {
	    public void run() {

		try {
		    Socket socket = serverSocket.accept();
		    // The output stream is created and flushed before the input stream because an
		    // ObjectInputStream constructor blocks until it reads the peer's stream header. The
		    // listener side uses the same order, so neither end waits on the other.
		    oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		    oos.flush();

		    ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
		    SessionInfo[] sessions = (SessionInfo[])ois.readObject();
		    for (int i = 0; i < sessions.length; i ++) {
			allSessions.put(sessions[i].getSessionID(), sessions[i]);
		    }

		    // Reads until the connection closes or an object fails to deserialise. Either case
		    // ends the thread with a warning, and no further events are delivered.
		    while(true) {
			MiddlewareEvent me = (MiddlewareEvent)ois.readObject();
			listener.onMiddlewareEvent(me);
		    }
		} catch(Exception ex) {
		    log.warn("Server socket receive error ");
		    log.debug("Server socket receive error ", ex);
		}
	    }
	};
	th.start();
	Thread.yield();
    }

    public void postMiddlewareStringData(MiddlewareStringData arg)
	throws Exception {

	// oos is set only by the accept thread, so posting before the engine has connected throws
	// NullPointerException.
	oos.writeObject(arg);
	oos.flush();
    }
}
