/*
 * Minimal IAddin that keeps the application passed to init, always reports success from init, does
 * nothing on exit and reports no license expiry.
 */
package com.ixnodor.transform.design.app.ext;

import java.util.Date;

public class AddinBase implements IAddin {

    IApplication app;

    public boolean init(IApplication app) {
        this.app=app;
        return true;
    }

    public void exit(IApplication app) {
    }

    public Date getLicenseExpiry() {
        return null;
    }

}
