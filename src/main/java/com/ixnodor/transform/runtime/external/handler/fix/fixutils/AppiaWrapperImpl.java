/*
 * Wraps a single MiddlewareInterface, obtained over RMI, a socket or in-process. It registers the
 * supplied event listener on it and applies a fixed subscription config before start(). Queries
 * pass straight through, while postMiddlewareStringData first makes sure the target session is
 * connected. cmtmain wires this class to a SocketMiddlewareEventListener, so an engine running in
 * this JVM can relay events and outbound data over a loopback socket.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareConfig;
import com.javtech.appia.middleware.MiddlewareEventListener;
import com.javtech.appia.middleware.MiddlewareInterface;
import com.javtech.appia.middleware.MiddlewareInterfaceFactory;
import com.javtech.appia.middleware.MiddlewareStringData;
import com.javtech.appia.middleware.SessionInfo;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.StringTokenizer;

public class AppiaWrapperImpl
implements AppiaWrapper {

    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.fixutils");

    /**
     * Null until one of the init methods succeeds; every other method dereferences it without a
     * check.
     */
    MiddlewareInterface appia;
    MiddlewareEventListener eventListener;

    public AppiaWrapperImpl(MiddlewareEventListener eventListener) {
	this.eventListener = eventListener; 
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#getSessionInfo(java.lang.String)
     */
    public SessionInfo getSessionInfo(String sessionId) throws Exception {
	return appia.getSessionInfo(sessionId);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#getAllSessionIDs()
     */
    public String[] getAllSessionIDs() throws Exception{
	return appia.getAllSessionIDs();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#getAllSessionInfo()
     */
    public SessionInfo[] getAllSessionInfo() throws Exception{
	return appia.getAllSessionInfo();
    }

    void initConnection(String sessionId)
	throws Exception {

	// A session id the engine does not know logs an error and returns, so the post that follows
	// still goes ahead with no connect attempt.
	SessionInfo si = appia.getSessionInfo(sessionId);
	if (si == null) {
	    log.error("No session established with " + sessionId);
	    return;
	}
	// connect state 0: session not connected
	if (si.getConnectState() == 0) {
	    try {
		log.debug("Connecting to appia");
		// The caller is held for two seconds after a connect command before posting. A failed
		// connect is only logged at debug level, and the post is attempted anyway.
		appia.operatorCommand("connect " + sessionId );
		Thread.sleep(2000);
	    } catch (Exception e) {
		log.debug("Connecting to appia failed ", e);
	    }
	}
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper#postMiddlewareStringData(com.javtech.appia.middleware.MiddlewareStringData)
     */
    public void postMiddlewareStringData(MiddlewareStringData data)
	throws Exception {

	String sessionId = data.getSessionID();
	initConnection(sessionId);
	appia.postMiddlewareStringData(data);

    }

    public void initRMI(String host, int port, String uniqueID,
	String inFormat, String sessions, String messages) {

	try {
	    appia = MiddlewareInterfaceFactory.getRMIMiddlewareInterface(host, port, uniqueID,
		false);
	    log.info("Got RMI Appia interface at " + host + ":" + port + "\n");

	    appia.setMiddlewareEventListener(eventListener);

	    updateMiddlewareConfig(appia, inFormat, sessions, messages);

	    appia.start();

	} catch (Exception e) {
	    log.error("Error connecting to Appia RMI server", e);
	    // Failures are wrapped in an unchecked RuntimeException here. initSocket instead lets the
	    // original exception reach its caller, and that exception is what the factory's retry loop
	    // catches.
	    throw new RuntimeException("Error connecting to Appia RMI server", e);
	}
    }

    void updateMiddlewareConfig(MiddlewareInterface appia, String inFormat, String sessions,
	String messages)
	throws Exception {

	// Rebuilds the subscription: global and application messages on, session messages and all
	// per-message events off, no remote checks. Session ids and message types are parsed from
	// comma-separated lists. inFormat must be non-null, or equalsIgnoreCase throws
	// NullPointerException.
	MiddlewareConfig mc = appia.getMiddlewareConfig();

	// "r" selects message format 0, anything else format 2
	if (inFormat.equalsIgnoreCase("r")) {
	    mc.InMsgFormat = 0;
	} else {
	    mc.InMsgFormat = 2;
	}
	mc.GlobalMessages = true;
	mc.ApplicationMessages = true;
	mc.SessionMessages = false;
	mc.SessionEvents = false;
	mc.MessageValidatedEvents = false;
	mc.MessageCommitEvents = false;
	mc.MessageSentEvents = false;
	mc.CheckRemote = new String[0];
	mc.SessionIDs = csvToArray(sessions);
	mc.MessageTypes = csvToArray(messages);
	appia.setMiddlewareConfig(mc);
    }

    public void initSocket(String host, int port, String uniqueID,
	String inFormat, String sessions, String messages)
	throws Exception {

	try {
	    appia = MiddlewareInterfaceFactory.getSocketMiddlewareInterface(host, port, uniqueID,
		false, false);
	    log.info("Got Socket Appia interface at " + host + ":" + port +"\n");

	    appia.setMiddlewareEventListener(eventListener);

	    updateMiddlewareConfig(appia, inFormat, sessions, messages);

	    appia.start();

	} catch (Exception e) {
	    throw e;
	}
    }

    public void initInProc(String configFile, String uniqueID, String inFormat,
	String sessions, String messages)
	throws Exception {

	try{
	    appia = MiddlewareInterfaceFactory.getInProcMiddlewareInterface(new String[]{configFile},
		uniqueID, false);
	    log.info("Started Appia with config file \"" + configFile + "\"");

	    appia.setMiddlewareEventListener(eventListener);
	    appia.waitForServer();

	    updateMiddlewareConfig(appia, inFormat, sessions, messages);

	    appia.start();

	    String[] sessionIds = appia.getAllSessionIDs();

	    SessionInfo[] sessionInfos = appia.getAllSessionInfo();

	    for (int i = 0; i < sessionInfos.length; i++) {
		System.out.println("SessionId = " + sessionIds[i]);
	    }
	} catch(Exception e){
	    log.info("Error starting to Appia inproc server");
	    log.debug("Error starting to Appia inproc server", e);
	    throw e;
	}
    }

    public static void cmtmain(String[] args) {
	try {
	    // The args layout is [0] config file, [1] unique id, [2] inFormat, [3] sessions, [4]
	    // message types, [5] loopback port. This matches the array AppiaWrapperSocketImpl.init
	    // builds after the class name. The listener connects to the port in its constructor, so
	    // the socket exists before the engine starts.
	    SocketMiddlewareEventListener listener = new SocketMiddlewareEventListener(Integer.parseInt(args[5]));

	    AppiaWrapperImpl appiaWrapper = new AppiaWrapperImpl(listener);
	    listener.setAppiaWrapper(appiaWrapper);
	    appiaWrapper.initInProc(args[0], args[1], args[2], args[3], args[4]);
	    // init runs only after initInProc returns, so the session list it sends comes from the
	    // started engine. Only then does the listener start forwarding events.
	    listener.init();
	} catch(Exception e){
	    log.info("Error starting to Appia inproc server");
	    log.debug("Error starting to Appia inproc server", e);
	}

    }

    private static final String[] csvToArray(String csvString) {
	// Splits on commas only. Empty fields are skipped and spaces are kept, so "A,,B" gives
	// ["A","B"], " A, B" gives [" A"," B"], and an empty string gives a zero-length array. A null
	// input throws NullPointerException.
	StringTokenizer stk = new StringTokenizer(csvString, ",");
	String[] tokens = new String[stk.countTokens()];
	int i =0;
	while (stk.hasMoreTokens()) {
	    tokens[i] = stk.nextToken();
	    i++;
	}

	return tokens;
    }    
}
