/*
 * The engine-side end of the loopback link. Its constructor connects to a localhost port given by
 * the caller. init sends the current SessionInfo[] and starts a thread that reads
 * MiddlewareStringData and posts it through the wrapper. Every engine event is serialised back
 * over the same socket. setAppiaWrapper must be called before init.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareEvent;
import com.javtech.appia.middleware.MiddlewareEventListener;
import com.javtech.appia.middleware.MiddlewareStringData;
import com.javtech.appia.middleware.SessionInfo;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class SocketMiddlewareEventListener
extends MiddlewareEventListener {

    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.fixutils");
    Socket socket;
    ObjectOutputStream oos;
    ObjectInputStream ois;
    AppiaWrapper wrapper;
    volatile boolean initialized = false;

    public SocketMiddlewareEventListener(int port)
	throws IOException {

	socket = new Socket("localhost", port);
	oos = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	oos.flush();
	ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
    }

    void writeSessionInfo()
	throws IOException, Exception{

	SessionInfo[] sessions = wrapper.getAllSessionInfo();
	oos.writeObject(sessions);
	oos.flush();
    }

    public void setAppiaWrapper(AppiaWrapper wrapper) {

	this.wrapper = wrapper;
    }

    public void init()
	throws Exception {

	writeSessionInfo();

	start();

	initialized = true;
    }

    void start() {
	Thread th = new Thread() {
	    public void run() {
		try {
		    while(true) {
			MiddlewareStringData me = (MiddlewareStringData)ois.readObject();
			wrapper.postMiddlewareStringData(me);
		    }
		} catch(Exception ex) {
		    log.debug("Socket receive error ", ex);
		}
	    }
	};
	th.start();
	Thread.yield();
    }

    public void onMiddlewareEvent(MiddlewareEvent me) {
	try {
	    // Events that arrive before init has finished are held here, polling every 100 ms. This
	    // keeps the SessionInfo[] as the first object on the stream, which the reading side casts
	    // to that type.
	    while (!initialized) {
		Thread.sleep(100);
	    }
	    oos.writeObject(me);
	    // reset clears the stream's table of already-written objects. A reused or changed event
	    // object is then written in full again, and the table does not keep growing.
	    oos.reset();
	    oos.flush();
	    Thread.yield();
	} catch (Exception ex) {
	   System.out.println("<In EventHandler: Could not process data>" +
		ex.getMessage());
	}
    }

}
