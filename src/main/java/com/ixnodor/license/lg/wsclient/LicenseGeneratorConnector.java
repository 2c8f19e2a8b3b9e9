/*
 * Every operation here fails without any network call. All of them except the file check throw the
 * exception built by refused, which carries the connection error code, and the file check returns
 * false. Callers therefore always get either a refusal or a rejected licence.
 */
package com.ixnodor.license.lg.wsclient;

import com.ixnodor.license.LicenseException;
import com.ixnodor.license.LicenseMessage;

import java.util.List;

/**
 * Stand-in for the client of the licence issuer's web service (acquire, verify and revoke a
 * Designer licence, list the product's downloads and notifications, report usage). That service
 * is not rebuilt here, so this client refuses every request: nothing is acquired or verified.
 */
public class LicenseGeneratorConnector {

    /**
     * Builds a new exception on each call, so every thrown instance records the stack of the
     * operation that called it.
     */
    private static LicenseException refused() {
        return new LicenseException(LicenseMessage.LICENSE_SERVER_CONNECTION_ERROR,
                "The licence service is not available");
    }

    public static boolean acquireLicense(String keyFileName, String email, String productKey, String permFileName)
            throws LicenseException {
        throw refused();
    }

    /**
     * An online check of a licence file: always false, so the licence is rejected.
     */
    public static boolean verifyLicense(String permFileName) throws LicenseException {
        return false;
    }

    /**
     * Unlike the file overload, this one throws instead of returning, so callers must catch
     * LicenseException rather than test a result.
     */
    public static void verifyLicense(String productKey, long licenseId) throws LicenseException {
        throw refused();
    }

    public static void revokeLicense(String productKey, long licenseId) throws LicenseException {
        throw refused();
    }

    public static List getProductComponentsForProductKey(String productKey, String platform, String type,
            String qualifier) throws LicenseException {
        throw refused();
    }

    public static List getNotifications(String productKey, long licenseId, long since) throws LicenseException {
        throw refused();
    }

    public static void updateUsageInfo(String productKey, long licenseId, String version, String details)
            throws LicenseException {
        throw refused();
    }
}
