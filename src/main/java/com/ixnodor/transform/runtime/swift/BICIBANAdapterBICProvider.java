/*
 * Looks up BIC details through a wrapped BICPlusIBANProvider. Each request first normalizes the
 * code to 11 characters and splits it into an 8-character bank part and a 3-character branch part
 * for the lookup. The name, address and subtype getters and getBICInfo all read named fields from
 * that one looked-up record, while isValid only checks that a record exists.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.util.StringUtils;

public class BICIBANAdapterBICProvider implements BICProvider {

    private BICPlusIBANProvider bicPlusIBANProvider;

    public BICIBANAdapterBICProvider(BICPlusIBANProvider bicPlusIBANProvider) {
        this.bicPlusIBANProvider = bicPlusIBANProvider;
    }

    /**
     * When the provider is unavailable, every BIC counts as valid; otherwise a code is valid only
     * if it normalizes to 11 characters and a record is found.
     */
    public boolean isValid(String bic) {
        if (bicPlusIBANProvider.isAvailable()) {
            DataObject bicPlusIBAN = getBICPlusIBAN(bic);
            return bicPlusIBAN != null ? true : false ;
        }
        return true;
    }

    public String getName(String bic) {
        return getFieldByName(getBICPlusIBAN(bic), "INSTITUTION NAME");
    }

    public String getAddress(String bic) {
        return getFieldByName(getBICPlusIBAN(bic), "PHYSICAL ADDRESS 1");
    }

    public String getBICSubType(String bic) {
        return getFieldByName(getBICPlusIBAN(bic), "SUBTYPE INDICATOR");
    }

    /**
     * The BICInfo is built from the caller's string, not the normalized one, so an 8-character
     * input gives an empty branch code in it.
     */
    public DataObject getBICInfo(String bic) {
        DataObject plusIBAN = getBICPlusIBAN(bic);
        if (plusIBAN != null) {
            return new BICInfo(bic, getFieldByName(plusIBAN, "INSTITUTION NAME")
                    , getFieldByName(plusIBAN, "PHYSICAL ADDRESS 1")
                    , getFieldByName(plusIBAN, "SUBTYPE INDICATOR"));
        }
        return null;
    }

    /**
     * The category is ignored and a new empty section is returned.
     */
    public DataObjectSection getBICInfos(String category) {
        return new DataObjectSectionImpl();
    }

    String getFieldByName(DataObject info, String fieldName) {
        String value = null;
        if (info != null) {
            value = (String)info.getField(fieldName);
        }
        return StringUtils.fixNull(value);
    }

    /**
     * A code that does not normalize to 11 characters, such as a 10-character one, skips the
     * lookup and yields null.
     */
    private DataObject getBICPlusIBAN(String bic) {
        bic = normalizeBIC(bic);
        if (bic.length() == 11) {
            return bicPlusIBANProvider.getBICPlusIBANFromBIC(bic.substring(0, 8), bic.substring(8, 11));
        }
        return null;
    }

    /**
     * Example: ABCDEFGH becomes ABCDEFGHXXX; a 12-character code loses its ninth character (index
     * 8); any other length passes through unchanged; a null bic throws NullPointerException.
     */
    public static String normalizeBIC(String bic) {
        String normalizedBIC = bic;
        if (bic.length() == 8) {
            normalizedBIC = normalizedBIC + "XXX";
        } else if (bic.length() == 12) {
            normalizedBIC = bic.substring(0, 8) + bic.substring(9);
        }
        return normalizedBIC;
    }
}
