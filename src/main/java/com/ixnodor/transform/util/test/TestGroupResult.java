/*
 * Adds to TestResult a creation time and a host name, both fixed by field initializers when the
 * object is built.
 */
package com.ixnodor.transform.util.test;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * The result of a test group or suite, stamped with when and where it was run: the time and the
 * host are taken when the result is created, as the group starts.
 */
public class TestGroupResult extends TestResult {

    private static final long serialVersionUID = 1L;

    private final Date time = new Date();
    private final String hostName = localHostName();

    public Date getTime() {
        return time;
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * A host name that cannot be resolved is reported as "localhost", so the failure never stops
     * construction.
     */
    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
