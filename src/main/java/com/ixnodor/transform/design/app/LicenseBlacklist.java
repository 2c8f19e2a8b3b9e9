/*
 * Keeps revoked product key and license id pairs in the "revoked" section of the vol-machine-info
 * user preference store, as numbered pk1/licId1, pk2/licId2 entries. Each static method builds a
 * user-node instance. checkBlackListed scans the stored pairs for an exact match. getBlackListed
 * returns them with duplicates removed through BlackList's equals and hashCode. addBlackList
 * writes a new numbered pair after the current count and flushes.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.ConfigurationPreferenceImpl;
import com.ixnodor.transform.util.ISection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class LicenseBlacklist {

    public static final String VOL_MACHINE_INFO = "vol-machine-info";
    private boolean userNode;

    public static boolean checkBlackListed( String productKey, long licenseId) {
        LicenseBlacklist licenseBlacklist = new LicenseBlacklist(true);
        if (licenseBlacklist.isBlackListed(productKey, licenseId)) {
            return true;
        }
        return false;
    }

    public static java.util.List getBlackListed() {
        LicenseBlacklist licenseBlacklist = new LicenseBlacklist(true);
        java.util.List userBlackListed = licenseBlacklist.getBlackListedImpl();

        // The HashSet drops repeated pairs, and the returned list does not keep the stored order.
        Set blackListed = new HashSet();

        blackListed.addAll(userBlackListed);

        return new ArrayList(blackListed);

    }

    public static void addBlackList(String pk, long licenseId) {
        LicenseBlacklist licenseBlacklist = new LicenseBlacklist(true);
        licenseBlacklist.addBlackListImpl(pk, licenseId);
    }


    LicenseBlacklist(boolean userNode) {
        this.userNode = userNode;
    }


    /**
     * Value pair compared on both fields by equals and hashCode; the license id is kept as the
     * decimal string stored in preferences.
     */
    static class BlackList {
        String productKey;
        String licenseId;

        BlackList(String productKey, String licenseId) {
            this.productKey = productKey;
            this.licenseId = licenseId;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            BlackList blackList = (BlackList) o;

            if (!licenseId.equals(blackList.licenseId)) {
                return false;
            }
            if (!productKey.equals(blackList.productKey)) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            int result = productKey.hashCode();
            result = 31 * result + licenseId.hashCode();
            return result;
        }
    }

    private void addBlackListImpl(String pk, long licenseId) {

        String licenseIdStr = Long.toString(licenseId);
        java.util.List blackListed = getBlackListed();

        ConfigurationPreferenceImpl configurationPreference = new ConfigurationPreferenceImpl(VOL_MACHINE_INFO, userNode);
        ISection revoked = configurationPreference.getSection("revoked");
        BlackList blackList = new BlackList(pk, licenseIdStr);
        blackListed.add(blackList);
        // The index is the list size after adding, so with two distinct stored pairs the new keys
        // are pk3 and licId3.
        int index = blackListed.size();
        revoked.addKeyValue("pk"+index, pk);
        revoked.addKeyValue("licId"+index, licenseIdStr);
        configurationPreference.flush();
    }

    private boolean isBlackListed(String pk, long licenseId) {
        // Matching is on the decimal text, e.g. license id 42 compares against the stored "42".
        String licenseIdStr = Long.toString(licenseId);
        java.util.List blackListed = getBlackListed();

        for (int i = 0; i < blackListed.size(); i++) {
            BlackList blackList = (BlackList) blackListed.get(i);
            if (blackList.productKey.equals(pk) && blackList.licenseId.equals(licenseIdStr)) {
                return true;
            }
        }
        return false;
    }

    private java.util.List getBlackListedImpl() {
        java.util.List blackListed = new ArrayList();

        ConfigurationPreferenceImpl configurationPreference = new ConfigurationPreferenceImpl(VOL_MACHINE_INFO, userNode);
        ISection revoked = configurationPreference.findSection("revoked");
        if (revoked != null) {
            // Reads pk1 up to pk99 and stops at the first missing pk, so with pk1, pk2 and pk4
            // stored only the first two are returned.
            for (int i = 1; i < 100; i++) {
                String pk = revoked.getKeyValue("pk" + i, null);
                if (pk == null) {
                    break;
                }
                // The license id is null when its licId key is absent.
                String licenseId = revoked.getKeyValue("licId" + i, null);
                BlackList blackList = new BlackList(pk, licenseId);
                blackListed.add(blackList);
            }
            configurationPreference.flush();
        }

        return blackListed;
    }

}
