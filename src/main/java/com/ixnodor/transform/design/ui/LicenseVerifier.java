/*
 * Declares the license checks a concrete verifier must supply: validity, expiry, permissions,
 * license identity, verification and revocation. The product key, component, notification, usage
 * and check-status methods have do-nothing defaults that subclasses may override.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.license.LicenseException;
import com.ixnodor.transform.design.app.PermManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
* This class is used to check whether the application is allowed to be
* used.
*/
public abstract class LicenseVerifier {
    public abstract boolean check();
    public abstract boolean checkDisplayError();

    public abstract String getClientId();

    /**
     * Returns null unless a subclass supplies a product key.
     */
    public String getProductKey() {
        return null;
    }

    /**
     * Ignores its arguments and returns a new empty list, so callers can iterate without a null
     * check.
     */
    public List getProductComponentsForProductKey(String productKey, String platform, 
            String type, String qualifier) 
    throws LicenseException, IOException {
        return new ArrayList();
    }

    public List getNotifications(String productKey, long licenseId, long since) 
    throws LicenseException, IOException {
        return new ArrayList();
    }
    /**
     * Does nothing by default; the arguments are ignored.
     */
    public void updateUsageInfo(String productKey, 
            long licenseId, String version, String details) 
    throws LicenseException, IOException {
    }

    public abstract String getValidTill();

    public abstract PermManager getPermManager();
    public abstract Date getValidTillTime();

    public void setCheckStatus(boolean checkStatus) {
    }
    public abstract void verifyLicense() throws LicenseException, IOException;

    public abstract boolean revokeLicense() throws LicenseException, IOException;

    public abstract long getLicenseId();
    public abstract String getLicenseIdString();
}
