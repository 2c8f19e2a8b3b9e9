/*
 * Loads the designer license through check and exposes its identity, expiry and permissions, with
 * remote calls to the license generator service for verification, revocation, usage reports and
 * notifications. check must run first: until it has loaded a license the getters return null or 0,
 * and revokeLicense and verifyLicense do nothing. getPermManager merges the main license data and
 * each supplementary license into a new permission manager.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.license.LicenseException;
import com.ixnodor.license.lg.wsclient.LicenseGeneratorConnector;
import com.ixnodor.transform.design.ui.LicenseVerifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VolanteLicenseVerifier extends LicenseVerifier
{
    DesignerLicense license;
    private String additionalData;
    private List supplementaryLicenses = new ArrayList();
    /**
     * Passed to checkLicense on every call to check, so it must be set before check runs.
     */
    boolean checkStatus;

    public VolanteLicenseVerifier()
    {
    }

    public boolean checkDisplayError()
    {
        return check();
    }

    public boolean isCheckStatus()
    {
        return checkStatus;
    }

    public void setCheckStatus(boolean checkStatus)
    {
        this.checkStatus = checkStatus;
    }

    /**
     * Only a positive ID triggers revocation, and a positive ID implies a loaded license. The
     * remote revoke runs first, so if it throws, the local blacklist entry and the permission-file
     * deletion are skipped.
     */
    public boolean revokeLicense() throws LicenseException, IOException {
        long licenseId = getLicenseId();
        String productKey = getProductKey();
        if ( licenseId > 0 ) {
            LicenseGeneratorConnector.revokeLicense(productKey, licenseId);
            LicenseBlacklist.addBlackList(productKey, licenseId);
            license.deletePermFile();
            return true;
        } else {
            return false;
        }
    }
    
    public void verifyLicense() throws LicenseException, IOException
    {
        long licenseId = getLicenseId();
        String productKey = getProductKey();
        if ( licenseId > 0 ) {
            LicenseGeneratorConnector.verifyLicense(productKey, licenseId);
        }        
    }

    /**
     * A failed check returns false but leaves the new license object in place, while
     * additionalData and supplementaryLicenses keep their earlier values.
     */
    public boolean check()
    {
        license = DesignerLicense.createInstance(DesignerConstants.MAJOR_VERSION, DesignerConstants.MINOR_VERSION);
        if ( !license.checkLicense(checkStatus) )
            return false;
        additionalData = license.getAdditionalData();
        // When the license carries no additional data, "volante.composer.*" is used as the main
        // permission data.
        if ( additionalData == null )
            additionalData = "volante.composer.*";
        supplementaryLicenses = license.getSupplementaryLicenses();
        return true;
    }

    public PermManager getPermManager()
    {

        PermManager permManager = new PermManager();
        // Adds the main license data with its expiry first, then each supplementary license's data
        // and expiry in list order; every list entry must be a LicenseData for the cast to
        // succeed.
        permManager.addPermissions(getLicenseData(), getValidTillTime());
        for (int i = 0; i < supplementaryLicenses.size(); i++)
        {
            LicenseData licenseData = (LicenseData) supplementaryLicenses.get(i);
            permManager.addPermissions(licenseData.getAdditionalData(), licenseData.getValidTill());
        }
        return permManager;
    }

    public String getClientId()
    {
        if ( license != null )
            return license.getClientId();
        else
            return null;
    }

    public String getProductKey()
    {
        if ( license != null )
            return license.getProductKey();
        else
            return null;
    }

    public String getLicenseIdString()
    {
        // A zero ID, including the case where no license is loaded, yields an empty string; an ID
        // of 42 gives "42".
        long id = getLicenseId();
        if ( id != 0 )
            return Long.toString(id);
        else
            return "";
    }

    public long getLicenseId()
    {
        if ( license != null )
            return license.getLicenseId();
        else
            return 0;
    }

    public List getProductComponentsForProductKey( String productKey, String platform, String type, String qualifier) throws LicenseException, IOException {
        return LicenseGeneratorConnector.getProductComponentsForProductKey(productKey, platform, type, qualifier);
    }

    public List getNotifications( String productKey, long licenseId, long since) throws LicenseException, IOException {
        return LicenseGeneratorConnector.getNotifications(productKey, licenseId, since);
    }
    
    public void updateUsageInfo( String productKey, long licenseId, String version, String details) throws LicenseException, IOException {
        LicenseGeneratorConnector.updateUsageInfo(productKey, licenseId, version, details);
    }
    
    public String getValidTill()
    {
        if ( license != null )
            return license.getValidTill();
        else
            return null;
    }

    public Date getValidTillTime() {
        if ( license != null ) {
            long time = license.getValidTillTime();
            // A stored time of 0 is reported as null rather than as the epoch date.
            if ( time != 0 )
                return new Date(time);
            else
                return null;
        } else {
            return null;
        }
    }


    private String getLicenseData()
    {
        return additionalData;
    }
}
