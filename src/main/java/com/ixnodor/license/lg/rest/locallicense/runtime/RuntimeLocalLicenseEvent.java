/*
 * Listener that logs acquire and heartbeat failures and ends the JVM on terminate.
 */
package com.ixnodor.license.lg.rest.locallicense.runtime;

import com.ixnodor.license.lg.rest.locallicense.AbstractLocalLicenseEvent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;

public class RuntimeLocalLicenseEvent extends AbstractLocalLicenseEvent {

    private static Log log = LogFactory.getLog(RuntimeLocalLicenseEvent.class);

    @Override
    public void onAcquire(Exception ex) {
        log.error("[Local License Event] - Unable to acquire local license");
    }

    @Override
    public void onHeartBeat(Exception ex) {
        // Connection failures log an extra line before the generic heartbeat message.
        if (ex instanceof IOException) {
            log.error("[Local License Event] - Unable to connect to local license server");
        }
        log.error("[Local License Event] - Unable to perform heartbeat with local license server");
    }

    @Override
    public void terminate(Exception ex) {
        // Exits the whole process with status 1 whatever the exception.
        System.exit(1);
    }
}
