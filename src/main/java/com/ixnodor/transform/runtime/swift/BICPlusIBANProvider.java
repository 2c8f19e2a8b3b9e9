/*
 * Lookup contract for BIC plus IBAN entries; isAvailable lets a caller check the source before
 * looking anything up.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

/**
 * Source of BIC plus IBAN directory entries, looked up by national id or by BIC and branch.
 */
public interface BICPlusIBANProvider {
    public DataObject getBICPlusIBANFromNationalId(String countryCode, String uniqueNationalId);
    public DataObject getBICPlusIBANFromBIC(String bicCode, String branchCode);
    public boolean isAvailable();
}
