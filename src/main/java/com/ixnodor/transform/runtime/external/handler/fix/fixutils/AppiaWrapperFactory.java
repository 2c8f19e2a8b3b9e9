/*
 * Builds AppiaWrapper instances for the three ways of reaching Appia, and can also start Appia as
 * a separate JVM. The RMI and socket variants create an AppiaWrapperImpl and initialise it with
 * inFormat "r". The in-process variant returns an AppiaWrapperSocketImpl, which talks to the
 * engine over a loopback socket. launchAppia(Properties) builds the java command line and hands it
 * to launchAppia(String[]), which starts the process, pumps its output and registers a shutdown
 * hook that destroys it.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareEventListener;
import com.ixnodor.transform.runtime.external.ClientResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class AppiaWrapperFactory {

    public static AppiaWrapper getInProcWrapper(String appiaConfigFile, String uniqueID, String sessions,
	String messageTypes, MiddlewareEventListener listener)
	throws Exception {

	// init opens the loopback server socket and starts its accept thread before launching the
	// engine, and passes the chosen port in the launcher arguments.
	AppiaWrapperSocketImpl appiaWrapperSocketImpl = new
	    AppiaWrapperSocketImpl(listener);

	appiaWrapperSocketImpl.init(appiaConfigFile, uniqueID, sessions,
	    messageTypes);

	return appiaWrapperSocketImpl;
    }

    public static AppiaWrapper getSocketWrapper(String host, int port, String uniqueID,
	String sessions, String messageTypes, MiddlewareEventListener listener)
	throws Exception {

	AppiaWrapperImpl appiaWrapper = new AppiaWrapperImpl(listener);

	// Makes up to ten attempts, and only the last failure is rethrown. The wait between attempts
	// is 1000*(1+i)/2 ms: 1000 ms after the first failure, 1500 after the second, and so on up to
	// 5000 after the ninth, about 27 seconds in all.
	int retry = 10;
	for (int i = 1; i <= retry; i++) {
	    try {
		appiaWrapper.initSocket(host, port, uniqueID, "r", sessions,
			messageTypes);
		return appiaWrapper;
	    } catch (Exception e) {
		if (i == retry) throw e;
		try {
		    Thread.sleep(1000 * (1 + i) / 2);
		} catch (Exception ex) {}
	    }
	}

	throw ClientResource.createExceptionFormatted("CLNT159", host, String.valueOf(port));
    }

    public static AppiaWrapper getRMIWrapper(String host, int port, String uniqueID,
	String sessions, String messageTypes, MiddlewareEventListener listener)
	throws Exception {

	AppiaWrapperImpl appiaWrapper = new AppiaWrapperImpl(listener);
	appiaWrapper.initRMI(host, port, uniqueID, "r", sessions, messageTypes);

	return appiaWrapper;
    }

    public static void launchAppia(Properties props)
	throws IOException {

	String cpHome = props.getProperty("home.directory");
	String appiaHome = props.getProperty("appia.home");
	String appiaConfigFile = props.getProperty(AppiaConstants.APPIA_CONFIG_FILE);
	File appiaConfig = new File(appiaConfigFile);
	// A relative config path is taken relative to home.directory. A missing appia.config property
	// makes the File constructor above throw NullPointerException.
	if (!appiaConfig.isAbsolute()) {
	    appiaConfigFile = new File(cpHome, appiaConfigFile).getPath();
	}
	String JAVA = props.getProperty("java.runtime");
	if (JAVA == null) {
	    JAVA = "java";
	}

	String security = new StringBuffer(
	"-Djava.security.policy=").append(appiaHome).append(
	"/lib/policy.txt").toString();
	String classpath = new StringBuffer(
	".").append(File.pathSeparator).append(appiaHome).append(
	"/lib/appia.jar").append(File.pathSeparator).append(appiaHome).append(
	"/lib/protocols/fix.jar").toString();

	String[] commandLine =new String[] {JAVA,
	security,
	"-classpath", classpath,
	"com.javtech.appia.Appia", appiaConfigFile};

	launchAppia(commandLine);
    }

    public static void launchAppia(String[] commandLine)
	throws IOException {

    	final Process p = Runtime.getRuntime().exec(commandLine);
    	// Both child streams are drained on their own threads, so the child cannot stall on a full
    	// pipe buffer.
    	redirectStream(p.getInputStream(), System.out);
    	redirectStream(p.getErrorStream(), System.out);

	Runtime.getRuntime().addShutdownHook(new Thread() {
	    public void run() {
		try {
		    // getting the exit value throws an exception if the process is still running
		    p.exitValue();
		} catch (IllegalThreadStateException itse) {
		    // process still running
		}
		p.destroy(); // Terminate the Appia process on shutdown
	    }
	});

	Thread.yield();
	try {
	    Thread.sleep(1000);
	} catch(Exception e){}
    }

    private static void redirectStream(final InputStream is, final OutputStream os) {

	Thread th = new Thread() {
	    public void run() {
		byte b[] = new byte[1024];
		int numBytes;
		try {
		    while ((numBytes = is.read(b)) != -1) {
			os.write(b, 0, numBytes);
		    }
		} catch (IOException ex) {

		}
	    }
	};
	th.start();
    }

}
