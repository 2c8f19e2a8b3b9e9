/*
 * Lookup contract keyed by BIC: per-BIC queries return single values or a DataObject, while
 * getBICInfos returns a section for a category.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;

/**
 * Source of BIC directory data: validity, name, address and sub type of a BIC.
 */
public interface BICProvider {
    public boolean isValid(String bic);
    public String getName(String bic);
    public String getAddress(String bic);
    public String getBICSubType(String bic);
    public DataObject getBICInfo(String bic);
    public DataObjectSection getBICInfos(String category);
}
