/*
 * Reports whether REACHPLUS data is present and returns the section of records stored under one
 * BDP key.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObjectSection;

/**
 * Source of REACHPLUS records, grouped by BDP record key.
 */
public interface REACHPLUSProvider {
    public boolean isAvailable();
    public DataObjectSection getREACHPLUSFromBDPKey(String bdpKey);
}
