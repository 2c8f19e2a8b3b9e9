package com.javtech.appia.middleware;

import java.net.ConnectException;

/*
 * Stand-in for the commercial FIX engine's middleware API (not served by any registry here). A FIX
 * engine is a server that talks to other machines, so it is not rebuilt: the in-process interface
 * is a small engine whose sessions loop each message back (see InProcMiddlewareInterface); there
 * is no remote engine to reach over RMI or a socket, so those refuse. Only the members the project
 * uses.
 */
public class MiddlewareInterfaceFactory {

    /**
     * args[0] is the engine's configuration file.
     */
    public static MiddlewareInterface getInProcMiddlewareInterface(String[] args, String uniqueID, boolean debug)
            throws Exception {
        return new InProcMiddlewareInterface(args[0]);
    }

    public static MiddlewareInterface getRMIMiddlewareInterface(String host, int port, String uniqueID, boolean debug)
            throws Exception {
        throw new ConnectException("No FIX engine at " + host + ":" + port + ": the stand-in runs in process only");
    }

    public static MiddlewareInterface getSocketMiddlewareInterface(String host, int port, String uniqueID,
            boolean debug, boolean secure) throws Exception {
        throw new ConnectException("No FIX engine at " + host + ":" + port + ": the stand-in runs in process only");
    }
}
