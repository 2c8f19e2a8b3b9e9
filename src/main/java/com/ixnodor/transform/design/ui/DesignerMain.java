/*
 * Starts the designer as a single instance per local port. main sets the Mac menu properties and
 * the OS X file-open handler. Unless designer.newinstance is true, it then tries to bind a
 * localhost server socket on DESIGNER_PORT. A successful bind makes this process the server, which
 * serves an activation protocol and starts the app. A failed bind hands the command-line paths to
 * the running instance, and the process exits if they were accepted. The protocol exchanges
 * modified-UTF strings and booleans over Data streams, and the client checks the application name
 * and user before sending open or activate commands.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.swing.osx.OSXAdapter;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DesignerMain {
	/**
	 * A fixed localhost port shared by every designer instance. Whichever instance binds it first
	 * becomes the server that later launches hand off to.
	 */
	private static final int DESIGNER_PORT = 1996;
	
	/**
	 * Command words of the activation protocol; the server compares them ignoring case.
	 */
	public static final String APPLICATION_COMMAND = "application"; //NO I18N
	public static final String OPEN_COMMAND = "open"; //NO I18N
	public static final String ACTIVATE_COMMAND = "activate"; //NO I18N
	public static final String USER_COMMAND = "user"; //NO I18N
	/**
	 * A client hands off only when the server's reply matches this value ignoring case, so
	 * different builds run side by side.
	 */
	static String THIS_APP_NAME = DesignerConstants.APPLICATION_NAME + " " + DesignerConstants.BUILD_NUMBER; //NO I18N
	
	/**
	 * Milliseconds a starting process waits for the handoff before it starts its own app.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	
    public static void main(String[] args) {
    	
        // Options to handle any Macintosh stuff
        System.setProperty("apple.laf.useScreenMenuBar", "true"); //NO I18N
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Designer"); //NO I18N

       // Register for OS X events
       registerForMacOSXEvents();
        
        FileUtil.applyToAllUsers(true);
    	
    	// Boolean.valueOf gives false for a missing property or any value other than "true"
    	// ignoring case, so the single-instance check runs unless the property is explicitly true.
    	boolean newInstance = Boolean.valueOf(System.getProperty("designer.newinstance")).booleanValue();//NO I18N

    	// This is short-circuit evaluation: with newinstance set, the port is never bound, so this
    	// process also serves no handoffs from later launches.
    	if (newInstance || !checkAndOpenInExistingInstance(args)) {
    		runMainApp(args);
    	}else{
    		// The running instance accepted the paths or the activation, so this process exits
    		// without opening a window.
    		System.exit(0);
    	}
    }

    // Checks the platform, then registers a file open handler with the Mac OS X application
    public static void registerForMacOSXEvents() {
    	if (ExecUtil.isMAC_OSX()) {
            try {
                FileOpener fileOpener = new FileOpener();
                // The handler is looked up by reflection as onOpenFile with one String parameter.
                // Renaming that method or changing its signature makes getDeclaredMethod throw,
                // and the exception is only printed, so no handler is registered.
                OSXAdapter.setFileHandler(fileOpener, fileOpener.getClass().getDeclaredMethod("onOpenFile",
                		new Class[] { String.class }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Receives OS X open-document events. It holds no state, so one instance serves every event.
     */
    public static class FileOpener {    	
    	/**Opens the document with name as fileName in the 
    	 * designer frame, if a designer frame is available.
    	 *
    	 * @param fileName the path to the document
    	 */
    	public void onOpenFile(String fileName) {
    		System.out.println("File open " + fileName);
    		DesignerHostFrame designerFrame = DesignerUIUtils.getDesignerFrame();
    		// Without an open designer frame, the request is only printed to standard output and
    		// then dropped.
    		if (designerFrame != null) {
    			designerFrame.getDesignerPanel().openElementByName(fileName);
    		}
    	}
    } 

    private static void runMainApp(String[] arg) {
		DesignerApp.main(arg);
	}

	private static boolean checkAndOpenInExistingInstance(String[] paths) {
		try {
			// The backlog is 50 and the socket is bound to localhost, so only local connections
			// reach it.
			final ServerSocket serverSoc = new ServerSocket(DESIGNER_PORT, 50, InetAddress.getByName("localhost"));
			Thread th = new Thread() {
				public void run() {
					// Accepts connections forever. An accept failure is printed and the loop
					// continues. Each accepted socket is served on its own thread, so one slow
					// client does not hold up the next.
					while(true){
						try {
							Socket socket = serverSoc.accept();
							listenForConnections(socket);
						} catch (IOException e) {
							e.printStackTrace();
						}						
					}
				}
			};
			th.setName("designer-activation");
			th.start();
			// false tells main that no other instance exists, so main starts the app itself.
			return false;
		} catch (IOException portInUse) {
			//Already an instance is running.
			//Get the paths and pass to existing designer application.
			return connectToExistingInstance(paths);
		}
	}

	/**
	 * Serves one client until the stream fails. Each loop reads a command word. application is
	 * answered with THIS_APP_NAME, and user with the user.name property. open reads a following
	 * path and answers with a boolean, and activate answers with a boolean. An unknown command is
	 * consumed and gets no reply.
	 */
	static void listenForConnections(final Socket socket) {
		Thread thsoc = new Thread() {
			public void run() {
				try {
					DataInputStream ois = new DataInputStream(socket.getInputStream());
					DataOutputStream oos = new DataOutputStream(socket.getOutputStream());
					while (true) {
						String method = ois.readUTF();
						if (method.equalsIgnoreCase(APPLICATION_COMMAND)) {
							oos.writeUTF(THIS_APP_NAME);
						} else if (method.equalsIgnoreCase(USER_COMMAND)) {
							oos.writeUTF(System.getProperty("user.name"));
						} else if (method.equalsIgnoreCase(OPEN_COMMAND)) {
							String path = ois.readUTF();
							boolean toRet = openPath(path);
							oos.writeBoolean(toRet);
						} else if (method.equalsIgnoreCase(ACTIVATE_COMMAND)) {
							boolean toRet = bringToFront();
							oos.writeBoolean(toRet);
						}
						// The flush after every command lets the client's blocking read receive
						// the reply at once.
						oos.flush();
					}
				} catch (IOException e) {
					// When the client closes its end, readUTF throws EOFException, an IOException,
					// which ends this thread.
					return;
				}
			}
		};
		thsoc.start();
	}

	static boolean bringToFront() {
		return DesignerUIUtils.bringToFront();
	}
	
	static boolean openPath(String path) {
		return DesignerUIUtils.openPath(path);
	}

	/**
	 * Runs the handoff on a helper thread, so a server that holds the port but never replies
	 * delays startup by about CONNECT_TIMEOUT ms. If the helper has not finished by then, success
	 * is still false and main starts a new app.
	 */
	private static boolean connectToExistingInstance(final String[] paths) {
		final Object lock = new Object();
		final boolean[] flags = new boolean[1];
		ConnectToExistingInstanceThread th = new ConnectToExistingInstanceThread(paths, lock);
		th.start();
		return th.getResult(CONNECT_TIMEOUT);
	}

	/**
	 * Client half of the protocol. It returns false when the server reports a different
	 * application or build, or runs as another user. With paths, it sends one open per path, and
	 * only the last reply counts: for paths a and b with replies true then false, it returns
	 * false. With no paths, it sends activate instead.
	 */
	static boolean connectToExistingInstanceImpl(String[] paths) throws IOException {
		Socket socket = new Socket("localhost", DESIGNER_PORT);
		try {
			DataOutputStream oos = new DataOutputStream(socket.getOutputStream());
			DataInputStream ois = new DataInputStream(socket.getInputStream());
			oos.writeUTF(APPLICATION_COMMAND);
			oos.flush();
			String appName = ois.readUTF();
			if (!appName.equalsIgnoreCase(THIS_APP_NAME)) {
				return false;
			}
			oos.writeUTF(USER_COMMAND);
			oos.flush();
			String userName = ois.readUTF();
			// User names are compared case-sensitively, unlike the application name.
			if (!userName.equals(System.getProperty("user.name"))) {
				return false;
			}
			boolean success = false;
			if (paths.length != 0) {
				for (int i = 0; i < paths.length; i++) {
					oos.writeUTF(OPEN_COMMAND);
					String path = paths[i];
					oos.writeUTF(path);
					oos.flush();
					success = ois.readBoolean();
				}
			} else {
				oos.writeUTF(ACTIVATE_COMMAND);
				oos.flush();
				success = ois.readBoolean();
			}
			return success;
		} finally {
			// Closing on every exit path makes the server's next readUTF fail, which ends that
			// connection's handler thread.
			socket.close();
		}
	}
}
