/*
 * Loads a tab-separated directory resource into a list of entries at construction and indexes that
 * list three ways. loadInfo fills bicCodes. populateMaps then reads each entry's BIC8, BRANCH BIC,
 * ISO COUNTRY CODE, NATIONAL ID and CHIPS UID columns to key bicMap by BIC plus branch,
 * countryCodeUNID by country plus national id, and chipsIdMap by CHIPS id. The getters only read
 * these maps, so they reflect the resource as loaded; when loading throws, codesAvailable is false
 * and the maps stay empty.
 */
package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.BankDirectoryPlusInfo;
import com.ixnodor.transform.runtime.swift.BankDirectoryPlusProvider;
import com.ixnodor.transform.util.MultiHashMap;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceBankDirectoryPlusProvider extends ResourceProvider implements BankDirectoryPlusProvider {

    protected static Log log = LogFactory.getRuntimeLog("swift");

    private static final String DEFAULT_RESOURCE_NAME_TXT = "/BANKDIRECTORYPLUS.txt";

    public ResourceBankDirectoryPlusProvider() {
        this(DEFAULT_RESOURCE_NAME_TXT);
    }

    /**
     * populateMaps must run after loadInfo, because it walks whatever list loadInfo left, which is
     * the empty initial list when loading failed.
     */
    public ResourceBankDirectoryPlusProvider(String resourceName) {
        super();
        loadInfo(resourceName);
        populateMaps();
    }

    public boolean isCodesAvailable() {
        return codesAvailable;
    }

    @Override
    public DataObject getBankDirectoryPlusFromBIC(String bicCode) {
        // Normalizing lets 8- and 12-character codes hit the 11-character keys built in
        // populateMaps; null throws NullPointerException and an unknown code returns null.
        String normalizeBic = normalizeBIC(bicCode);
        DataObject bankDirPlus = (DataObject)bicMap.get(normalizeBic);
        return bankDirPlus;
    }

    @Override
    public DataObject getBankDirectoryPlusFromNationalId(String countryCode, String uniqueNationalId) {
        // The key is the plain concatenation built in populateMaps, so country 'DE' and id
        // '12345678' look up 'DE12345678'. Several entries may share a key, and only the first in
        // the stored list is returned.
        List matches = (List)countryCodeUNID.get(countryCode+uniqueNationalId);
        DataObject bankDirPlus;
        if (matches != null && matches.size() > 0) {
            bankDirPlus = (DataObject)matches.get(0);
        } else {
            bankDirPlus = null;
        }
        return bankDirPlus;
    }

    @Override
    public DataObjectSection getBankDirectoryPlusEntriesFromNationalId(String countryCode, String uniqueNationalId) {
        // Always returns a section, empty when the key has no entries, so callers need no null
        // check.
        DataObjectSectionImpl objects = new DataObjectSectionImpl();
        List matches = (List)countryCodeUNID.get(countryCode+uniqueNationalId);
        if (matches != null && matches.size() > 0) {
            objects.addAll(matches);
        }
        return objects;
    }

    /**
     * Returns BankDirectoryPlus entry from the chipsId
     */
    @Override
    public DataObject getBankDirectoryPlusFromChipsId(String chipsId) {
        // Holds one entry per CHIPS id; when ids repeat, the entry put last in populateMaps is the
        // one returned.
        DataObject dataObject = (DataObject)chipsIdMap.get(chipsId);
        return dataObject;
    }

    /**
     * Returns whether the resource BANKDIRECTORYPLUS.txt exists in the current classpath.
     * @return true if the resource is available.
     */
    static public boolean isResourceAvailable() {
        boolean resourceExists = false;
        URL res;
        // Resolved against ResourceProvider with an absolute path, and only checks presence
        // without loading anything.
        res = ResourceProvider.class.getResource(DEFAULT_RESOURCE_NAME_TXT);
        if (res != null)
            resourceExists = true;
        return resourceExists;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        return codesAvailable;
    }

    /**
     * Rows in the order loadTabSeparatedResource returns them, which populateMaps reads as
     * DataObjects.
     */
    List bicCodes = new ArrayList(); // BankDirectoryPlus entries

    private boolean codesAvailable;

    Map bicMap = new SequencedHashMap();

    /**
     * Values are lists of entries per key, which the national-id getters cast to List.
     */
    Map countryCodeUNID = new MultiHashMap();

    Map chipsIdMap = new SequencedHashMap();

    @SuppressWarnings("deprecation")
    void populateMaps() {
        // Column indexes start at -1 and are resolved from the first entry's meta info, and every
        // later row is read with those indexes. While BIC8 stays at -1, the lookup repeats on each
        // row.
        int bicCodeIndex = -1;
        int branchCodeIndex = -1;
        int countryCodeIndex = -1;
        int nationaIdIndex = -1;
        int chipsIndex = -1;
        int bicAvail = 0;

        // fill the lookup maps from bicCodes
        for (int i = 0; i < bicCodes.size(); i++) {
            DataObject bankDirPlus = (DataObject)bicCodes.get(i);
            if (bicCodeIndex == -1) {
                DataObjectMetaInfo dataObjectMetaInfo = bankDirPlus.getMetaInfo();

                bicCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BIC8");
                branchCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("BRANCH BIC");

                countryCodeIndex = dataObjectMetaInfo.getFieldIndexIfExists("ISO COUNTRY CODE");
                nationaIdIndex = dataObjectMetaInfo.getFieldIndexIfExists("NATIONAL ID");

                chipsIndex = dataObjectMetaInfo.getFieldIndexIfExists("CHIPS UID");
            }
            // An index of -1 yields null, so a missing column just skips the map that needs it.
            String bicCode = getFieldAtIndexOrNull(bankDirPlus, bicCodeIndex);
            String branch_code = getFieldAtIndexOrNull(bankDirPlus, branchCodeIndex);
            // A null branch becomes 'XXX', so an entry with BIC8 'ABCDEFGH' and no branch is
            // stored under 'ABCDEFGHXXX'.
            branch_code = fixBranchCode(branch_code);

            String country_code = getFieldAtIndexOrNull(bankDirPlus, countryCodeIndex);
            String national_id = getFieldAtIndexOrNull(bankDirPlus, nationaIdIndex);

            String chips_id = getFieldAtIndexOrNull(bankDirPlus, chipsIndex);

            if (bicCode != null && branch_code != null) {
                // Writes the fixed branch back into the entry under BRANCH_BIC, so callers see the
                // same value used in the key.
                bankDirPlus.setField("BRANCH_BIC", branch_code);
                bicMap.put(bicCode+branch_code, bankDirPlus);
                bicAvail ++;
            }
            if (chips_id != null) {
                chipsIdMap.put(chips_id, bankDirPlus);
            }
            if (country_code != null && national_id != null) {
                countryCodeUNID.put(country_code+national_id, bankDirPlus);
            }
        }
    }

    /**
     * A numeric branch whose length isn't 3, such as '5', goes through StringUtils.lpad with '0'
     * and width 3. Non-numeric or 3-character values pass unchanged, and null becomes 'XXX'.
     */
    static String fixBranchCode(String branch_code) {
        if (branch_code != null && branch_code.length() != 3 && TextFunctions.isNum(branch_code)) {
            branch_code = StringUtils.lpad(branch_code, '0', 3);
        }
        if (branch_code == null) {
            branch_code = "XXX";
        }
        return branch_code;
    }

    private String getFieldAtIndexOrNull(DataObject bankDirPlus, int bicCodeIndex) {
        return bicCodeIndex != -1 ? (String)bankDirPlus.getField(bicCodeIndex) : null;
    }

    /**
     * Any exception leaves bicCodes as its initial empty list and marks the provider unavailable
     * instead of failing construction.
     */
    private void loadInfo(String resourceName)  {
        try {
            bicCodes = loadTabSeparatedResource(resourceName, "BankDirectoryPlus", BankDirectoryPlusInfo.class, null);
            codesAvailable = true;
        } catch (Exception e) {
            codesAvailable = false;
        }
    }

    String getFieldByName(DataObject info, String fieldName) {
        String value = null;
        if (info != null) {
            value = (String)info.getField(fieldName);
        }
        return StringUtils.fixNull(value);
    }

    /**
     * Applies the same mapping as the BIC provider: 8 characters get 'XXX' appended, 12 characters
     * lose the character at index 8, and other lengths pass unchanged.
     */
    public static String normalizeBIC(String bic) {
        String normalizedBIC = bic;
        if (bic.length() == 8) { // 8 to 11 normalization
            normalizedBIC += "XXX";
        } else if (bic.length() == 12) { // 11 + FIN
            normalizedBIC = bic.substring(0, 8) + bic.substring(9);
        }
        return normalizedBIC;
    }

}
