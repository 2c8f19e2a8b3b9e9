/*
 * Callback contract that receives the exception from failed license acquire, heartbeat or
 * terminate events.
 */
package com.ixnodor.license.lg.rest.locallicense;

public abstract class AbstractLocalLicenseEvent {

    public abstract void onAcquire(Exception ex);

    public abstract void onHeartBeat(Exception ex);

    public abstract void terminate(Exception ex);
}
