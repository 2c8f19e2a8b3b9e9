/*
 * Reports whether service directory data is present and returns the section of records stored
 * under a given BDP key.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObjectSection;

/**
 * Source of service directory records, grouped by BDP record key.
 */
public interface ServiceDirectoryProvider {
    public boolean isAvailable();
    public DataObjectSection getServiceDirectoryFromBDPKey(String bdpKey);
}
