/*
 * Lookup contract for directory entries. A national id can yield one entry or, through
 * getBankDirectoryPlusEntriesFromNationalId, a section of them; isAvailable lets callers check the
 * source first.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;

/**
 * Source of BANKDIRECTORYPLUS entries, looked up by BIC, national id or CHIPS UID.
 */
public interface BankDirectoryPlusProvider {
    public DataObject getBankDirectoryPlusFromBIC(String bicCode);
    public DataObject getBankDirectoryPlusFromNationalId(String countryCode, String uniqueNationalId);
    public DataObjectSection getBankDirectoryPlusEntriesFromNationalId(String countryCode, String uniqueNationalId);
    public DataObject getBankDirectoryPlusFromChipsId(String chipsId);
    public boolean isAvailable();
}
