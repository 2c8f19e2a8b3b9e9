/*
 * Holds a process launch read from a launch element and runs it. read checks the tag, appends the
 * application and then each arg value, after system property substitution, to arguments, and sets
 * the wait and shutdown flags; launch must come after it. launch executes those tokens, copies the
 * child's output and error streams to out and err on separate threads, optionally registers a
 * shutdown hook that destroys the child, and optionally blocks until it exits. Repeated read calls
 * keep appending to the same list.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Launches a system process.
 *
 * XML tag example - <br>
 * &lt;launch name="Simulator" application="/path/to/syntio" wait="false"
 * shutdown="true"&gt; <br>
 * &lt;arg value="-p"/&gt; <br>
 * &lt;arg value="/path/to/cfg/path"/&gt; <br>
 * &lt;/launch&gt;
 */
public class Launcher {
    protected static Log log =
        LogFactory.getLog("com.volante.designer.simulator");

    public static final String LAUNCH_TAG = "launch";
    public static final String APPLICATION_ATTRIB = "application";
    public static final String WAIT_ATTRIB = "wait";
    public static final String SHUTDOWN_ATTRIB = "shutdown";
    public static final String ARG_TAG = "arg";
    public static final String VALUE_ATTRIB = "value";

    public static final String NAME_ATTRIB = "name";

    String name;
    boolean wait;
    boolean shutdown;

    /**
     * Set new output print stream.
     * @param out  value.
     */
    public void setOutputStream(PrintStream out) {
        this.out = out;
    }

    /**
     * Set new error print stream.
     * @param err  value.
     */
    public void setErrorStream(PrintStream err) {
        this.err = err;
    }

    public String  getCommandLine() {
        // Each token is followed by a space, so the tokens app and -p yield "app -p " with a
        // trailing space.
        StringBuffer commandLine = new StringBuffer();
        for (Object argument : arguments) {
            commandLine.append(argument);
            commandLine.append(" ");
        }
        return commandLine.toString();
    }

    /**
     * Launch the process.
     * @throws Exception
     */
    public void launch() throws Exception {
        try {
            // Element 0 is the application and the rest are its arguments, passed to exec as
            // separate tokens without shell parsing.
            final String[] commandLine =
                (String[]) arguments.toArray(new String[arguments
                                                                   .size()]);
            final Process p = Runtime.getRuntime().exec(commandLine);
            redirectStream(p.getInputStream(), out);
            redirectStream(p.getErrorStream(), err);

            if (shutdown) {
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
					public void run() {
                        try {
                            // exitValue throws if the child is still running; that is swallowed,
                            // and destroy runs either way.
                            p.exitValue();
                        } catch (IllegalThreadStateException e) {
                        }
                        p.destroy();
                    }
                });
            }

            if (wait) {
                p.waitFor();
            }
        } catch (Exception e) {
            // Any failure, including a failed exec or an interrupted wait, is printed here and not
            // rethrown to the caller.
            e.printStackTrace();
        }

        Thread.yield();
    }

    public static void redirectStream(final InputStream is,
                                      final OutputStream os) {
        Thread th = new Thread() {
            @Override
			public void run() {
                byte[] bytes = new byte[1024];
                try {
                    while (true) {
                        // Copies in 1024-byte chunks until end of stream; an IOException ends the
                        // copy silently, and neither stream is closed here.
                        int read = is.read(bytes);
                        if (read == -1)
                            break;

                        os.write(bytes, 0, read);
                    }
                } catch (IOException e) {
                }
            }
        };
        th.start();
    }

    /**
     * Reads the launch configuration from the element.
     */
    public void read(Element nd) throws Exception {
        if (!nd.getTagName().equals(LAUNCH_TAG))
            throw new Exception("The root tag name should be '" + LAUNCH_TAG
                                + "'");

        name = nd.getAttribute(NAME_ATTRIB);
        String appName = nd.getAttribute(APPLICATION_ATTRIB);
        // The application must be the first token, since exec treats element 0 as the program.
        arguments.add(StringUtils.replaceSystemPropertyInString(appName));

        String waitStr = nd.getAttribute(WAIT_ATTRIB);
        // An absent attribute yields an empty string, which Boolean.valueOf reads as false; only
        // "true", in any letter case, gives true.
        wait = Boolean.valueOf(waitStr).booleanValue();
        String shutdownStr = nd.getAttribute(SHUTDOWN_ATTRIB);
        shutdown = Boolean.valueOf(shutdownStr).booleanValue();
        // getElementsByTagName matches arg elements at any depth below the launch element, in
        // document order.
        NodeList argList = nd.getElementsByTagName(ARG_TAG);
        for (int i = 0; i < argList.getLength(); i++) {
            Element argElm = (Element) argList.item(i);
            String valueStr = argElm.getAttribute(VALUE_ATTRIB);
            arguments.add(StringUtils.replaceSystemPropertyInString(valueStr));
        }

        // The fallback name uses the application attribute as written, before property
        // substitution.
        if (name == null || name.length() == 0)
            name = appName;
    }

    public String  getName() {
        return (name);
    }

    List arguments = new ArrayList();
    /** Output stream.  */
    PrintStream out = System.out;
    /** Error stream.  */
    PrintStream err = System.err;
}
